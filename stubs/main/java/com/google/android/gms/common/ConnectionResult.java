/*
 * Stand-in for Google Play services' ConnectionResult, which can't be had here (the services stand-in
 * always reports them present). Only the constant the app uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
