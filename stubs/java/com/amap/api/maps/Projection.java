// Stand-in for the AMap SDK's com.amap.api.maps.Projection (LatLng <-> screen pixels).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

// A plain linear projection around the camera target, the one AMap uses to draw.
public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		return map.toScreen(latLng);
	}

	public LatLng fromScreenLocation(Point point) {
		return map.fromScreen(point.x, point.y);
	}
}
