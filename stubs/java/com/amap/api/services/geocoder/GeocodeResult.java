// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (the found places' points).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class GeocodeResult {
	private final GeocodeQuery query;
	private final ArrayList<LatLonPoint> points;

	GeocodeResult(GeocodeQuery query, ArrayList<LatLonPoint> points) {
		this.query = query;
		this.points = points;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public ArrayList<LatLonPoint> getPoints() {
		return points;
	}
}
