/*
 * Records the user's position periodically. The parent LocationAwareService delivers a fix to
 * performOnLocation, which passes it to DataServiceHelper.trackUser, and each start schedules the
 * next start.
 */
package ru.daldeno;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import ru.daldeno.util.AppLog;
import ru.daldeno.util.Definitions;
import ru.yandex.maps.mapkit.location.Location;

/**
 * Every start books a one-shot wake-up alarm USER_TRACK_PERIOD (20 minutes) ahead, so tracking
 * keeps going as long as each run starts.
 */
public class UserTrackService extends LocationAwareService {
    private static final String TAG = "UserTrackService";

    private void scheduleNext() {
        AppLog.d(TAG, "setRepeating");
        AlarmManager mAlarmManager;
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, UserTrackService.class);
        // FLAG_UPDATE_CURRENT with the fixed request code gives the same PendingIntent every time,
        // so each set replaces the previous alarm and at most one is pending.
        PendingIntent pintent = PendingIntent.getService(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + Definitions.USER_TRACK_PERIOD,
                pintent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Scheduled after the parent's start handling, whatever result that returns.
        scheduleNext();
        return result;
    }

    @Override
    protected void performOnLocation(Location _location) {
        DataServiceHelper.trackUser(this, _location);
    }
}
