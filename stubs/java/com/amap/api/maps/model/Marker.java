// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (a point shown on the map).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private LatLng position;
	/**
	 * Title, snippet and icon are fixed at creation here, while AMap's Marker can change them
	 * later.
	 */
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	// Made by AMap.addMarkers.
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.markerChanged(this);
	}

	public void remove() {
		map.markerRemoved(this);
	}
}
