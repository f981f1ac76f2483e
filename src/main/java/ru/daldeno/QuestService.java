/*
 * Refreshes walk data and then requests the current quest list, for signed-in users only.
 * onHandleIntent first stores the server's active walk. It then re-checks every stored walk,
 * marking finished ones completed and deleting inactive ones. Finally it asks DataServiceHelper to
 * load current quests, passing the last known position when there is one. Failed calls in the walk
 * steps are logged and skipped, so they do not stop the later steps.
 */
package ru.daldeno;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.IOException;

import ru.daldeno.api.Api;
import ru.daldeno.proto.ActiveWalkResponse;
import ru.daldeno.proto.GetWalkResponse;
import ru.daldeno.proto.entities.Walk;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;
import ru.yandex.maps.mapkit.location.Location;

public class QuestService extends IntentService {
    private static final String TAG = "QuestService";

    public QuestService() {
        super("QuestService");
    }

    /**
     * Nothing is stored when the request fails or the server reports no active walk. Any
     * exception, including one from a missing point in the walk, is caught and logged.
     */
    private void checkActiveWalk() {
        try {
            ActiveWalkResponse response = Api.getActiveWalk();
            if (response.status.success && response.walk != null) {
                ContentValues cv = new ContentValues();
                Walk walk = response.walk;
                cv.put("source_id", walk.id);
                cv.put("quest_count", walk.quests_count);
                cv.put("lat_from", walk.from_point.lat);
                cv.put("lon_from", walk.from_point.lon);
                cv.put("lat_to", walk.to_point.lat);
                cv.put("lon_to", walk.to_point.lon);
                ContentValues[] values = {cv};
                getContentResolver().bulkInsert(UriUtils.reload(DataProvider.Walks.CONTENT_URI), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one request per stored walk. A completed_at value takes priority over the active flag,
     * so a finished walk is kept and marked completed=1 rather than deleted.
     */
    public void checkCurrentWalks() {
        Cursor cursor = getContentResolver().query(DataProvider.Walks.CONTENT_URI, DataProvider.Walks.ALL, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each walk has its own try, so an IOException for one walk skips only that
                    // walk.
                    int source_id = cursor.getInt(cursor.getColumnIndex("source_id"));
                    try {
                        GetWalkResponse response = Api.getWalk(source_id);
                        // When the server reports failure, the stored row is left unchanged.
                        if (response.status.success) {
                            if (response.walk.completed_at != null) {
                                ContentValues cv = new ContentValues();
                                cv.put("completed", 1);
                                getContentResolver().update(
                                        DataProvider.Walks.CONTENT_URI,
                                        cv,
                                        "source_id = ?",
                                        new String[]{Integer.toString(source_id)}
                                );
                            } else {
                                // an active walk is kept
                                if (response.walk.active == null || !response.walk.active) {
                                    // A null active flag is treated like false, so the walk row is
                                    // removed.
                                    getContentResolver().delete(
                                            DataProvider.Walks.CONTENT_URI,
                                            "source_id = ?",
                                            new String[]{Integer.toString(source_id)}
                                    );
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!UserCredentials.load(this).getIsAnonymous()) {

            // Runs before checkCurrentWalks, so the active walk just stored is checked in the same
            // pass.
            checkActiveWalk();
            checkCurrentWalks();

            // The last known fix may be null before any location has been obtained. In that case
            // the quest request is built without coordinates.
            Location loc = ((KrvdApplication) getApplication()).getLocationManager().getLastLocation();
            if (loc!=null) {
                DataServiceHelper.startLoadUri(
                        this,
                        UriUtils.currentquests()
                                .lat(loc.getPos().getLatitude())
                                .lon(loc.getPos().getLongitude())
                                .build()
                );
            } else {
                DataServiceHelper.startLoadUri(
                        this,
                        UriUtils.currentquests()
                                .build()
                );
            }
        }
    }

    /**
     * Each call queues one more run of onHandleIntent.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, QuestService.class);
        context.startService(i);
    }
}
