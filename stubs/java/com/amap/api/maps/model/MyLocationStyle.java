// Stand-in for the AMap SDK's com.amap.api.maps.model.MyLocationStyle (how the own position is drawn).
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor myLocationIcon;
	private float strokeWidth;
	private int strokeColor;
	private int radiusFillColor;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.myLocationIcon = icon;
		return this;
	}

	/**
	 * Only the icon is drawn; AMap also draws the accuracy circle with these.
	 */
	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return myLocationIcon;
	}
}
