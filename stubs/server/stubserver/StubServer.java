/*
 * Stand-in for the app's backend web service (index.php/webservice/index/...): a plain-Java HTTP
 * server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps its data in memory. It answers
 * the app's form posts with {"success", "msg", "error_code", "objects"} and has admin pages for
 * what a real backend does out of band (the SMS code sent to a number, a user's record).
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	static final String SERVICE_PATH = "/index.php/webservice/index/";
	/** Rows a page of a list: the sys_pagesize INIT sends. */
	static final int PAGE_SIZE = 10;

	/** One request of the web service; user is the token's user (null for an open request). */
	interface Endpoint {
		Map<String, Object> answer(User user, Request request);
	}

	/** An admin page (what an operator does out of band), answered as plain text. */
	interface AdminPage {
		String answer(Request request);
	}

	/** name -> endpoint; the names in open need no token. */
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final List<String> open = new ArrayList<String>();
	private final Map<String, AdminPage> adminPages = new HashMap<String, AdminPage>();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Random random = new Random();

	// In-memory data; every request runs under this object's lock (see handle).
	final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
	private final Map<String, User> usersByToken = new HashMap<String, User>();
	/** mobile -> last code sent by code_get */
	private final Map<String, String> codes = new HashMap<String, String>();
	private int lastUserId = 0;
	/** the web pages the app opens */
	Pages pages;
	/** other users' profiles, black lists, complaints */
	People people;
	/** system notices */
	Notices notices;
	/** positions, the map list, logout and the place search */
	MapPlaces mapPlaces;
	/** passengers' ride requests and their grabbing */
	Orders orders;
	/** uploads, certification forms, applications and feedback */
	Certification certification;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StubServer.this.handle(exchange);
			}
		});
		open.addAll(Arrays.asList("init", "code_get", "client_login"));
		endpoints.put("init", (user, request) -> init());
		endpoints.put("code_get", (user, request) -> codeGet(request));
		endpoints.put("client_login", (user, request) -> clientLogin(request));
		endpoints.put("device_save", this::deviceSave);
		endpoints.put("sex_save", this::sexSave);
		adminPages.put("code", request -> {
			String code = codes.get(request.param("mobile"));
			return code == null ? "" : code;
		});
		adminPages.put("user", request -> {
			User user = usersByMobile.get(request.param("mobile"));
			if (user == null) {
				return "";
			}
			Map<String, Object> all = new LinkedHashMap<String, Object>(user.fields);
			all.putAll(user.device);
			return Json.write(all);
		});
		pages = new Pages();
		people = new People(this);
		notices = new Notices(this);
		mapPlaces = new MapPlaces(this);
		orders = new Orders(this);
		certification = new Certification(this);
	}

	/** Adds a request of the web service that needs a known token. */
	void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** Adds an admin page. */
	void admin(String name, AdminPage page) {
		adminPages.put(name, page);
	}

	User userByMobile(String mobile) {
		return usersByMobile.get(mobile);
	}

	User userById(String id) {
		for (User user : usersByMobile.values()) {
			if (user.get("id").equals(id)) {
				return user;
			}
		}
		return null;
	}

	/** The user's token stops working. */
	void logout(User user) {
		usersByToken.remove(user.get("token"));
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) {
		try {
			StubServer server = new StubServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new RuntimeException("stub server cannot listen on port " + port, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StubServer server = start(port);
		System.out.println("stub server: http://127.0.0.1:" + server.getPort() + "/");
	}

	private String root() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	// ---------- HTTP ----------

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = Request.read(exchange);
			String path = request.path;
			if (path.startsWith("/files/")) {
				certification.serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			if (path.startsWith("/admin/")) {
				String text;
				int status = 200;
				synchronized (this) {
					text = admin(path.substring("/admin/".length()), request);
				}
				if (text == null) {
					status = 404;
					text = "not found";
				}
				send(exchange, status, "text/plain; charset=utf-8", text);
				return;
			}
			String html = pages.page(request);
			if (html != null) {
				send(exchange, 200, "text/html; charset=utf-8", html);
				return;
			}
			if (path.startsWith("/place/")) {
				String places = mapPlaces.place(path.substring("/place/".length()), request);
				send(exchange, places == null ? 404 : 200, "application/json; charset=utf-8",
						places == null ? "[]" : places);
				return;
			}
			String json;
			synchronized (this) {
				if (path.startsWith(SERVICE_PATH)) {
					json = Json.write(service(path.substring(SERVICE_PATH.length()), request));
				} else {
					json = Json.write(fail(404, "接口不存在"));
				}
			}
			send(exchange, 200, "application/json; charset=utf-8", json);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String text)
			throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ---------- answers ----------

	static Map<String, Object> ok(String msg, List<?> objects) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", Boolean.TRUE);
		answer.put("msg", msg);
		answer.put("error_code", 0);
		answer.put("objects", objects);
		return answer;
	}

	static Map<String, Object> ok(String msg) {
		return ok(msg, new ArrayList<Object>());
	}

	static Map<String, Object> fail(int errorCode, String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", Boolean.FALSE);
		answer.put("msg", msg);
		answer.put("error_code", errorCode);
		answer.put("objects", new ArrayList<Object>());
		return answer;
	}

	/** Plain-text admin pages; null = unknown page. */
	private String admin(String name, Request request) {
		AdminPage page = adminPages.get(name);
		return page == null ? null : page.answer(request);
	}

	private Map<String, Object> service(String name, Request request) {
		Endpoint endpoint = endpoints.get(name);
		if (endpoint == null) {
			return fail(404, "接口不存在");
		}
		User user = null;
		if (!open.contains(name)) {
			user = usersByToken.get(request.param("token"));
			if (user == null) {
				return fail(102, "登录失效");
			}
		}
		return endpoint.answer(user, request);
	}

	private Map<String, Object> init() {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("sys_web_service", root() + SERVICE_PATH.substring(1));
		info.put("sys_plugins", root() + "plugins/");
		info.put("sys_pagesize", PAGE_SIZE);
		info.put("sys_chat_ip", Prosody.HOST);
		info.put("sys_chat_port", String.valueOf(Prosody.PORT));
		info.put("w_alert", "温馨提示：请上传清晰的头像和本人视频，资料审核通过后即可预约顺风车。");
		info.put("m_alert", "温馨提示：请上传清晰的爱车合影和行驶证照片，资料审核通过后即可接单。");
		info.put("msg_invite", "顺路出行更方便，快来和我一起搭车吧！");
		List<Object> objects = new ArrayList<Object>();
		objects.add(info);
		return ok("初始化成功", objects);
	}

	/** There is no SMS: the code is printed and readable at /admin/code?mobile=. */
	private Map<String, Object> codeGet(Request request) {
		String mobile = request.param("username");
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return fail(100, "手机号不正确");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("stub server: code for " + mobile + " is " + code);
		return ok("验证码已发送");
	}

	/**
	 * logintype "1": password is the code last sent to the number; "2": password is the code of the
	 * user's last good login. A number's first good login makes a new user. Each login gets a new
	 * token (the old one stops working).
	 */
	private Map<String, Object> clientLogin(Request request) {
		String mobile = request.param("username");
		String code = request.param("password");
		User user = mobile == null ? null : usersByMobile.get(mobile);
		String expected;
		if ("2".equals(request.param("logintype"))) {
			expected = user == null ? null : user.lastGoodCode;
		} else {
			expected = mobile == null ? null : codes.get(mobile);
		}
		if (expected == null || !expected.equals(code)) {
			return fail(104, "验证码错误");
		}
		if (user == null) {
			lastUserId++;
			user = new User(String.valueOf(lastUserId), mobile);
			usersByMobile.put(mobile, user);
		}
		usersByToken.remove(user.get("token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		user.set("token", token);
		usersByToken.put(token, user);
		user.lastGoodCode = code;
		// The chat account (user id, login code) is kept in step with the login.
		Prosody.ensureStarted();
		Prosody.register(user.get("id"), code);
		List<Object> objects = new ArrayList<Object>();
		objects.add(user.fields);
		return ok("登录成功", objects);
	}

	private Map<String, Object> deviceSave(User user, Request request) {
		user.device.put("deviceid", request.param("deviceid"));
		user.device.put("devicetype", request.param("devicetype"));
		user.device.put("channelid", request.param("channelid"));
		return ok("保存成功");
	}

	private Map<String, Object> sexSave(User user, Request request) {
		String sex = request.param("sex");
		if (!"男".equals(sex) && !"女".equals(sex)) {
			return fail(100, "性别不正确");
		}
		user.set("sex", sex);
		return ok("保存成功");
	}
}
