package ru.daldeno.screen.welcome;

import android.content.Intent;
import android.os.Bundle;

import ru.daldeno.activity.BaseActivity;
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.UserCredentials;

/**
 * Hosts WelcomeFragment directly in android.R.id.content, with no layout of its own, because
 * LoginFragment and RegisterFragment replace that same container (with the back stack) when the
 * user picks them. A signed-in user is sent on as after a log-in, since Api carries the stored
 * session on.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserCredentials credentials = UserCredentials.load(this);
        if (credentials.getWasSet() && !credentials.getIsAnonymous()) {
            startActivity(new Intent(this, AppUtils.shouldShowLaunch()
                    ? LaunchActivity.class : MainActivity.class));
            finish();
            return;
        }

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
