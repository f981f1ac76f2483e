/*
 * Subscribes to GPS updates as soon as it is constructed and forwards each fix and provider status
 * change to native code as events tagged with the subscription handle. Location values are scaled
 * to integers, and -1 marks a missing reading. finish must be called to stop the updates.
 */
package ru.yandex.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import ru.yandex.KD;

public class LocationSubscription implements LocationListener {
	/**
	 * Used when a fix has no accuracy and is sent as 250, in tenths of a meter like the others.
	 */
	private static final int DEFAULT_ACCURACY_METERS = 25;
	private long handle;

	public LocationSubscription(long aMinTime, float aMinDistance, long aSubscriptionHandle) {
		handle = aSubscriptionHandle;
		LocationManager locationManager = (LocationManager) CoreApplication.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, aMinTime, aMinDistance, this);
	}

	public void finish() {
		LocationManager locationManager = (LocationManager) CoreApplication.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Degrees are sent times 1,000,000, and speed, bearing, accuracy and altitude times 10.
		// For example, latitude 55.75 becomes 55750000 and speed 3.4 m/s becomes 34.
		CoreApplication.sendEvent(handle, KD.KD_EVENT_LOCATION_UPDATED_YAN,
				(int) (1000000 * location.getLatitude()),
				(int) (1000000 * location.getLongitude()),
				location.hasSpeed() ? (int) (10.0 * location.getSpeed()) : -1,
				location.hasBearing() ? (int) (10.0 * location.getBearing()) : -1,
				(int) (location.hasAccuracy() ? 10.0 * location.getAccuracy() : 10.0 * DEFAULT_ACCURACY_METERS),
				location.hasAltitude() ? (int) (10 * location.getAltitude()) : -1,
				KD.KD_LOCATION_PRECISION_FINE_YAN);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only AVAILABLE maps to the available code; temporary outages and any other status are
		// reported as unavailable.
		int kdStatus = KD.KD_LOCATION_STATUS_UNAVAILABLE_YAN;
		switch (status) {
		case LocationProvider.AVAILABLE:
			kdStatus = KD.KD_LOCATION_STATUS_AVAILABLE_YAN;
			break;
		}
		CoreApplication.sendEvent(handle, KD.KD_EVENT_LOCATION_STATUS_YAN, kdStatus);
	}

}
