/*
 * Tracks the device position through LocationManager. connectLocationService seeds location with
 * the newest last-known fix among the enabled providers and registers this object for updates from
 * each of them. onLocationChanged then overwrites that value with each fix that arrives, until
 * disconnectLocationServie unregisters. Call connect before reading getLocation and disconnect to
 * stop updates.
 */
package com.fenrelor.bucket.utilities;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/* The device's current location: the last known fix when connecting, then the updates of the enabled
 * providers until disconnected. getLocation() is null while no fix is known. */
public class BucketLocationService implements LocationListener {

	private LocationManager locationManager;
	private Location location;

	public BucketLocationService(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connectLocationService() {
		// getProviders(true) returns only providers enabled at connect time; one enabled later is
		// not registered, since onProviderEnabled does nothing.
		for (String provider : locationManager.getProviders(true)) {
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the larger getTime(); e.g. a GPS fix at 1000 and a network fix at
			// 1500 leave the network fix.
			if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
				location = lastKnown;
			}
			// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
			// produces.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	public void disconnectLocationServie() {
		locationManager.removeUpdates(this);
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// The latest arrival wins, whatever its provider or accuracy.
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
