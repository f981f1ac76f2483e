package ru.daldeno.screen.launch;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.util.Definitions;

/**
 * The daily launch screen shown after signing in. LaunchFragment greets the user, opens the main
 * screen or the walk generator and finishes this activity, so there is no toolbar and no Up.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_fragment);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new LaunchFragment(), Definitions.FRAGMENT_LAUNCH)
                    .commit();
        }
    }
}
