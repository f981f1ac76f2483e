/*
 * Filters progress broadcasts by task Uri: onReceive reads the "task_uri" extra, compares its path
 * with each registered Uri, and forwards matches to the subclass as onLoading or onFinished
 * depending on the "is_task_loading" flag.
 */
package ru.daldeno.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ProgressBroadcastReceiver extends BroadcastReceiver {

    List<Uri> mTaskUris = new ArrayList<Uri>();

    public ProgressBroadcastReceiver() {
        super();
    }

    public ProgressBroadcastReceiver(Uri uri) {
        super();
        mTaskUris.clear();
        mTaskUris.add(uri);
    }

    public void setUri(Uri uri) {
        mTaskUris.clear();
        mTaskUris.add(uri);
    }

    public void addUri(Uri uri) {
        mTaskUris.add(uri);
    }

    public void clearUris() {
        mTaskUris.clear();
    }

    public void addUris(Uri[] uris) {
        mTaskUris.addAll(Arrays.asList(uris));
    }

    public void setUris(Uri[] uris) {
        clearUris();
        addUris(uris);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = (Uri) intent.getParcelableExtra("task_uri");

        for (Uri taskUri:mTaskUris) {
            // Only the path is compared, so Uris differing in scheme, authority or query still
            // match; each matching entry fires one callback, so a Uri registered twice triggers
            // two calls.
            if (taskUri.getPath().equals(uri.getPath())) {

                // A missing flag defaults to false and is treated as finished.
                if (intent.getBooleanExtra("is_task_loading", false))
                    onLoading(uri);
                else
                    onFinished(uri);
            }
        } // for
    }  // onReceive

    abstract public void onFinished(Uri uri);
    abstract public void onLoading(Uri uri);

}
