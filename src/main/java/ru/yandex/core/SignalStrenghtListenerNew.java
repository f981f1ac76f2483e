/*
 * Subscribes to SignalStrength updates and reports a dBm value: GSM readings are converted from
 * ASU, while others use EVDO and then CDMA dBm.
 */
package ru.yandex.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

@TargetApi(7)
public class SignalStrenghtListenerNew extends SignalStrenghtListener {

	public SignalStrenghtListenerNew(Context aContext, SignalStrenghtResponseListener aListener) {
		super(aContext, aListener);
	}

	@Override
	protected void register(TelephonyManager aManager) {
		aManager.listen(this, LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength aSignalStrength) {
		super.onSignalStrengthsChanged(aSignalStrength);
		if (aSignalStrength.isGsm()) {
			int asu = aSignalStrength.getGsmSignalStrength();
			// ASU 99 and negative values mean unknown. Otherwise dBm = 2 * asu - 113, so ASU 20
			// gives -73.
			if (asu >= 0 && asu != 99) {
				onStateRecived(asu * 2 - 113);
			} else {
				onStateAreaUnknown();
			}
		} else {
			// EVDO is tried before CDMA; a value of 0 or more is treated as missing.
			if (aSignalStrength.getEvdoDbm() < 0) {
				onStateRecived(aSignalStrength.getEvdoDbm());
			} else if (aSignalStrength.getCdmaDbm() < 0) {
				onStateRecived(aSignalStrength.getCdmaDbm());
			} else {
				onStateAreaUnknown();
			}
		}
	}

}
