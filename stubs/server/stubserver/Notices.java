/*
 * Stand-in for the app's backend web service: each user's system notices (notice_list,
 * notice_saveoperate), written through add() by the other parts of the server (a certification
 * decided, an order grabbed); in memory.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notices {

	/** The only notice type the server writes: "1", system notices. */
	private static final String SYSTEM = "1";

	/** One notice to one user. */
	private static final class Notice {
		String id, toId, fromId, keyid, content, regdate;
		boolean read;
	}

	private final StubServer server;
	/** all notices, oldest first */
	private final List<Notice> notices = new ArrayList<Notice>();
	private int lastId = 0;

	Notices(StubServer server) {
		this.server = server;
		server.on("notice_list", this::noticeList);
		server.on("notice_saveoperate", this::noticeSaveoperate);
	}

	/**
	 * Writes an unread system notice to the user `to`: from is the user it is about (null: the
	 * service itself), keyid the id of the order or application it is about.
	 */
	void add(User to, User from, String keyid, String content) {
		Notice notice = new Notice();
		notice.id = String.valueOf(++lastId);
		notice.toId = to.get("id");
		notice.fromId = from == null ? "0" : from.get("id");
		notice.keyid = keyid;
		notice.content = content;
		notice.regdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		notices.add(notice);
	}

	/** The user's own notices of the noticetype, newest first, paged. */
	private Map<String, Object> noticeList(User user, Request request) {
		List<Object> rows = new ArrayList<Object>();
		if (SYSTEM.equals(request.param("noticetype"))) {
			for (int i = notices.size() - 1; i >= 0; i--) {
				Notice notice = notices.get(i);
				if (notice.toId.equals(user.get("id"))) {
					rows.add(row(notice));
				}
			}
		}
		return StubServer.ok("获取成功", People.page(rows, request.param("page")));
	}

	private Map<String, Object> row(Notice notice) {
		User from = server.userById(notice.fromId);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", notice.id);
		row.put("avatar", from == null ? "" : from.get("avatar"));
		row.put("from_id", notice.fromId);
		row.put("nickname", from == null ? "系统通知" : from.get("nickname"));
		row.put("content", notice.content);
		row.put("regdate", notice.regdate);
		row.put("keyid", notice.keyid);
		row.put("keytype", SYSTEM);
		row.put("looktype", notice.read ? "2" : "1");
		row.put("wcount", "0");
		return row;
	}

	/**
	 * operatetype "1" marks notice id read, "2" marks all read, "3" deletes notice id, "4" deletes
	 * all; only the user's own notices.
	 */
	private Map<String, Object> noticeSaveoperate(User user, Request request) {
		String operatetype = request.param("operatetype");
		String id = request.param("id");
		boolean one = "1".equals(operatetype) || "3".equals(operatetype);
		if (!one && !"2".equals(operatetype) && !"4".equals(operatetype)) {
			return StubServer.fail(100, "操作类型不正确");
		}
		int done = 0;
		for (Iterator<Notice> it = notices.iterator(); it.hasNext();) {
			Notice notice = it.next();
			if (notice.toId.equals(user.get("id")) && (!one || notice.id.equals(id))) {
				if ("1".equals(operatetype) || "2".equals(operatetype)) {
					notice.read = true;
				} else {
					it.remove();
				}
				done++;
			}
		}
		if (one && done == 0) {
			return StubServer.fail(100, "通知不存在");
		}
		return StubServer.ok("操作成功");
	}
}
