/*
 * Common base for the app's action-bar activities. Every setContentView overload installs the
 * layout, sets the title and passes the view tree to FontUtils.setFont, and the Up button is
 * routed through NavUtils. Each resume and pause is reported to YandexMetrica. A static counter
 * shared by all subclasses rises on onResume and falls on onPause, and any resume clears the app's
 * notifications.
 */
package ru.daldeno.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.yandex.metrica.YandexMetrica;

import java.util.concurrent.atomic.AtomicInteger;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.util.FontUtils;
import ru.yandex.maps.mapkit.location.LocationManager;

public abstract class BaseActivity extends ActionBarActivity {
    /**
     * Number of subclass instances currently between onResume and onPause. It is static, so one
     * value covers every activity. When one activity replaces another, the old one pauses before
     * the new one resumes, so the count can briefly drop to zero.
     */
    private static AtomicInteger mInstanceCounter = new AtomicInteger(0);

    /**
     * The cast requires the application object to be a KrvdApplication.
     */
    public LocationManager getLocationManager() {
        return ((KrvdApplication) getApplication()).getLocationManager();
    }

    /**
     * A resTitle of -1 means no title and is shown as an empty string; any other value is looked
     * up as a string resource. The font pass looks up the view with id root, so layouts used here
     * carry that id.
     */
    public void setContentView(int layoutResID, int resTitle) {
        super.setContentView(layoutResID);

        if (resTitle == -1) {
            setCustomTitle("");
        } else {
            setCustomTitle(resTitle);
        }

        FontUtils.setFont(findViewById(R.id.root));
    }

    public void setContentView(int layoutResID, String title) {
        super.setContentView(layoutResID);
        setCustomTitle(title);

        FontUtils.setFont(findViewById(R.id.root));
    }

    /**
     * Works like the resource variant, except fonts go to the given view itself, so no root id is
     * involved.
     */
    public void setContentView(View view, int resTitle) {
        super.setContentView(view);

        if (resTitle == -1) {
            setCustomTitle("");
        } else {
            setCustomTitle(resTitle);
        }

        FontUtils.setFont(view);
    }

    /**
     * Delegates with -1, so screens using the plain call get an empty title until they set one
     * themselves.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, -1);

        FontUtils.setFont(findViewById(R.id.root));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, -1);
        FontUtils.setFont(view);
    }

    public void setCustomTitle(CharSequence title, boolean needToCorrectMargin) {
        setTitle(title);
    }

    public void setCustomTitle(CharSequence title){
        setTitle(title);
    }

    public void setCustomTitle(int resId) {
        setCustomTitle(getString(resId));
    }

    /**
     * Only the Up/Home item is handled here, and it is consumed by returning true. Every other
     * item goes to the superclass so subclasses or fragments can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean simpleBehaviour = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                simpleBehaviour = false;
                break;
            }
        }
        return simpleBehaviour ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Reports to Metrica, counts this instance, then cancels notifications, so a notification
     * disappears as soon as any of these screens comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        mInstanceCounter.incrementAndGet();
        cancelNotifications();
    }

    private void cancelNotifications() {
        // cancelAll removes every notification this app has posted, not only ones tied to this
        // screen.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        // Metrica and the counter are updated before super.onPause, the reverse of the order used
        // in onResume.
        YandexMetrica.onPauseActivity(this);
        mInstanceCounter.decrementAndGet();
        super.onPause();
    }

    /**
     * A value above zero means at least one subclass instance is resumed right now.
     */
    public static int getInstanceCount() {
        return mInstanceCounter.get();
    }
}
