/*
 * Subscribes to the single-ASU signal strength callback and reports a dBm value, or unknown for
 * ASU 99 or negative ASU.
 */
package ru.yandex.core;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SignalStrenghtListenerOld extends SignalStrenghtListener {

	public SignalStrenghtListenerOld(Context aContext, SignalStrenghtResponseListener aListener) {
		super(aContext, aListener);
	}

	@Override
	protected void register(TelephonyManager aManager) {
		aManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
	}

	@Override
	public void onSignalStrengthChanged(int aAsu) {
		super.onSignalStrengthChanged(aAsu);
		if (aAsu >= 0 && aAsu != 99) {
			// Converts with dBm = 2 * ASU - 113, so ASU 10 gives -93.
			onStateRecived(aAsu * 2 - 113);
		} else {
			onStateAreaUnknown();
		}
	}

}
