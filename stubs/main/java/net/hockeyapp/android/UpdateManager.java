/*
 * Stand-in for HockeyApp's UpdateManager: updates can't be had here (and the app's id is a
 * placeholder), so registering does nothing.
 */
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

    public static void register(Activity activity, String appIdentifier) {
    }
}
