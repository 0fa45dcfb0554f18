/*
 * Stand-in for the app's backend web service: other users' public profiles (client_get), each
 * user's black list (black_save, black_list) and complaints about users (report_save), in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class People {

	private final StubServer server;
	/** user id -> ids of the users on that user's black list, oldest first */
	private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
	/** complaints in the order they came: reporter id, reported id, content */
	private final List<String[]> reports = new ArrayList<String[]>();

	People(StubServer server) {
		this.server = server;
		server.on("client_get", this::clientGet);
		server.on("black_save", this::blackSave);
		server.on("black_list", this::blackList);
		server.on("report_save", this::reportSave);
		// The complaints made about a user, one "reporter mobile: content" a line.
		server.admin("report", request -> {
			User user = server.userByMobile(request.param("mobile"));
			StringBuilder text = new StringBuilder();
			for (String[] report : reports) {
				if (user != null && report[1].equals(user.get("id"))) {
					text.append(server.userById(report[0]).get("mobile")).append(": ").append(report[2])
							.append('\n');
				}
			}
			return text.toString();
		});
	}

	/** Whether either user has the other on the black list. */
	boolean blocked(User a, User b) {
		return list(a).contains(b.get("id")) || list(b).contains(a.get("id"));
	}

	private List<String> list(User user) {
		List<String> list = blackLists.get(user.get("id"));
		if (list == null) {
			list = new ArrayList<String>();
			blackLists.put(user.get("id"), list);
		}
		return list;
	}

	private static String role(User user) {
		return "男".equals(user.get("sex")) ? "1" : "女".equals(user.get("sex")) ? "2" : "";
	}

	/** A user's public profile; reported is "1" once the asking user has complained about them. */
	private Map<String, Object> clientGet(User viewer, Request request) {
		User other = server.userById(request.param("id"));
		if (other == null) {
			return StubServer.fail(100, "用户不存在");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "id", "nickname", "avatar", "mobile", "cartype",
				"carnumber", "age", "hobby" }) {
			info.put(key, other.get(key));
		}
		String reported = "0";
		for (String[] report : reports) {
			if (report[0].equals(viewer.get("id")) && report[1].equals(other.get("id"))) {
				reported = "1";
			}
		}
		info.put("reported", reported);
		info.put("url", other.get("url"));
		List<Object> objects = new ArrayList<Object>();
		objects.add(info);
		return StubServer.ok("获取成功", objects);
	}

	/** operatetype "1" puts the user id on the black list, "2" takes it off. */
	private Map<String, Object> blackSave(User user, Request request) {
		String id = request.param("id");
		String operatetype = request.param("operatetype");
		List<String> list = list(user);
		if ("1".equals(operatetype)) {
			if (server.userById(id) == null) {
				return StubServer.fail(100, "用户不存在");
			}
			if (!list.contains(id)) {
				list.add(id);
			}
			return StubServer.ok("已加入黑名单");
		}
		if ("2".equals(operatetype)) {
			list.remove(id);
			return StubServer.ok("已移出黑名单");
		}
		return StubServer.fail(100, "操作类型不正确");
	}

	/** The black-listed users of the keytype role ("1" owners, "2" MM), newest first, paged. */
	private Map<String, Object> blackList(User user, Request request) {
		String keytype = request.param("keytype");
		List<Object> rows = new ArrayList<Object>();
		List<String> list = list(user);
		for (int i = list.size() - 1; i >= 0; i--) {
			User other = server.userById(list.get(i));
			if (role(other).equals(keytype)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("black_id", other.get("id"));
				row.put("avatar", other.get("avatar"));
				row.put("nickname", other.get("nickname"));
				row.put("cartype", other.get("cartype"));
				row.put("age", other.get("age"));
				rows.add(row);
			}
		}
		return StubServer.ok("获取成功", page(rows, request.param("page")));
	}

	/** The rows of page (from 0) of the list. */
	static List<Object> page(List<Object> rows, String page) {
		int from = Integer.parseInt(page == null ? "0" : page) * StubServer.PAGE_SIZE;
		return new ArrayList<Object>(rows.subList(Math.min(from, rows.size()),
				Math.min(from + StubServer.PAGE_SIZE, rows.size())));
	}

	private Map<String, Object> reportSave(User user, Request request) {
		String id = request.param("id");
		String content = request.param("content");
		if (server.userById(id) == null) {
			return StubServer.fail(100, "用户不存在");
		}
		if (content == null || content.isEmpty()) {
			return StubServer.fail(100, "请选择投诉内容");
		}
		reports.add(new String[] { user.get("id"), id, content });
		return StubServer.ok("投诉成功");
	}
}
