// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (map control switches; the plain map has none).
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	/**
	 * Ignored here; AMap shows or hides its locate button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
