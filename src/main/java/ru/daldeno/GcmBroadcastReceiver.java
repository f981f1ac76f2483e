package ru.daldeno;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.daldeno.util.AppLog;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d("GCM", "push received");
		String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(
				intent);
		// Only "gcm" data messages are forwarded. Other message types start no service and take no
		// wake lock.
		if ("gcm".equals(messageType)) {
			// Explicitly specify that GcmIntentService will handle the intent.
			Intent i = new Intent(context, GcmIntentService.class);
			i.putExtras(intent.getExtras());
			startWakefulService(context, i);
		}
	}
}
