/*
 * Reads the current GSM cell and the network operator code from TelephonyManager; the fields stay
 * unset and isValid stays false unless both are available.
 */
package ru.yandex.core;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

final class TelephonyNetworkInfo {

  int cellID;
  int locationAreaCode;
  String countryCode;
  String operatorId;
  boolean isValid = false;

  TelephonyNetworkInfo(final Context ctx) {
    final TelephonyManager tmgr = (TelephonyManager) ctx
        .getSystemService(Context.TELEPHONY_SERVICE);

    final CellLocation cl = tmgr.getCellLocation();
    final String c = tmgr.getNetworkOperator();

    if ((cl instanceof GsmCellLocation) && ((c != null)
        && !c.equals("null") && (c.length() >= 3))) {
      final GsmCellLocation g = (GsmCellLocation) cl;
      cellID = g.getCid();
      locationAreaCode = g.getLac();
      // The first three characters become countryCode and the rest become operatorId, so "25001"
      // gives "250" and "01".
      countryCode = c.substring(0, 3);
      operatorId = c.substring(3);
      isValid = true;
    }
  }

  static TelephonyNetworkInfo obtain(final Context ctx) {
    return new TelephonyNetworkInfo(ctx);
  }
}
