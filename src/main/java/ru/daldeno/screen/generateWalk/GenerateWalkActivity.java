package ru.daldeno.screen.generateWalk;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.Definitions;

/**
 * Makes a walk to a point picked on the map. GenerateWalkFragment fills the screen with its own
 * close button and finishes this activity itself, so there is no toolbar.
 */
public class GenerateWalkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_fragment);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new GenerateWalkFragment(), Definitions.FRAGMENT_GENERATE_WALK)
                    .commit();
        }
    }
}
