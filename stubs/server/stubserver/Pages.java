/*
 * Stand-in for the app's backend web service: the web pages the app opens in its WebViews and
 * hands out as a link, as plain HTML (about us and the terms at sys_web_service + "aboutus" and
 * "protocal", the share page plugins/share/webview.php?id= and the share link
 * plugins/share/sdk.php?id=).
 */
package stubserver;

final class Pages {
	/** The page at the request's path, or null when the path is none of these pages. */
	String page(Request request) {
		// The app builds the share link as sys_plugins + "/share/...", so "//" is read as "/",
		// as a web server does.
		String path = request.path.replaceAll("/{2,}", "/");
		if (path.equals(StubServer.SERVICE_PATH + "aboutus")) {
			return html("关于我们", "<p>特特搭车是美女专属的免费搭车平台：车主顺路捎上乘客，乘客免费搭车。</p>"
					+ "<p>车主和乘客都需通过资料审核后才能发布和接受订单。</p>");
		}
		if (path.equals(StubServer.SERVICE_PATH + "protocal")) {
			return html("服务条款", "<p>1. 用户须使用本人手机号注册，并如实填写资料。</p>"
					+ "<p>2. 车主须上传本人与爱车的合影和行驶证，乘客须上传本人头像和视频，审核通过后方可使用。</p>"
					+ "<p>3. 搭车免费，车主不得向乘客收取任何费用。</p>"
					+ "<p>4. 用户可将骚扰自己的用户拉入黑名单或投诉，平台核实后予以处理。</p>");
		}
		if (path.equals("/plugins/share/webview.php")) {
			String id = escape(request.param("id"));
			return html("分享", "<p>顺路出行更方便，快来和我一起搭车吧！</p>"
					+ "<p>把下面的链接发给好友：</p>"
					+ "<p><a href=\"sdk.php?id=" + id + "\">特特搭车</a></p>");
		}
		if (path.equals("/plugins/share/sdk.php")) {
			return html("美女专属免费搭车平台—特特搭车",
					"<p>顺路出行更方便，快来和我一起搭车吧！</p><p>在应用商店搜索“特特搭车”即可下载。</p>");
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head>\n<body><h1>" + title + "</h1>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
