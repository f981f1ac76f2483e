/*
 * Queues completed quests in the CompletedQuests table and moves each row through a small state
 * machine on a background worker. startUploadForQuest stores a row in state 1 with the quest
 * item's coordinates and the media file URI, then starts the service. Each onHandleIntent pass
 * walks every row: it reports completion (state 1 to 2), uploads media (state 2 to 3) and deletes
 * rows in any other state. After each successful step the same intent is queued again, so one row
 * takes three passes to leave the table. IOException failures are counted in shared preferences
 * and trigger a delayed restart through AlarmManager.
 */
package ru.daldeno;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.IOException;

import ru.daldeno.api.Api;
import ru.daldeno.proto.MediaResponse;
import ru.daldeno.proto.QuestCompleteResponse;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;

public class MediaUploadService extends IntentService {
    public static final String TAG = "MediaUploadService";
    public static final String QUEST_ID = "quest_id";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String URI = "uri";
    public static final String ITEM_ID = "item_id";
    public static final String POST_ID = "post_id";

    /**
     * The row is keyed by the quest id in source_id, which every later update and delete in
     * onHandleIntent matches on. The coordinates come from the quest's item, not from the device.
     */
    public static void startUploadForQuest(Context context, Uri uri, Quest q) {
        Intent intent = new Intent(context, MediaUploadService.class);
        ContentValues cv = new ContentValues();
        cv.put("source_id", q.id);
        cv.put("lat", q.item.geo.lat);
        cv.put("lon", q.item.geo.lon);
        cv.put("file_uri", uri.toString());
        // State 1 means the completion request has not been sent yet.
        cv.put("state", 1);
        context.getContentResolver().insert(
                DataProvider.CompletedQuests.CONTENT_URI,
                cv
        );
        context.startService(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MediaUploadService.class);
        context.startService(intent);
    }

    public MediaUploadService() {
        super("MediaUploadService");
    }

    /**
     * Writes the retry counter with commit, so the value is on disk before the method returns and
     * survives the process ending between alarms.
     */
    private void setTryCount(int val) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("questsendtrycount", val);
        editor.commit();
    }

    private int getTryCount() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPref.getInt("questsendtrycount", 0);
    }

    /**
     * Maps the number of failed passes so far to a delay. A count of 0 gives 1000 ms, 1 and 2 give
     * 10000 ms, and 3 or more give 20000 ms.
     */
    private long getPause(int count) {
        long result;
        if (count == 0) {
            result = 1000l;
        } else if (count < 3) {
            result = 10000l;
        } else {
            result = 20000l;
        }
        return result;
    }

    private void scheduleRestart(long miliseconds) {
        AppLog.d(TAG, "retrying in " + miliseconds + " ms");
        // setting alarm
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent serviceIntent = new Intent(this, MediaUploadService.class);
        // The fixed request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
        // time, so a newer alarm replaces a pending one instead of adding another. RTC does not
        // wake the device, so the restart runs once the device is awake.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + miliseconds,
                pendingIntent);
    }

    /**
     * Reads the count before incrementing it. The first failure waits 1000 ms, the second and
     * third 10000 ms, and later ones 20000 ms.
     */
    public void exponentialRestart(Intent intent) {
        int tryCount = getTryCount();
        long pause = getPause(tryCount);
        scheduleRestart(pause);
        tryCount++;
        setTryCount(tryCount);
    }

    @Override
    protected void onHandleIntent(Intent postIntent) {

        // go through all the stored completed quests
        // state 1: send the quest completion request
        // state 2: upload the quest media
        // any other state: delete the quest from completions

        boolean hasIoExceptions = false;
        // There is no selection, so rows in every state are visited in one pass.
        Cursor c = getContentResolver().query(DataProvider.CompletedQuests.CONTENT_URI,
                DataProvider.BaseColumns.ALL, null, null, null);
        if (c != null) {
            try {
                // Declared outside the loop and never reset, so after one row fails, every later
                // row also sets hasIoExceptions. Only the outer flag is used after the loop.
                boolean hasExceptions = false;
                while (c.moveToNext()) {
                    int state = c.getInt(c.getColumnIndex("state"));
                    int questId = c.getInt(c.getColumnIndex("source_id"));
                    if (state == 1) {
                        try {
                            QuestCompleteResponse response = Api.completeQuest(questId);
                            ContentValues cv = new ContentValues();
                            // A refusal from the server is final: the row goes to state 3 and is
                            // deleted on a later pass, with no retry.
                            if (response.status.success) {
                                cv.put("state", 2);
                                // The upload in state 2 needs the returned item id, and it runs on
                                // a later pass, so the id is stored in the row.
                                cv.put("item_id", response.quest.item.id); // quest completed
                            } else {
                                AppUtils.showMessage(response.status.message);
                                cv.put("state", 3);
                            }
                            // Matches on source_id, so duplicate rows for the same quest all move
                            // to the new state together.
                            getContentResolver().update(DataProvider.CompletedQuests.CONTENT_URI, cv, "source_id = ?", new String[]{Integer.toString(questId)});
                            // can be called many times
                            startService(postIntent);
                        } catch (IOException e) {
                            // The row stays in state 1 and is tried again when the restart
                            // scheduled after the loop fires.
                            hasExceptions = true;
                        }
                    } else if (state == 2) {
                        int itemId = c.getInt(c.getColumnIndex("item_id"));
                        double lat = c.getDouble(c.getColumnIndex("lat"));
                        double lon = c.getDouble(c.getColumnIndex("lon"));
                        // file_uri holds the string form of the Uri that was passed to
                        // startUploadForQuest.
                        Uri fileUri = Uri.parse(c.getString(c.getColumnIndex("file_uri")));
                        Geo position = new Geo.Builder().lon(lon).lat(lat).build();

                        try {
                            MediaResponse mediaResponse = Api.uploadMediaForQuest(itemId, fileUri, position);
                            if (mediaResponse.status.success) {
                                AppUtils.showMessage(R.string.text_media_uploaded);
                            } else {
                                AppUtils.showMessage(mediaResponse.status.message);
                            }
                            ContentValues cv = new ContentValues();
                            // State 3 is set whether or not the server accepted the media, so a
                            // rejected upload is not retried. Only an IOException leaves the row
                            // in state 2.
                            cv.put("state", 3);
                            getContentResolver().update(DataProvider.CompletedQuests.CONTENT_URI, cv, "source_id = ?", new String[]{Integer.toString(questId)});
                            // the quest is deleted on the next pass
                            QuestService.start(this);
                            // Queues another pass so the state 3 row gets deleted. IntentService
                            // runs it after the current call returns.
                            startService(postIntent);
                        } catch (IOException e) {
                            hasExceptions = true;
                        }
                    } else {
                        // Covers state 3 and any unexpected state value.
                        getContentResolver().delete(DataProvider.CompletedQuests.CONTENT_URI, "source_id = ?",
                                new String[]{Integer.toString(questId)});
                    }
                    if (hasExceptions) hasIoExceptions = true;
                }
            } finally {
                c.close();
            }
        }

        // if retry needed

        if (hasIoExceptions) {
            // Example: with a stored count of 2, the alarm fires in 10000 ms and the count becomes
            // 3.
            exponentialRestart(postIntent);
        } else {
            setTryCount(0); // set retry count to zero for success more cases
        }

    }

}
