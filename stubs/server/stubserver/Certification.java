/*
 * Stand-in for the app's backend web service: certification. Uploaded files (kept in memory and
 * served back under /files/), the profile and album of the certification forms, the applications
 * an operator decides (admin page audit), and feedback.
 */
package stubserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

final class Certification {
	/** Longest side of the small copy of an uploaded picture. */
	private static final int SMALL_SIDE = 200;

	private final StubServer server;
	/** file name -> content, served at /files/name */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** user id -> album images in order, each {id, imgurl (small), imgurlbig} */
	private final Map<String, List<Map<String, Object>>> albums = new HashMap<String, List<Map<String, Object>>>();
	/** user id -> applications, oldest first, each {status, content, regdate, result} */
	private final Map<String, List<Map<String, Object>>> applications = new HashMap<String, List<Map<String, Object>>>();
	/** user id -> invite code */
	private final Map<String, String> invitecodes = new HashMap<String, String>();
	/** user id -> feedback texts */
	private final Map<String, List<String>> advice = new HashMap<String, List<String>>();
	private int lastFileId;
	private int lastImageId;

	Certification(StubServer server) {
		this.server = server;
		server.on("file_upload", this::fileUpload);
		server.on("client_save", (user, request) -> {
			user.set("nickname", request.param("nickname"));
			user.set("hobby", request.param("hobby"));
			return StubServer.ok("保存成功");
		});
		server.on("inviter_save", (user, request) -> {
			invitecodes.put(user.get("id"), request.param("invitecode"));
			return StubServer.ok("保存成功");
		});
		server.on("self_get", (user, request) -> StubServer.ok("获取成功", list(user.fields)));
		server.on("img_list", (user, request) -> StubServer.ok("获取成功",
				new ArrayList<Object>(album(request.param("keyid")))));
		server.on("img_remove", this::imgRemove);
		server.on("apply_save", this::applySave);
		server.on("apply_list", this::applyList);
		server.on("advice_add", (user, request) -> {
			list(advice, user.get("id")).add(request.param("content"));
			return StubServer.ok("提交成功");
		});
		server.admin("audit", this::audit);
		server.admin("certification", request -> {
			User user = server.userByMobile(request.param("mobile"));
			if (user == null) {
				return "";
			}
			String id = user.get("id");
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			all.put("invitecode", invitecodes.get(id));
			all.put("album", album(id));
			all.put("applications", list(applications, id));
			all.put("advice", list(advice, id));
			return Json.write(all);
		});
	}

