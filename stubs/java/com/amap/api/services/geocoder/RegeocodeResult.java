// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeResult (never produced here).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private RegeocodeResult() {
	}
}
