package ru.daldeno.screen.library;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.TitledFragmentActivity;

/**
 * The library: rules, the tutorial again and the user agreement.
 */
public class LibraryActivity extends TitledFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitledContentView();
        mTextTitle.setText(R.string.txt_activity_library);

        // The fragment is a platform android.app.Fragment, so it goes through the platform
        // fragment manager. Only on a fresh start; after recreation that manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new LibraryFragment(), null)
                    .commit();
        }
    }
}