	/**
	 * temp_file is kept and served back. keytype 7 (photo): item1 the small copy, item2 the
	 * original; the licence (orderby 1) gets the original in both. 9 (video): the file in both.
	 * 11: an album image of user keyid put at position orderby; item1 small, item2 original.
	 */
	private Map<String, Object> fileUpload(User user, Request request) {
		Request.Upload upload = request.files.get("temp_file");
		if (upload == null) {
			return StubServer.fail(100, "请选择文件");
		}
		String keytype = request.param("keytype");
		if (!"7".equals(keytype) && !"9".equals(keytype) && !"11".equals(keytype)) {
			return StubServer.fail(100, "文件类型不正确");
		}
		if ("11".equals(keytype) && server.userById(request.param("keyid")) == null) {
			return StubServer.fail(100, "用户不存在");
		}
		String original = store(upload.bytes, upload.filename);
		String small = original;
		if ("11".equals(keytype) || "7".equals(keytype) && !"1".equals(request.param("orderby"))) {
			small = store(small(upload.bytes), "small.jpg");
		}
		if ("11".equals(keytype)) {
			List<Map<String, Object>> album = album(request.param("keyid"));
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("id", String.valueOf(++lastImageId));
			image.put("imgurl", small);
			image.put("imgurlbig", original);
			int position = Math.min(Math.max(0, number(request.param("orderby"))), album.size());
			album.add(position, image);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("item1", small);
		result.put("item2", original);
		return StubServer.ok("上传成功", list(result));
	}

	private Map<String, Object> imgRemove(User user, Request request) {
		List<Map<String, Object>> album = album(user.get("id"));
		for (Map<String, Object> image : album) {
			if (image.get("id").equals(request.param("id"))) {
				album.remove(image);
				return StubServer.ok("删除成功");
			}
		}
		return StubServer.fail(100, "图片不存在");
	}

	/** keytype 1 owner, 2 passenger, 3 change of profile; a car value "0" keeps the old one. */
	private Map<String, Object> applySave(User user, Request request) {
		String keytype = request.param("keytype");
		String content = "1".equals(keytype) ? "提交车主认证申请"
				: "2".equals(keytype) ? "提交乘客认证申请" : "3".equals(keytype) ? "提交资料修改申请" : null;
		if (content == null) {
			return StubServer.fail(100, "申请类型不正确");
		}
		for (String key : new String[] { "age", "avatar", "avatarbig", "url", "cartype", "carnumber" }) {
			String value = request.param(key);
			if (value != null && !(key.startsWith("car") && "0".equals(value))) {
				user.set(key, value);
			}
		}
		user.set("apply", "1");
		Map<String, Object> application = new LinkedHashMap<String, Object>();
		application.put("status", "0");
		application.put("content", content);
		application.put("regdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		application.put("result", "等待审核");
		list(applications, user.get("id")).add(application);
		return StubServer.ok("提交成功");
	}

	/** The user's applications newest first, page (from 0) of StubServer.PAGE_SIZE rows. */
	private Map<String, Object> applyList(User user, Request request) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(list(applications, user.get("id")));
		Collections.reverse(all);
		int from = Math.max(0, number(request.param("page"))) * StubServer.PAGE_SIZE;
		List<Object> page = new ArrayList<Object>();
		for (int i = from; i < all.size() && i < from + StubServer.PAGE_SIZE; i++) {
			page.add(all.get(i));
		}
		return StubServer.ok("获取成功", page);
	}

	/**
	 * The operator decides the user's newest pending application: status 1 approves (level "1"
	 * for an owner, "2" for a passenger), 2 rejects with result as the reason.
	 */
	private String audit(Request request) {
		User user = server.userByMobile(request.param("mobile"));
		String status = request.param("status");
		if (user == null || !"1".equals(status) && !"2".equals(status)) {
			return "no such user or status";
		}
		List<Map<String, Object>> all = list(applications, user.get("id"));
		Map<String, Object> application = null;
		for (Map<String, Object> a : all) {
			if ("0".equals(a.get("status"))) {
				application = a;
			}
		}
		if (application == null) {
			return "no pending application";
		}
		String result = request.param("result");
		application.put("status", status);
		if ("1".equals(status)) {
			user.set("level", "男".equals(user.get("sex")) ? "1" : "2");
			application.put("result", result == null || result.isEmpty() ? "审核通过" : result);
		} else {
			application.put("result", result == null || result.isEmpty() ? "审核未通过" : result);
		}
		server.notices.add(user, null, "0", "1".equals(status) ? "您的认证已通过审核" : "您的认证未通过审核：" + application.get("result"));
		return Json.write(application);
	}

	/** Answers GET /files/name with the stored file. */
	void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes;
		synchronized (server) {
			bytes = files.get(name);
		}
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Keeps the file and answers its URL; the name keeps the upload's extension. */
	private String store(byte[] bytes, String filename) {
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		String name = (++lastFileId) + (dot < 0 ? "" : filename.substring(dot).toLowerCase());
		files.put(name, bytes);
		return "http://127.0.0.1:" + server.getPort() + "/files/" + name;
	}

	/** A JPEG copy at most SMALL_SIDE on its longest side; the bytes as they are if not a picture. */
	private static byte[] small(byte[] bytes) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null) {
				return bytes;
			}
			double scale = Math.min(1.0, SMALL_SIDE / (double) Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int) (image.getWidth() * scale));
			int h = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return bytes;
		}
	}

	private List<Map<String, Object>> album(String userId) {
		return list(albums, userId);
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}

	private static List<Object> list(Object single) {
		List<Object> list = new ArrayList<Object>();
		list.add(single);
		return list;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
