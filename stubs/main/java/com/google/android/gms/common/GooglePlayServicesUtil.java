/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which can't be had here: the services
 * are reported present, so no error is ever recoverable and no error dialog is needed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Only SUCCESS is ever reported, and it is no error. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** No error can be fixed by the user here, so there is no dialog to give. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
