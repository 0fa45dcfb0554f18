// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (address -> points),
// answered by the place-search replacement (see PlaceClient).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceClient;

public class GeocodeSearch {
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	// Searches the address in the city on a background thread; the listener gets (result, 0), or
	// (null, 27) when the search fails, on the main thread.
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeocodeResult result;
				try {
					PlaceClient.search(query.locationName, query.city, 0, 10);
					// The found places are dropped, so the result holds no addresses, unlike AMap,
					// whose GeocodeResult lists the matched addresses.
					result = new GeocodeResult();
				} catch (Exception e) {
					result = null;
				}
				final GeocodeResult answer = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGeocodeSearched(answer, answer == null ? 27 : 0);
						}
					}
				});
			}
		}).start();
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
