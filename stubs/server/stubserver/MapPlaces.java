/*
 * Stand-in for the app's backend web service, map part: users' positions (position_save), the
 * users near a point (map_list) and logout (client_loginout). Also stands in for AMap's place
 * search: the places of the plain data file places.txt, searched by keyword within a city
 * (/place/search) and by distance from a point (/place/nearest), answered as JSON arrays.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapPlaces {
	/** The data file, relative to the project root (the working directory, as for Prosody). */
	private static final String PLACES = "stubs/server/stubserver/places.txt";
	/** How many places /place/nearest answers. */
	private static final int NEAREST = 10;

	private final StubServer server;
	/** user id -> last saved position: lng, lat, time */
	private final Map<String, String[]> positions = new HashMap<String, String[]>();
	/** name, province, city, district, address, latitude, longitude */
	private final List<String[]> places = new ArrayList<String[]>();

	MapPlaces(StubServer server) {
		this.server = server;
		try {
			for (String line : Files.readAllLines(Paths.get(PLACES), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					places.add(line.split("\t"));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + PLACES, e);
		}
		server.on("position_save", this::positionSave);
		server.on("map_list", this::mapList);
		server.on("client_loginout", (user, request) -> {
			server.logout(user);
			return StubServer.ok("退出成功");
		});
		// A user's last saved position as JSON {lng, lat, time}, "" when none.
		server.admin("position", request -> {
			User user = server.userByMobile(request.param("mobile"));
			String[] p = user == null ? null : positions.get(user.get("id"));
			if (p == null) {
				return "";
			}
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			all.put("lng", p[0]);
			all.put("lat", p[1]);
			all.put("time", p[2]);
			return Json.write(all);
		});
	}

	private Map<String, Object> positionSave(User user, Request request) {
		if (number(request.param("lng")) == null || number(request.param("lat")) == null) {
			return StubServer.fail(100, "坐标不正确");
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		positions.put(user.get("id"), new String[] { request.param("lng"), request.param("lat"), time });
		return StubServer.ok("保存成功");
	}

	/**
	 * Users of the keytype role ("1" owners, "2" MM) whose position is within distance km of the
	 * point, nearest first, without the asking user and anyone on either side's black list. spec is
	 * "1" for a user with a current order.
	 */
	private Map<String, Object> mapList(User viewer, Request request) {
		Double lng = number(request.param("lng"));
		Double lat = number(request.param("lat"));
		Double distance = number(request.param("distance"));
		if (lng == null || lat == null || distance == null) {
			return StubServer.fail(100, "坐标不正确");
		}
		String sex = "1".equals(request.param("keytype")) ? "男" : "女";
		final Map<Map<String, Object>, Double> away = new HashMap<Map<String, Object>, Double>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User other : server.usersByMobile.values()) {
			String[] p = positions.get(other.get("id"));
			if (other == viewer || p == null || !sex.equals(other.get("sex"))
					|| server.people.blocked(viewer, other)) {
				continue;
			}
			double km = km(lat, lng, Double.parseDouble(p[1]), Double.parseDouble(p[0]));
			if (km > distance) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", other.get("id"));
			row.put("latitude", p[1]);
			row.put("longtitude", p[0]);
			row.put("spec", server.orders.hasCurrentOrder(other) ? "1" : "0");
			row.put("age", other.get("age"));
			row.put("cartype", other.get("cartype"));
			row.put("avatar", other.get("avatar"));
			row.put("nickname", other.get("nickname"));
			away.put(row, km);
			rows.add(row);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(away.get(a), away.get(b));
			}
		});
		return StubServer.ok("获取成功", rows);
	}

	/** Answers /place/NAME: the JSON array text, or null for an unknown NAME. */
	String place(String name, Request request) {
		List<String[]> found = new ArrayList<String[]>();
		if ("search".equals(name)) {
			// keyword in the name or address; an empty city searches all cities
			String keyword = request.param("keyword") == null ? "" : request.param("keyword");
			String city = request.param("city") == null ? "" : request.param("city");
			int page = integer(request.param("page"));
			int size = integer(request.param("pagesize"));
			List<String[]> all = new ArrayList<String[]>();
			for (String[] place : places) {
				if (place[2].startsWith(city) && (place[0].contains(keyword) || place[4].contains(keyword))) {
					all.add(place);
				}
			}
			found = all.subList(Math.min(page * size, all.size()), Math.min(page * size + size, all.size()));
		} else if ("nearest".equals(name)) {
			final Double lat = number(request.param("lat"));
			final Double lng = number(request.param("lng"));
			if (lat == null || lng == null) {
				return null;
			}
			List<String[]> all = new ArrayList<String[]>(places);
			Collections.sort(all, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return Double.compare(km(lat, lng, Double.parseDouble(a[5]), Double.parseDouble(a[6])),
							km(lat, lng, Double.parseDouble(b[5]), Double.parseDouble(b[6])));
				}
			});
			found = all.subList(0, Math.min(NEAREST, all.size()));
		} else {
			return null;
		}
		List<Object> answer = new ArrayList<Object>();
		for (String[] place : found) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("name", place[0]);
			row.put("province", place[1]);
			row.put("city", place[2]);
			row.put("district", place[3]);
			row.put("address", place[4]);
			row.put("latitude", Double.valueOf(place[5]));
			row.put("longitude", Double.valueOf(place[6]));
			answer.add(row);
		}
		return Json.write(answer);
	}

	private static int integer(String text) {
		Double value = number(text);
		return value == null ? 0 : value.intValue();
	}

	private static Double number(String text) {
		try {
			return text == null ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
