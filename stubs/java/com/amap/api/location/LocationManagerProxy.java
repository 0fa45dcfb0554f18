// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy: fixes come from
// Android's GPS provider and get their address from the place-search replacement's nearest place.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceClient;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> registered = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	// Kept as state: fixes always come from the GPS provider here.
	public void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
	}

	// Registers on the GPS provider whatever provider name is given; each fix is handed on as an
	// AMapLocation (on the main thread) once its address has been looked up.
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lookUp(location, listener);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		registered.put(listener, forward);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward,
				Looper.getMainLooper());
	}

	// Nearest place on a background thread; a failed lookup leaves the address fields null.
	private void lookUp(final Location fix, final AMapLocationListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiItem place = null;
				try {
					// The address comes from a place search on a new thread per fix, not from
					// AMap's own reverse geocoding.
					ArrayList<PoiItem> places = PlaceClient.nearest(fix.getLatitude(), fix.getLongitude());
					if (!places.isEmpty()) {
						place = places.get(0);
					}
				} catch (Exception e) {
					place = null;
				}
				// District is the place's area name and street its snippet, not the geocoded
				// fields AMap's SDK fills.
				final AMapLocation location = place == null ? new AMapLocation(fix, null, null, null, null)
						: new AMapLocation(fix, place.getProvinceName(), place.getCityName(), place.getAdName(),
								place.getSnippet());
				main.post(new Runnable() {
					@Override
					public void run() {
						// Nothing is delivered after removeUpdates/destroy.
						if (registered.containsKey(listener)) {
							listener.onLocationChanged(location);
						}
					}
				});
			}
		}).start();
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = registered.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener forward : registered.values()) {
			locationManager.removeUpdates(forward);
		}
		registered.clear();
	}
}
