/*
 * Keeps a location listener running while the service lives and sends each fix's longitude and
 * latitude, with the logged-in user's token, through BasicNetWorker. The listener and the worker
 * are set up on the first plain start only, and later starts reuse them. START_STICKY makes the
 * system restart a killed service with a null intent, which takes the plain-start path again.
 */
package com.welvatro.ttdc.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicNetWorker;
import com.welvatro.ttdc.model.User;

/**
 * Keeps saving the logged-in user's position on the server. Started without an action it takes a
 * fix every 20 s or 15 m; started with action SERVICE_STOP it stops itself.
 */
public class LocationService extends Service implements AMapLocationListener {
	public static final String ACTION_STOP = "com.welvatro.ttdc.SERVICE_STOP";

	private LocationManagerProxy locationManager;
	private BasicNetWorker netWorker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, counts as a plain start.
		if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (locationManager == null) {
			netWorker = new BasicNetWorker(this);
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData("lbs", 20000, 15, this);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removing the updates before destroy stops further callbacks into the dead service. The
		// null check covers a service stopped before any plain start.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The user is looked up on every fix, so a login or logout while the service runs takes
		// effect at the next fix.
		User user = BasicApplication.getInstance().getUser();
		// Nobody logged in: there is no token to save the position under.
		if (location == null || user == null) {
			return;
		}
		// Both coordinates go as decimal strings, longitude first, for example "116.397" then
		// "39.908".
		netWorker.sendLongLatitude(user.getToken(),
				String.valueOf(location.getLongitude()),
				String.valueOf(location.getLatitude()));
	}

	/**
	 * Fixes are handled only through the AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {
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
