// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiItemDetail (never produced here).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
	private PoiItemDetail() {
	}
}
