/*
 * Base for started services that need one location fix per start request. onStartCommand takes the
 * last known location from the application's shared MapKit manager when isGood accepts it.
 * Otherwise it requests a single coarse update. Either way it calls performOnLocation and then
 * stops that start id.
 */
package ru.daldeno;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.daldeno.util.AppLog;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;
import ru.yandex.maps.mapkit.location.LocationManager;

public abstract class LocationAwareService extends Service {
	private static final String TAG = "LocationAwareService";

	public LocationAwareService() {
		super();
	}

	/**
	 * Classes inheriting from this service must use this callback.
	 */
	protected abstract void performOnLocation(Location loc);
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		super.onStartCommand(intent, flags, startId);
		LocationManager locationManager = KrvdApplication.getInstance().getLocationManager();
		Location loc = locationManager.getLastLocation();
		if (isGood(loc)) {
			try {
				performOnLocation(loc);
			} finally {
				// stopSelf(startId) stops the service only if no later start request has arrived,
				// so overlapping requests each still get their callback.
				stopSelf(startId);
			}
		} else {
			final int fstartId = startId;
			// The listener captures fstartId so the asynchronous callback stops the same request
			// that asked for the update.
			locationManager.requestSingleUpdate(Location.AccuracyClass.COARSE, new LocationListener(){
				@Override
				public void onLocationChanged(Location loc) {
					try {
						performOnLocation(loc);
					} finally {
						stopSelf(fstartId);
					}
				}
				@Override
				public void onStatusChanged(boolean arg0) {
				}
			});

		}
	// With START_NOT_STICKY, a request still waiting for a fix is not redelivered if the process
	// is killed.
	return START_NOT_STICKY;
	}
	/**
	 * A null location is never good. A location counts as good when its age, computed from its
	 * absolute timestamp, is at most 120 seconds.
	 */
	protected boolean isGood(Location loc) {
		boolean result = false;
		if (loc != null) {
			AppLog.d(TAG, "relative timestamp is " + loc.getRelativeTimestamp());
			AppLog.d(TAG, "absolute timestamp is " + loc.getAbsoluteTimestamp());
			long now = System.currentTimeMillis();
			long diff = (now - loc.getAbsoluteTimestamp() / 1000)/1000;
			result = diff <= 120;
		}
		return result;
	}
}
