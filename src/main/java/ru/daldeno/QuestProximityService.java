/*
 * Periodically compares the device position with the current quests and notifies the user about
 * the nearest quest not yet announced. Every start makes sure a ten-minute inexact repeating alarm
 * exists. If the CurrentQuests table has rows, the service asks for one fine location fix. The
 * listener runs checkNearQuests and then stops the service for that start id. checkNearQuests
 * scans quests that are neither done nor notified, marks every one in range as notified, and shows
 * one notification for the closest, which opens MapActivity.
 */
package ru.daldeno;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import ru.daldeno.activity.BaseActivity;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.GeoUtils;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class QuestProximityService extends Service {
    private static final String TAG = "QuestProximityService";

    /**
     * FLAG_NO_CREATE returns null when no PendingIntent with request code 5 and this intent exists
     * yet. Only in that case is one created and the alarm registered, so repeated starts do not
     * reset the schedule. The first run is 100 ms ahead, then about every 10 minutes, waking the
     * device.
     */
    private void setRepeating() {
        AppLog.d(TAG, "setRepeating");
        AlarmManager mAlarmManager;
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, QuestProximityService.class);
        PendingIntent pintent = PendingIntent.getService(this, 5, intent, PendingIntent.FLAG_NO_CREATE);
        if (pintent != null) {
            AppLog.d(TAG, "created new pending intent");
        } else {
            AppLog.d(TAG, "pending intent is null");
        }
        if (pintent == null) {
            pintent = PendingIntent.getService(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 100,
                    DateUtils.MINUTE_IN_MILLIS * 10,
                    pintent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Captured as final so the anonymous listener can stop exactly this start.
        final int fStartId = startId;
        setRepeating();

        boolean hasRecords = false;

        Cursor cursor = getContentResolver().query(DataProvider.CurrentQuests.CONTENT_URI, DataProvider.CurrentQuests.ALL, null, null, null);
        if (cursor != null) {
            try {
                // Only whether a row exists matters; one row is enough to request a location, and
                // the cursor is closed at once.
                if (cursor.moveToFirst()) hasRecords = true;
            } finally {
                cursor.close();
            }
        }

        AppLog.d(TAG, "started");
        // The service stays alive until the listener fires, because in this branch stopSelf is
        // called only from its callback.
        if (hasRecords) {
            ((KrvdApplication) getApplication()).getLocationManager().requestSingleUpdate(
                    Location.AccuracyClass.FINE,
                    new LocationListener() {
                        @Override
                        public void onStatusChanged(boolean gpsAvailable) {

                        }

                        @Override
                        public void onLocationChanged(Location _location) {
                            try {
                                if (_location != null) {
                                    AppLog.d(TAG, "checking near quests");
                                    checkNearQuests(_location);
                                }
                            } finally {
                                // Runs in finally so the service stops even when the fix is null
                                // or the check throws. stopSelf(startId) leaves the service
                                // running if a newer start has arrived.
                                stopSelf(fStartId);
                            }
                        }
                    }
            );
        } else {
            //quest not found. stopping service
            stopSelf(fStartId);
        }
        return Service.START_NOT_STICKY; // not restarting service
    }

    /**
     * Request code 3 and notification id 4 are fixed. A new notification therefore replaces the
     * previous one, and FLAG_UPDATE_CURRENT overwrites the extras in its PendingIntent.
     */
    private void showNotification(Intent newIntent, String text) {
        PendingIntent pi = TaskStackBuilder.create(this)
                // MainActivity goes under the given intent in the back stack
                .addNextIntent(new Intent(this, MainActivity.class))
                .addNextIntent(newIntent)
                .getPendingIntent(3,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // Get a notification builder that's compatible with platform versions >= 4
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = builder.setAutoCancel(true).setContentTitle("Ли").setContentText(text)
                .setContentIntent(pi).setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.icon_logo_navibar)

                .build();

        mNotificationManager.notify(4, n);
    }

    /**
     * Setting notified to 1 makes the query in checkNearQuests skip this quest from then on.
     */
    private void setNotified(int questId) {
        ContentValues cv = new ContentValues();
        cv.put("notified", 1);
        getContentResolver().update(DataProvider.CurrentQuests.CONTENT_URI, cv, "quest_id= ?", new String[]{Integer.toString(questId)});
    }

    private void checkNearQuests(Location myLocation) {

        // if there is a not yet notified quest that is near enough then show notification
        GeoPoint myPoint = myLocation.getPos();
        // Starts at the largest double, so the first quest in range always becomes the current
        // nearest.
        double distance = Double.MAX_VALUE;
        String questDistanceString = null;
        Intent nextIntent = null;

        // Null and 0 both count as not done and not notified, so rows where those columns were
        // never written are included.
        Cursor cursor = getContentResolver().query(DataProvider.FullCurrentQuests.CONTENT_URI, DataProvider.BaseColumns.ALL, " (done is null or done = 0) and (notified is null or notified = 0)", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    int q_id = cursor.getInt(cursor.getColumnIndex("quest_id"));
                    GeoPoint point = new GeoPoint(lat, lon);
                    double _distance = GeoUtils.distance(myPoint, point);
                    AppLog.d(TAG, "distance = " + _distance);
                    // The check comes after the distance is computed, so mini quests are still
                    // logged but never marked or notified.
                    if (Quest.Type.QUEST_TYPE_MINI.getValue() == cursor.getInt(cursor.getColumnIndex("quest_type"))) {
                        continue; // ignore Mini quests for this service
                    }
                    // The threshold is in the unit that GeoUtils.distance returns, and its rounded
                    // value fills the notification text.
                    if (_distance < 1000) {
                        // quest is near
                        if (distance > _distance) {
                            distance = _distance;
                            long meters = Math.round(distance);
                            questDistanceString = getResources().getString(R.string.txt_quest_distance, meters);
                            nextIntent = new Intent(this, MapActivity.class);
                            nextIntent.putExtra("LAT", lat);
                            nextIntent.putExtra("LON", lon);
                            nextIntent.putExtra("QUEST_ID", q_id);
                            nextIntent.putExtra("NOTIFICATION", true);
                        }
                        // Every quest in range is marked, not just the nearest. The others will
                        // not trigger a notification later, even though only one is shown now.
                        setNotified(q_id);
                    } // end if inside
                }

                // No notification is shown while any BaseActivity instance is counted. The quests
                // were already marked notified above, so they are not announced later either.
                if (nextIntent != null && BaseActivity.getInstanceCount() == 0) {
                    showNotification(nextIntent, questDistanceString);
                }
            } finally {
                cursor.close();
            }
        }

    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
