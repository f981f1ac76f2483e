/*
 * Stand-in for HockeyApp's CrashManager: crash reports can't be sent here (and the app's id is a
 * placeholder), so registering does nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
    }
}
