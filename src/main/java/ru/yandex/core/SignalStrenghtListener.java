/*
 * Base listener that turns telephony signal updates into either a signal strength value or an
 * unknown-area report for a SignalStrenghtResponseListener. Subclasses choose which telephony
 * events to subscribe to and convert the readings.
 */
package ru.yandex.core;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public abstract class SignalStrenghtListener extends PhoneStateListener {
	public interface SignalStrenghtResponseListener {
		void onStateAreaUnknown();

		void onStateRecived(int aSignalStrength);
	}

	private final Context context;
	private final SignalStrenghtResponseListener listener;

	protected SignalStrenghtListener(Context aContext, SignalStrenghtResponseListener aListener) {
		context = aContext;
		listener = aListener;
	}

	protected void onStateAreaUnknown() {
		listener.onStateAreaUnknown();
	}

	protected void onStateRecived(int aSignalStrength) {
		listener.onStateRecived(aSignalStrength);
	}

	/**
	 * Fetches the telephony service and lets the subclass subscribe with its own listen flags.
	 */
	public void register() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		register(telephonyManager);
	}

	public void unregister() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE removes every subscription this listener holds.
		telephonyManager.listen(this, LISTEN_NONE);
	}

	protected abstract void register(TelephonyManager aManager);
}
