/*
 * Stand-in for the Yandex Metrica analytics SDK, which no registry serves and whose service can't be
 * reached here: the calls the app makes are accepted and nothing is reported.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.content.Context;

public class YandexMetrica {

    public static void initialize(Context context, String apiKey) {
    }

    public static void onResumeActivity(Activity activity) {
    }

    public static void onPauseActivity(Activity activity) {
    }

    public static void reportEvent(String eventName) {
    }
}
