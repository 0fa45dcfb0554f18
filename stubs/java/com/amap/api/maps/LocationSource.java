// Stand-in for the AMap SDK's com.amap.api.maps.LocationSource (who supplies the map's own position).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
