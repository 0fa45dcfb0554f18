// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (the answer of a geocode search).
package com.amap.api.services.geocoder;

public class GeocodeResult {

	GeocodeResult() {
	}
}
