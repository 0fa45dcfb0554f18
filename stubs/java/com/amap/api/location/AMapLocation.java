// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (a fix with its address).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String province;
	private final String city;
	private final String district;
	private final String street;

	public AMapLocation(Location fix, String province, String city, String district, String street) {
		// The address is set only here, while AMap's class also has setters such as setCity.
		super(fix);
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
