/*
 * Base for intent services that report whether a task, identified by a URI, is still pending.
 * onStartCommand runs on the main thread and records each task URI before the intent is queued.
 * onHandleIntent runs on the worker thread: it broadcasts the state, runs the subclass handler,
 * then removes the task and broadcasts again. A GET_STATE intent is answered at once with an
 * IS_TASK_LOADING broadcast and is never queued. TaskHolder's methods that change or search the
 * list are synchronized because both threads use it.
 */
package ru.daldeno;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import ru.daldeno.util.AppLog;

public abstract class StatefulIntentService extends IntentService {
    private static final String TAG = "StatefulIntentService";

    public final static String GET_STATE = "ru.daldeno.actions.get_state";
    public final static String IS_TASK_LOADING = "is_task_loading";
    public final static String TASK_URI = "task_uri";

    /**
     * Holds the URIs of tasks that have been accepted but not yet finished. Duplicates are kept,
     * one entry per start.
     */
    private TaskHolder mTaskHolder = new TaskHolder();
    /**
     * Start id of the latest start whose reason was item_feed_start; it stays 0 until one arrives.
     */
    protected int mItemFeedActualId = 0;

    public StatefulIntentService(String s) {
        super(s);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (GET_STATE.equals(intent.getAction())) { // getting state
            handleGetState(intent);
            // With no pending tasks the service may stop. stopSelf(startId) has no effect if a
            // later start is still outstanding.
            if (mTaskHolder.isEmpty()) stopSelf(startId);
            // Returning without calling super keeps the state query out of the work queue.
            return Service.START_NOT_STICKY; // not redelivered
        } else {
            long now = System.currentTimeMillis();
            // The timestamp lets onHandleIntent skip work that was requested before the app's last
            // exit.
            intent.putExtra("START_TIME", now); // time when data loading was started

            Uri taskUri = intent.getParcelableExtra(TASK_URI);
            if(taskUri != null) {
                mTaskHolder.add(intent.<Uri>getParcelableExtra(TASK_URI));
            } else {
                // A start without a task URI is rejected with an exception that includes its
                // reason extra.
                throw new InvalidParameterException("no task id for reason " + intent.getStringExtra("reason"));
            }

            if ("item_feed_start".equals(intent.getStringExtra("reason"))) {
                mItemFeedActualId = startId;
            }

            // Example: starts 3 (item_feed_start) and 4 (another reason) both carry startId 3. A
            // later item_feed_start with id 5 makes new intents carry 5, while the already queued
            // ones keep 3.
            intent.putExtra("startId", mItemFeedActualId);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcasts the task URI together with whether a task with the same path is still recorded.
     * It is called for state queries and before and after each handled intent.
     */
    protected synchronized void handleGetState(Intent intent) {
        Intent notification = new Intent();
        notification.setAction(GET_STATE);
        notification.putExtra(TASK_URI, (Parcelable) intent.getParcelableExtra(TASK_URI));
        boolean isLoading = mTaskHolder.contains(intent.<Uri>getParcelableExtra(TASK_URI));
        notification.putExtra(IS_TASK_LOADING, isLoading);
        sendBroadcast(notification);
    }

    private void dumpIntent(Intent i) {
    }

    /**
     * Final so that the task state is always broadcast before and after handling.
     */
    @Override
    final protected void onHandleIntent(Intent intent) {
        dumpIntent(intent);
        handleGetState(intent);
        // Falls back to the current time, so an intent without the stamp is treated as new.
        long startTime = intent.getLongExtra("START_TIME", System.currentTimeMillis()); // time when data loading was started

        if (startTime >= KrvdApplication.getLastExitTime()) {
            onHandleStatefulIntent(intent);
        }

        // Removal and the final broadcast share the service lock with handleGetState, so a
        // GET_STATE answer does not run in between them.
        synchronized (this) {
            mTaskHolder.remove(intent.<Uri>getParcelableExtra(TASK_URI));
            handleGetState(intent);
        }

    }

    protected abstract void onHandleStatefulIntent(Intent intent);

    static class TaskHolder {
        volatile List<Uri> tasks = new ArrayList<>();

        public synchronized void add(Uri task) {
            if(task!=null) {
                tasks.add(task);
            } else {
                AppLog.d(TAG, "null uri was added to tasks");
            }
        }

        /**
         * Matches by path only, so a task that differs only in its query still counts as loading.
         */
        public synchronized boolean contains(Uri uri) {
            for (Uri task : tasks) {
                if (task.getPath().equals(uri.getPath())) return true;
            }
            return false;
        }

        /**
         * Removes the first entry equal to the whole URI. Returning right after the removal stops
         * the loop before it continues over the changed list.
         */
        public synchronized boolean remove(Uri task) {
            for (Uri t : tasks) {
                if (t.equals(task)) {
                    tasks.remove(t);
                    return true;
                }
            }
            return false;
        }

        public boolean isEmpty() {
            return tasks.isEmpty();
        }

    }

}
