// Part of the AMap search SDK stand-in (no SDK counterpart): asks the place-search replacement
// at system property ttdc.place_root for places. Blocking; callers run it off the main thread.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PlaceClient {
	// GET search?keyword=&city=&page=&pagesize= : places matching the keyword in the city.
	public static ArrayList<PoiItem> search(String keyword, String city, int page, int pageSize)
			throws IOException, JSONException {
		return get("search?keyword=" + encode(keyword) + "&city=" + encode(city) + "&page=" + page
				+ "&pagesize=" + pageSize);
	}

	// GET nearest?lat=&lng= : places nearest to the point, nearest first.
	public static ArrayList<PoiItem> nearest(double lat, double lng) throws IOException, JSONException {
		return get("nearest?lat=" + lat + "&lng=" + lng);
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static ArrayList<PoiItem> get(String path) throws IOException, JSONException {
		String root = System.getProperty("ttdc.place_root");
		if (root == null) {
			throw new IOException("system property ttdc.place_root is not set");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(body.toString("UTF-8"));
			ArrayList<PoiItem> items = new ArrayList<PoiItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject place = array.getJSONObject(i);
				items.add(new PoiItem(string(place, "name"), string(place, "province"), string(place, "city"),
						string(place, "district"), string(place, "address"),
						new LatLonPoint(place.getDouble("latitude"), place.getDouble("longitude"))));
			}
			return items;
		} finally {
			connection.disconnect();
		}
	}

	private static String string(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
