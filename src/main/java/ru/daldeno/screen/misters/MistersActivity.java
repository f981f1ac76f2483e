package ru.daldeno.screen.misters;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.TitledFragmentActivity;
import ru.daldeno.util.Definitions;

/**
 * Hosts MistersRootFragment. The root fragment puts its page fragments into this activity's
 * fragment manager, and each page finds the root there by the tag FRAGMENT_MISTERS, so the root
 * must be added under exactly that tag.
 */
public class MistersActivity extends TitledFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitledContentView();
        mTextTitle.setText(R.string.txt_activity_misters);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // under the same tag, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new MistersRootFragment(), Definitions.FRAGMENT_MISTERS)
                    .commit();
        }
    }
}
