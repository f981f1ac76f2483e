package ru.daldeno.screen.preferences;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.TitledFragmentActivity;
import ru.daldeno.util.Definitions;

/**
 * Settings; for now the languages of the content.
 */
public class PreferencesActivity extends TitledFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitledContentView();
        mTextTitle.setText(R.string.txt_activity_preferences);

        // The fragment is a platform android.app.Fragment, so it goes through the platform
        // fragment manager. Only on a fresh start; after recreation that manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new PreferencesFragment(), Definitions.FRAGMENT_PREFERENCES)
                    .commit();
        }
    }
}
