/*
 * IntentService whose handler ignores every intent it receives, so starting it does no work.
 */
package ru.daldeno;

import android.app.IntentService;
import android.content.Intent;

public class QuestSendService extends IntentService {

    public QuestSendService() {
        super("QuestSendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
