/*
 * Handles three kinds of work on the IntentService worker thread: GCM registration, sending the
 * registration id to the server, and turning push payloads into a notification. REGISTER obtains
 * an id, stores it and queues SEND_ID. SEND_ID posts the stored id through Api and marks it known
 * only when the server reports success. An IOException in either step sets an alarm that repeats
 * the same action ten seconds later. Any other intent is treated as a push from
 * GcmBroadcastReceiver, and the finally block calls completeWakefulIntent after every path, early
 * returns included.
 */
package ru.daldeno;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import ru.daldeno.activity.BaseActivity;
import ru.daldeno.api.Api;
import ru.daldeno.proto.RegisterForPushResponse;
import ru.daldeno.screen.eventFeed.EventFeedActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	private static final String TAG = "GcmIntentService";
	public static final String REGISTER = "ru.daldeno.action.REGISTER";
	public static final String SEND_ID = "ru.daldeno.action.SEND_ID";
	private GoogleCloudMessaging gcm;
	/**
	 * Reset for each push message and read by showNotification to choose the back stack the
	 * notification opens.
	 */
	private boolean hasToShowEvents;

	public GcmIntentService() {
		super("GcmIntentService");
	}
	public static void startRegister(Context context) {
		Intent intent = new Intent(context, GcmIntentService.class);
		intent.setAction(REGISTER);
		context.startService(intent);
	}

	public static void startSendId(Context context) {
		Intent intent = new Intent(context, GcmIntentService.class);
		intent.setAction(SEND_ID);
		context.startService(intent);
	}
	/**
	 * Both retry helpers use request code 1 with FLAG_UPDATE_CURRENT. Their Intents differ by
	 * action, so each action has its own PendingIntent, and a repeated failure replaces the
	 * pending alarm instead of adding another.
	 */
	private void scheduleRestartRegister(){
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, GcmIntentService.class);
		i.setAction(REGISTER);
		PendingIntent pi=PendingIntent.getService(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at wall-clock now plus 10000 ms (ten seconds), waking the device if
		// needed.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pi);
	}

	private void scheduleRestartSendId(){
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, GcmIntentService.class);
		i.setAction(SEND_ID);
		PendingIntent pi=PendingIntent.getService(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pi);
	}

	private void showNotification(String text) {
		NotificationManager mgr =    (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
		PendingIntent p;
		// Event notifications open EventFeedActivity with MainActivity beneath it, so Back returns
		// to the main screen; other texts open MainActivity alone.
		if (hasToShowEvents) {
			p = TaskStackBuilder.create(this)
					.addNextIntent(new Intent(this, MainActivity.class))
					.addNextIntent(new Intent(this, EventFeedActivity.class))
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		} else {
			Intent myIntent = new Intent(this, MainActivity.class);
			p = PendingIntent.getActivity(this, 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Notification notification= new NotificationCompat.Builder(this).
				setAutoCancel(true).
				setContentTitle("Ли").
				setContentText(text).
				setContentIntent(p).
				setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).
				setSmallIcon(R.drawable.icon_logo_navibar).
				build();
		// The fixed id 3 makes each new notification replace the previous one instead of stacking.
		mgr.notify(3, notification);
	}

	/**
	 * Logs every extra as [key=value] pairs on one debug line, and does nothing when the Intent
	 * has no extras.
	 */
	public static void dumpIntent(Intent i){
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				String key = it.next();
				sb.append("[" + key + "=" + bundle.get(key) + "]");
			}
			AppLog.d(TAG, "payload = " + sb.toString());
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RegisterForPushResponse response;
		try {
			String action = intent.getAction();
			if (TextUtils.equals(action, SEND_ID)) {
				String regid = AppUtils.getRegistrationId(this);
				try {
					response = Api.sendRegistrationId(regid);
					if (response.status.success) {
						AppUtils.storeKnownRegistrationId(this, regid);
					}
				} catch (IOException e) {
					e.printStackTrace();
					scheduleRestartSendId();
				}
				return;
			} else if (TextUtils.equals(action, REGISTER)) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(this);
					}
					// register blocks on the network, which is acceptable because onHandleIntent
					// runs on a worker thread.
					String regid = gcm.register(KrvdApplication.SENDER_ID);
					AppLog.d(TAG, "Got regid " + regid);
					AppUtils.storeRegistrationId(this, regid);
					// Sending the id is a separate service start, so a send failure retries only
					// the send and not the registration.
					startSendId(this);
				} catch (IOException e) {
					e.printStackTrace();
					scheduleRestartRegister();
				}
				return;
			}
			dumpIntent(intent);
			intent.getStringExtra("data");
			String color = intent.getStringExtra("color");
			String level = intent.getStringExtra("level");
			String event = intent.getStringExtra("event");
			String userName = intent.getStringExtra("user");
			String eventtext = null;
			hasToShowEvents = false;
			// Pushes for a username other than the stored one are dropped. A push without a user
			// extra is dropped too, unless the stored username is also null.
			if (!TextUtils.equals(UserCredentials.load(this).getUsername(), userName)) {
				return;
			}
			// Event "5" shows no notification and instead reloads the current user's data through
			// DataServiceHelper.
			if ("5".equals(event)) {
				DataServiceHelper.startLoadUri(this,
						UriUtils.user(UserCredentials.load(this).getId()).build());
				return;
			}
			// Priority is color, then level, then free text, and only the first two mark the
			// message as an event. For example, a level extra of 7 yields the new_level string
			// followed by ": 7".
			if (color != null) {
				int colorCode = MisterUtils.fromString(color);
				String colorName = MisterUtils.getColorName(this, colorCode, 0);
				eventtext = getString(R.string.new_mister) + colorName;
				hasToShowEvents = true;
			} else if (level != null) {
				eventtext = getString(R.string.new_level) + ": " + level;
				hasToShowEvents = true;
			} else if (intent.hasExtra("text")) {
				eventtext = intent.getStringExtra("text");
			}
			// A notification is shown only when there is text and BaseActivity reports an instance
			// count of zero.
			if (eventtext != null && BaseActivity.getInstanceCount() == 0) {
				showNotification(eventtext);
			}

		} finally {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
