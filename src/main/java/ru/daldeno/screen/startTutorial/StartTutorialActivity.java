/*
 * Hosts the tutorial start screen and clears the SHOW_TUTORIAL preference on entry, so the splash
 * goes straight to the welcome screen on later launches. It adds StartTutorialFragment to the
 * content area.
 */
package ru.daldeno.screen.startTutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ru.daldeno.activity.BaseActivity;

public class StartTutorialActivity extends BaseActivity {

    /**
     * Same key and preference file that SplashScreenActivity reads.
     */
    private static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
    public static final String FROM_PREFERENCES = "FROMPREFERENCES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Cache flag about showing tutorial
        SharedPreferences sPref = getSharedPreferences("DALDENO_PARAMS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        //Mark that the user is no longer a first-time user
        editor.putBoolean(SHOW_TUTORIAL, false);
        // commit() writes synchronously, so the flag is stored before the fragment is shown.
        editor.commit();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // On re-creation the fragment manager restores the existing fragment; adding again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            fragmentTransaction.add(android.R.id.content, new StartTutorialFragment(), "FRAGMENT_START_TUTORIAL").commit();
        }

    }

}
