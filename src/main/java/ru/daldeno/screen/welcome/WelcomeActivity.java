package ru.daldeno.screen.welcome;

import android.os.Bundle;

import ru.daldeno.activity.BaseActivity;

/**
 * Hosts WelcomeFragment directly in android.R.id.content, with no layout of its own, because
 * LoginFragment and RegisterFragment replace that same container (with the back stack) when the
 * user picks them.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start; after recreation the fragment manager restores the fragments and
        // their back stack itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new WelcomeFragment())
                    .commit();
        }
    }
}
