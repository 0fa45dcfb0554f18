/*
 * Stand-in for the app's backend web service: passengers' ride requests (orders) and their grabbing
 * by car owners (blog_add, blog_list, blog_get, my_blog_list, driver_blog_list, blog_remove), in
 * memory.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Orders {

	/** How far (km) from the owner's point blog_list looks for requests. */
	private static final double NEAR_KM = 50;
	/** The other party's profile keys an order row of my_blog_list / driver_blog_list carries. */
	private static final String[] PROFILE = { "nickname", "avatar", "mobile", "cartype", "carnumber",
			"age", "hobby" };

	/** One ride request of a passenger; driver is the owner who grabbed it (null until then). */
	private static final class Order {
		String id, from, to, lng, lat, date;
		long when;
		User mm, driver;
	}

	private final StubServer server;
	/** all orders, oldest first */
	private final List<Order> orders = new ArrayList<Order>();
	private int lastId = 0;

	Orders(StubServer server) {
		this.server = server;
		server.on("blog_add", this::blogAdd);
		server.on("blog_list", this::blogList);
		server.on("blog_get", this::blogGet);
		server.on("my_blog_list", (user, request) -> list(user, request, false));
		server.on("driver_blog_list", (user, request) -> list(user, request, true));
		server.on("blog_remove", this::blogRemove);
	}

	/** Whether the user has an order (as passenger or as its owner) whose time is still ahead. */
	boolean hasCurrentOrder(User user) {
		for (Order order : orders) {
			if ((order.mm == user || order.driver == user) && order.when > System.currentTimeMillis()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A passenger's request. The app sends the time unpadded (2026-3-7 09:30:5); it is kept as
	 * yyyy-MM-dd HH:mm:ss. Answers the new order's id.
	 */
	private Map<String, Object> blogAdd(User user, Request request) {
		if (!"2".equals(user.get("level"))) {
			return StubServer.fail(100, "认证通过的乘客才能预约");
		}
		if (number(request.param("lng")) == null || number(request.param("lat")) == null) {
			return StubServer.fail(100, "坐标不正确");
		}
		Order order = new Order();
		try {
			order.when = new SimpleDateFormat("yyyy-M-d H:m:s").parse(request.param("odderdate"))
					.getTime();
		} catch (ParseException | NullPointerException e) {
			return StubServer.fail(100, "出发时间不正确");
		}
		order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.when);
		order.id = String.valueOf(++lastId);
		order.mm = user;
		order.from = request.param("startlocation");
		order.to = request.param("endlocation");
		order.lng = request.param("lng");
		order.lat = request.param("lat");
		orders.add(order);
		List<Object> objects = new ArrayList<Object>();
		objects.add(order.id);
		return StubServer.ok("预约成功", objects);
	}

	/**
	 * Requests nobody has grabbed yet, still ahead and within NEAR_KM of the point, nearest first,
	 * with the passenger's profile; paged.
	 */
	private Map<String, Object> blogList(User user, Request request) {
		final Double lng = number(request.param("lng"));
		final Double lat = number(request.param("lat"));
		if (lng == null || lat == null) {
			return StubServer.fail(100, "坐标不正确");
		}
		List<Order> near = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.driver == null && order.when > System.currentTimeMillis() && MapPlaces.km(lat, lng,
					Double.parseDouble(order.lat), Double.parseDouble(order.lng)) <= NEAR_KM) {
				near.add(order);
			}
		}
		Collections.sort(near, new Comparator<Order>() {
			@Override
			public int compare(Order a, Order b) {
				return Double.compare(MapPlaces.km(lat, lng, Double.parseDouble(a.lat), Double.parseDouble(a.lng)),
						MapPlaces.km(lat, lng, Double.parseDouble(b.lat), Double.parseDouble(b.lng)));
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Order order : near) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", order.id);
			row.put("avatar", order.mm.get("avatar"));
			row.put("nickname", order.mm.get("nickname"));
			row.put("age", order.mm.get("age"));
			row.put("longtitude", order.lng);
			row.put("latitude", order.lat);
			row.put("odderdate", order.date);
			row.put("startlocation", order.from);
			row.put("endlocation", order.to);
			row.put("picked", "0");
			rows.add(row);
		}
		return StubServer.ok("获取成功", People.page(rows, request.param("page")));
	}

	/** An owner grabs a request: the first one wins; the passenger gets a notice. */
	private Map<String, Object> blogGet(User user, Request request) {
		if (!"1".equals(user.get("level"))) {
			return StubServer.fail(100, "认证通过的车主才能抢单");
		}
		Order order = find(request.param("id"));
		if (order == null) {
			return StubServer.fail(100, "订单不存在");
		}
		if (order.driver != null) {
			return StubServer.fail(100, "订单已被抢");
		}
		order.driver = user;
		server.notices.add(order.mm, user, order.id, "车主" + user.get("nickname") + "已接受您的预约");
		return StubServer.ok("抢单成功");
	}

	/**
	 * The user's orders as passenger (my_blog_list) or as the owner who grabbed them
	 * (driver_blog_list), with the other party's profile. keytype "1": time still ahead, soonest
	 * first, status "0"; "2" (history): time passed, newest first, status "1" expired (never
	 * grabbed) or "2" done. driver_id is "0" until grabbed and left out of driver_blog_list.
	 */
	private Map<String, Object> list(User user, Request request, boolean asDriver) {
		final boolean history = "2".equals(request.param("keytype"));
		List<Order> mine = new ArrayList<Order>();
		for (Order order : orders) {
			if ((asDriver ? order.driver : order.mm) == user
					&& history == order.when <= System.currentTimeMillis()) {
				mine.add(order);
			}
		}
		Collections.sort(mine, new Comparator<Order>() {
			@Override
			public int compare(Order a, Order b) {
				return history ? Long.compare(b.when, a.when) : Long.compare(a.when, b.when);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Order order : mine) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", order.id);
			if (!asDriver) {
				row.put("driver_id", order.driver == null ? "0" : order.driver.get("id"));
			}
			row.put("mm_id", order.mm.get("id"));
			row.put("from", order.from);
			row.put("to", order.to);
			row.put("odderdate", order.date);
			row.put("status", !history ? "0" : order.driver == null ? "1" : "2");
			User other = asDriver ? order.mm : order.driver;
			for (String key : PROFILE) {
				row.put(key, other == null ? "" : other.get(key));
			}
			rows.add(row);
		}
		return StubServer.ok("获取成功", People.page(rows, request.param("page")));
	}

	/** A passenger cancels her own order that nobody has grabbed. */
	private Map<String, Object> blogRemove(User user, Request request) {
		Order order = find(request.param("id"));
		if (order == null || order.mm != user) {
			return StubServer.fail(100, "订单不存在");
		}
		if (order.driver != null) {
			return StubServer.fail(100, "订单已被抢，不能取消");
		}
		orders.remove(order);
		return StubServer.ok("取消成功");
	}

	private Order find(String id) {
		for (Order order : orders) {
			if (order.id.equals(id)) {
				return order;
			}
		}
		return null;
	}

	private static Double number(String text) {
		try {
			return text == null ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
