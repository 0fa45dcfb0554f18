// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem (one found place).
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String provinceName;
	private final String cityName;
	private final String adName;
	private final String snippet;
	private final LatLonPoint latLonPoint;

	/**
	 * Package-private and id-less here, while AMap's PoiItem has a public constructor taking a POI
	 * id.
	 */
	PoiItem(String title, String provinceName, String cityName, String adName, String snippet,
			LatLonPoint latLonPoint) {
		this.title = title;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.adName = adName;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
