/*
 * Shows a fading greeting, then, if Google Play Services is present, waits SPLASH_LENGTH
 * milliseconds and routes to the tutorial or the welcome screen. The SHOW_TUTORIAL flag in the
 * DALDENO_PARAMS preferences picks the target. A single location fix is also requested during the
 * wait. The delayed runnable is posted on a field handler so onDestroy can cancel it.
 */
package ru.daldeno.screen.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import net.hockeyapp.android.CrashManager;

import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.screen.startTutorial.StartTutorialActivity;
import ru.daldeno.screen.welcome.WelcomeActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Delay in milliseconds before navigating.
     */
    private static final int SPLASH_LENGTH = 1000;
    TextView textView;
    /**
     * Created on the main thread during construction, so posted runnables run on the UI thread;
     * keeping it in a field lets onDestroy remove them.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
        setContentView(R.layout.activity_splash_screen);
        // Applies font style 1 to the whole content view.
        FontUtils.setFont(findViewById(android.R.id.content), 1);

        textView = (TextView) findViewById(R.id.textHello);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash);
        textView.startAnimation(anim);

        //First off let's check if the user have Google Play Services
        if(!AppUtils.checkPlayServices(this)) {
            // Without Play Services the activity closes at once and nothing is scheduled, so the
            // app goes no further than the splash.
            finish();
        }
        else {
            // The flag defaults to true when absent, so a fresh install opens
            // StartTutorialActivity, which then stores false for later launches.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //Check if there is a flag about showing tutorial activity in SharedPreferences
                    boolean isShowingTutorial = getSharedPreferences("DALDENO_PARAMS", MODE_PRIVATE)
                            .getBoolean("SHOW_TUTORIAL", true);

                    if (isShowingTutorial) {

                        //Start tutorial
                        Intent intent = new Intent(SplashScreenActivity.this, StartTutorialActivity.class);
                        startActivity(intent);
                    }
                    else {
                        //Just start WelcomeActivity
                        Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                    }
                    // Finishing the splash keeps it out of the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            }, SPLASH_LENGTH);
            // The listener's callbacks are empty, so this call only requests a fix through
            // BaseActivity's location manager and uses no result here.
            getLocationManager().requestSingleUpdate(Location.AccuracyClass.FINE, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(boolean b) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending navigation runnable so it cannot start an activity after the splash
        // has been destroyed, for example if the user leaves during the delay.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
