/*
 * Exercises the main screen for approved users. This covers the map fragment and side menu, chat
 * and push notices, the map markers of nearby users for each role, the logged-in-elsewhere dialog,
 * and the background location service. Each test first builds its users directly through the
 * server API with user(), which logs in, sets role and profile, uploads an avatar, applies, gets
 * approved and optionally saves a position. One user is then logged in through the app, and
 * mainScreen opens the screen that the login starts. GPS fixes are simulated with fix, taps reach
 * markers at their projected screen point, and incoming chat arrives over a second Smack XMPP
 * connection logged in as another user.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.dialogText;
import static com.welvatro.ttdc.TestApp.get;
import static com.welvatro.ttdc.TestApp.idle;
import static com.welvatro.ttdc.TestApp.logIn;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.png;
import static com.welvatro.ttdc.TestApp.post;
import static com.welvatro.ttdc.TestApp.started;
import static com.welvatro.ttdc.TestApp.text;
import static com.welvatro.ttdc.TestApp.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.baidu.android.pushservice.PushManager;
import com.amap.api.maps.model.Marker;
import com.welvatro.ttdc.activity.BlackListActivity;
import com.welvatro.ttdc.activity.EditProfileActivity;
import com.welvatro.ttdc.activity.LoginActivity;
import com.welvatro.ttdc.activity.LookUserInofActivity;
import com.welvatro.ttdc.activity.MyorderActivity;
import com.welvatro.ttdc.activity.NearbyOrderActivity;
import com.welvatro.ttdc.activity.NoticeActivity;
import com.welvatro.ttdc.activity.OwnerActivity;
import com.welvatro.ttdc.activity.PublishOrderActivity;
import com.welvatro.ttdc.activity.SetActivity;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.fragment.MapFragment;
import com.welvatro.ttdc.service.LocationService;
import com.welvatro.ttdc.view.MySlidingPaneLayout;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomSharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** where the owner stands (by 西湖断桥, 杭州) and the passenger (by 人民广场, 上海) */
	private static final double LAT = 30.2585, LNG = 120.1511, SH_LAT = 31.2324, SH_LNG = 121.4754;

	@After
	public void settle() throws Exception {
		TestApp.settle();
	}

	@Test
	public void mainScreenSideMenuBackAndChatNotice() throws Exception {
		// Side 30 gives a 30-pixel avatar that awaitImageWidth can recognise later. A lat of 0
		// means no position is saved.
		String[] me = user("男", "老王", 30, 0, 0);
		String[] mm = user("女", "小美", 30, 0, 0);
		LoginActivity login = logIn(me[0]);
		ActivityController<SidarActivity> main = mainScreen(login);
		SidarActivity sidar = main.get();
		String token = BasicApplication.getInstance().getUser().getToken();
		// The map fragment is looked up by the tag equal to its class name.
		assertTrue(sidar.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName()).isVisible());
		assertEquals("特特搭车", text(sidar, R.id.text_title));
		assertEquals("查看附近谁要搭车", text(sidar, R.id.map_bottom_butt));
		View menuDot = sidar.findViewById(R.id.user_center_line_mynews).findViewById(R.id.notice_num);
		// The side menu's notice dot stays hidden until a notice arrives.
		assertEquals(View.GONE, menuDot.getVisibility());

		// The title's user button opens the side menu: nickname and avatar from the server.
		MySlidingPaneLayout pane = (MySlidingPaneLayout) sidar.findViewById(R.id.drawer_layout);
		assertFalse(pane.isOpen());
		sidar.findViewById(R.id.map_title_user).performClick();
		// Without running the slide animation's frames, the pane would not yet report open.
		frames(sidar);
		assertTrue(pane.isOpen());
		assertEquals("老王", text(sidar, R.id.user_center_nickname));
		awaitImageWidth((ImageView) sidar.findViewById(R.id.user_center_avatar), 30);

		// An incoming voice message: the notification, then the dot on the next resume.
		chatMessage(mm, me, "3");
		// Pack type "3" is shown in the notification as the sender's nickname followed by [语音]
		// (voice).
		assertEquals("小美：[语音]", notificationText());
		// A new avatar on the server: SELF_GET on resume loads it.
		JSONObject photo = avatar(token, 50);
		// keytype "3" with only the avatar fields replaces the avatar. Side 50 tells the new image
		// apart from the old 30-pixel one.
		post("apply_save", "token", token, "keytype", "3", "avatar", photo.getString("item1"), "avatarbig",
				photo.getString("item2"));
		// Pausing and resuming makes the screen fetch the user again. Both the 50-pixel avatar and
		// the dot, which is lit by the earlier chat message, appear only after this.
		main.pause().resume();
		awaitImageWidth((ImageView) sidar.findViewById(R.id.user_center_avatar), 50);
		assertEquals(View.VISIBLE, menuDot.getVisibility());
		assertEquals(View.VISIBLE, MapFragment.notcieRed.getVisibility());

		// Each row opens its screen.
		Object[][] rows = { { R.id.user_center_avatar, EditProfileActivity.class, null, null },
				{ R.id.user_center_line_myinfo, EditProfileActivity.class, null, null },
				{ R.id.user_center_line_myorder, MyorderActivity.class, "ORDERID", "15" },
				{ R.id.user_center_line_mynews, NoticeActivity.class, null, null },
				{ R.id.user_center_line_blackList, BlackListActivity.class, null, null },
				{ R.id.user_center_line_setting, SetActivity.class, null, null },
				{ R.id.user_center_line_rcertification, OwnerActivity.class, "JUDGEAUDITSTATE", "2" } };
		// Each row is {view id, expected screen, extra key or null, expected extra value}. The
		// loop clicks each view and compares it with the start it records.
		for (Object[] row : rows) {
			sidar.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(sidar).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[2] != null)
				assertEquals(row[3], next.getStringExtra((String) row[2]));
		}
		// After visiting the rows, the dot is hidden again.
		assertEquals(View.GONE, menuDot.getVisibility());
		// A push message, as the push service hands it to the app, lights the dot again.
		sidar.sendBroadcast(new Intent(PushManager.ACTION_RECEIVE).setPackage(sidar.getPackageName())
				.putExtra("method", "message"));
		// Idling the main looper delivers the broadcast to the app's receiver.
		idle();
		assertEquals(View.VISIBLE, menuDot.getVisibility());

		// Back: the first press only warns, the second closes every screen.
		sidar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		// The first back press only shows the toast.
		assertFalse(sidar.isFinishing());
		sidar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press finishes the main screen and also the login screen beneath it.
		assertTrue(sidar.isFinishing() && login.isFinishing());
	}

	@Test
	public void ownerMapShowsNearbyPassengers() throws Exception {
		// Only this passenger posts an order, so she is the one expected to open a profile.
		String[] withOrder = user("女", "小红", 30, LAT + 0.004, LNG - 0.004);
		post("blog_add", "token", withOrder[3], "startlocation", "天安门广场", "lng", "116.39", "lat", "39.90",
				"endlocation", "北京南站", "odderdate", "2099-1-1 9:0:0");
		String[] plain = user("女", "小兰", 30, LAT - 0.004, LNG + 0.004);
		user("女", "远方", 30, LAT + 0.1, LNG); // about 11 km away
		user("男", "车主", 30, LAT, LNG + 0.002); // not of the role shown
		// This user blacklists the logged-in owner (operatetype "1"). She, the far user and the
		// other owner should all be missing from the map.
		String[] blocking = user("女", "拉黑", 30, LAT, LNG - 0.002);
		String[] me = user("男", "老李", 30, 0, 0);
		post("black_save", "token", blocking[3], "id", me[1], "operatetype", "1");
		SidarActivity sidar = mainScreen(logIn(me[0])).get();

		fix(LAT, LNG);
		MapView map = (MapView) sidar.findViewById(R.id.mapView);
		// Two markers remain: the passenger with the order and the plain one.
		await(() -> map.getMap().getMapScreenMarkers().size() == 2);
		JSONObject saved = new JSONObject(get("admin/position?mobile=" + me[0]));
		assertEquals(LAT, saved.getDouble("lat"), 1e-9);
		assertEquals(LNG, saved.getDouble("lng"), 1e-9);
		// The fix is reverse-geocoded, and the city and full address are saved in preferences.
		assertEquals("杭州市", XtomSharedPreferencesUtil.get(sidar, "city"));
		assertEquals("浙江省 杭州市 西湖区 北山街", XtomSharedPreferencesUtil.get(sidar, "descrip"));
		// Markers are told apart by latitude, one north of the fix and one south of it.
		Marker pink = marker(map, LAT + 0.004), red = marker(map, LAT - 0.004);
		// The passenger with an order gets the pink icon, and the one without gets the red icon.
		assertEquals(R.drawable.map_mm_nomal_pink, shadowOf(pink.getIcon().getBitmap()).getCreatedFromResId());
		assertEquals(R.drawable.map_mm_nomal_red, shadowOf(red.getIcon().getBitmap()).getCreatedFromResId());

		// An owner gets every info window; only a passenger with an order opens her profile.
		tap(map, red);
		assertEquals("小兰", text(sidar, R.id.map_tb_nick_name));
		// For a passenger, the second info line shows the age that user() applied with, "23".
		assertEquals("23", text(sidar, R.id.map_tb_other));
		map.findViewById(R.id.map_tb_avatar).performClick();
		// The avatar of a passenger without an order starts nothing.
		assertNull(shadowOf(sidar).getNextStartedActivity());
		tap(map, pink);
		assertEquals("小红", text(sidar, R.id.map_tb_nick_name));
		awaitImageWidth((ImageView) map.findViewById(R.id.map_tb_avatar), 30);
		map.findViewById(R.id.map_tb_avatar).performClick();
		Intent profile = shadowOf(sidar).getNextStartedActivity();
		assertEquals(LookUserInofActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(withOrder[1], profile.getStringExtra("USERINFOID"));
		// The profile extras are joined with "|". A passenger profile is type "2" with two labels
		// and an empty third one.
		assertEquals("MM信息|2|年龄|兴趣爱好|", profile.getStringExtra("TITLENAME") + "|" + profile.getStringExtra("TYPE")
				+ "|" + profile.getStringExtra("FIRSTSTR") + "|" + profile.getStringExtra("SECONDSTR") + "|"
				+ profile.getStringExtra("THIRDSTR"));

		sidar.findViewById(R.id.map_bottom_butt).performClick();
		assertEquals(NearbyOrderActivity.class.getName(), shadowOf(sidar).getNextStartedActivity().getComponent()
				.getClassName());
		sidar.findViewById(R.id.map_title_alarm).performClick();
		assertEquals(NoticeActivity.class.getName(), shadowOf(sidar).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void passengerMapOpensOnlyOwnersWithAnOrder() throws Exception {
		String[] owner = user("男", "张师傅", 30, SH_LAT + 0.004, SH_LNG);
		String[] rider = user("女", "乘客", 30, 0, 0);
		// The rider posts an order, and the owner's blog_get on it gives that owner an order, so
		// only he should open a profile.
		String order = post("blog_add", "token", rider[3], "startlocation", "天安门广场", "lng", "116.39", "lat",
				"39.90", "endlocation", "北京南站", "odderdate", "2099-1-1 9:0:0").getJSONArray("objects").getString(0);
		post("blog_get", "token", owner[3], "id", order);
		user("男", "李师傅", 30, SH_LAT - 0.004, SH_LNG);
		String[] me = user("女", "小芳", 30, 0, 0);
		SidarActivity sidar = mainScreen(logIn(me[0])).get();
		// For a passenger, the bottom button reads 我要搭车 instead of the owner's nearby-list text.
		assertEquals("我要搭车", text(sidar, R.id.map_bottom_butt));

		fix(SH_LAT, SH_LNG);
		MapView map = (MapView) sidar.findViewById(R.id.mapView);
		await(() -> map.getMap().getMapScreenMarkers().size() == 2);
		Marker blue = marker(map, SH_LAT + 0.004), green = marker(map, SH_LAT - 0.004);
		// The owner with an order gets the blue car icon, and the owner without one gets the green
		// car icon.
		assertEquals(R.drawable.map_car_blue, shadowOf(blue.getIcon().getBitmap()).getCreatedFromResId());
		assertEquals(R.drawable.map_car_green, shadowOf(green.getIcon().getBitmap()).getCreatedFromResId());

		tap(map, green);
		// Tapping an owner with no order opens no info window, so the nickname view is not found.
		assertNull(map.findViewById(R.id.map_tb_nick_name));
		tap(map, blue);
		assertEquals("张师傅", text(sidar, R.id.map_tb_nick_name));
		// For an owner, the second info line shows the car type that user() applied with.
		assertEquals("大众帕萨特", text(sidar, R.id.map_tb_other));
		map.findViewById(R.id.map_tb_avatar).performClick();
		Intent profile = shadowOf(sidar).getNextStartedActivity();
		assertEquals(owner[1], profile.getStringExtra("USERINFOID"));
		assertEquals("车主信息|1|车型|车牌号|兴趣爱好", profile.getStringExtra("TITLENAME") + "|"
				+ profile.getStringExtra("TYPE") + "|" + profile.getStringExtra("FIRSTSTR") + "|"
				+ profile.getStringExtra("SECONDSTR") + "|" + profile.getStringExtra("THIRDSTR"));

		sidar.findViewById(R.id.map_bottom_butt).performClick();
		assertEquals(PublishOrderActivity.class.getName(), shadowOf(sidar).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void loggedInElsewhereCancelLogsOutReloginReturnsToLogin() throws Exception {
		String[] me = user("女", "小雪", 30, 0, 0);
		String[] friend = user("男", "老赵", 30, 0, 0);

		SidarActivity sidar = mainScreen(logIn(me[0])).get();
		String token = BasicApplication.getInstance().getUser().getToken();
		// The notification it waits for shows that the app's chat connection is up before the
		// clash is forced.
		chatMessage(friend, me, "1");
		ShadowAlertDialog.reset();
		// A second XMPP login with the same id and the saved LOGINCODE as password makes the app
		// show the logged-in-elsewhere dialog.
		XMPPConnection other = chatLogin(me[1], XtomSharedPreferencesUtil.get(sidar, "LOGINCODE"));
		assertEquals("您的账号已在其他地方登录", dialogText());
		// The negative button logs out. The old token is then refused by self_get (error_code
		// 102), and AUTOLOGIN is cleared.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> sidar.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(sidar).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(102, post("self_get", "token", token).getInt("error_code"));
		assertEquals("", XtomSharedPreferencesUtil.get(sidar, "AUTOLOGIN"));
		// The second connection is dropped so that the next round can log in again.
		other.disconnect();

		SidarActivity again = mainScreen(logIn(me[0])).get();
		String newToken = BasicApplication.getInstance().getUser().getToken();
		chatMessage(friend, me, "1");
		ShadowAlertDialog.reset();
		other = chatLogin(me[1], XtomSharedPreferencesUtil.get(again, "LOGINCODE"));
		assertEquals("您的账号已在其他地方登录", dialogText());
		// The positive button also returns to the login screen, but the token stays valid on the
		// server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> again.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(post("self_get", "token", newToken).getBoolean("success"));
		other.disconnect();
	}

	/** ContextImpl as on the app's target API 19: an implicit service intent is taken (Robolectric refuses it on any target). */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// Below target 21 the check is skipped, so the app's implicit startService call is
			// accepted. At 21 or above, the inherited check runs.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	@Test
	@Config(shadows = ImplicitServiceIntents.class)
	public void locationServiceSavesFixesUntilStopped() throws Exception {
		String[] me = user("男", "老陈", 30, 0, 0);
		ActivityController<SidarActivity> main = mainScreen(logIn(me[0]));
		// Destroying the main screen is what hands location updates over to the service.
		main.pause().stop().destroy();
		// SidarActivity.onDestroy starts the service, then sends it the stop action.
		List<Intent> started = new ArrayList<Intent>();
		// This drains every recorded service start. The start and the stop sent from onDestroy are
		// the last two.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			started.add(i);
		Intent start = started.get(started.size() - 2), stop = started.get(started.size() - 1);
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		assertNull(start.getAction());
		assertEquals("com.welvatro.ttdc.SERVICE_STOP", stop.getAction());

		// The service is built with the recorded start intent and given its first start command.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start)
				.create().startCommand(0, 1);
		fix(39.9087, 116.3975);
		// A fix far from the test points proves that this service, not the main screen, saved the
		// position.
		await(() -> get("admin/position?mobile=" + me[0]).contains("\"lat\":\"39.9087\""));
		assertTrue(get("admin/position?mobile=" + me[0]).contains("\"lng\":\"116.3975\""));
		service.withIntent(stop).startCommand(0, 2);
		// The stop action makes the service stop itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	// ---------- steps ----------

	/**
	 * A user made through the server as another device would: logged in, role, nickname, an avatar
	 * of side x side pixels, applied (age 23; an owner's car) and approved by the operator; saved at
	 * lat/lng unless 0. Answers {mobile, id, code, token}.
	 */
	private static String[] user(String sex, String nickname, int side, double lat, double lng)
			throws Exception {
		String mobile = newMobile();
		// The code is requested as a phone would request it, then read back through the admin
		// endpoint.
		post("code_get", "username", mobile);
		String code = get("admin/code?mobile=" + mobile).trim();
		JSONObject user = post("client_login", "username", mobile, "password", code, "logintype", "1")
				.getJSONArray("objects").getJSONObject(0);
		String token = user.getString("token");
		// The sex decides the role: 男 applies as an owner (keytype "1") with a car type and plate,
		// and anything else applies as a passenger (keytype "2") with "0" in the car fields.
		boolean owner = "男".equals(sex);
		post("sex_save", "token", token, "sex", sex);
		post("client_save", "token", token, "nickname", nickname, "hobby", "旅行");
		JSONObject photo = avatar(token, side);
		post("apply_save", "token", token, "keytype", owner ? "1" : "2", "age", "23", "avatar",
				photo.getString("item1"), "avatarbig", photo.getString("item2"), "cartype", owner ? "大众帕萨特" : "0",
				"carnumber", owner ? "京A12345" : "0");
		// status=1 approves the application. The assert fails the test if the server does not
		// report approval.
		assertTrue(get("admin/audit?mobile=" + mobile + "&status=1").contains("审核通过"));
		if (lat != 0)
			post("position_save", "token", token, "lng", String.valueOf(lng), "lat", String.valueOf(lat));
		// The login code doubles as the chat password in chatMessage.
		return new String[] { mobile, user.getString("id"), code, token };
	}

	/** The main screen the login screen opens for an approved user. */
	private static ActivityController<SidarActivity> mainScreen(LoginActivity login) throws Exception {
		// started returns the intent the login screen launched. It must be the main screen, which
		// is then created, started and resumed.
		Intent next = started(login);
		assertEquals(SidarActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SidarActivity.class, next).setup();
	}

	/** file_upload of a side x side photo (keytype 7): {item1, item2}. */
	private static JSONObject avatar(String token, int side) throws Exception {
		// The first uploaded object carries item1 and item2, which callers save as avatar and
		// avatarbig.
		return upload(png(side, side), "token", token, "keytype", "7", "orderby", "0").getJSONArray("objects")
				.getJSONObject(0);
	}

	private static void awaitImageWidth(ImageView view, int width) throws Exception {
		await(() -> {
			Drawable d = view.getDrawable();
			// Only a loaded bitmap of the expected width counts, so a placeholder or an older
			// image keeps the wait going.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
		});
	}

	/** A location fix of the device's GPS. */
	private static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	/** Draws the screen for a second of frames, as the display does, so that animations run. */
	private static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// 60 frames of 16 ms each advance the clock by about 960 ms. Each frame is drawn into an
		// off-screen bitmap the size of the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(bitmap));
		}
	}

	private static Marker marker(MapView map, double lat) {
		// Positions are compared within 1e-9 degrees. If no marker matches, the AssertionError
		// fails the test.
		for (Marker marker : map.getMap().getMapScreenMarkers())
			if (Math.abs(marker.getPosition().latitude - lat) < 1e-9)
				return marker;
		throw new AssertionError("no marker at " + lat);
	}

	/** A finger tap on the marker's icon. */
	private static void tap(MapView map, Marker marker) {
		Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
		long t = SystemClock.uptimeMillis();
		// The down and up events share one timestamp and land 2 pixels above the marker's
		// projected point, on its icon.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
	}

	private static XMPPConnection chatLogin(String id, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		// Security is disabled and the resource is "ttdc".
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(id, password, "ttdc");
		return connection;
	}

	/** from sends to a chat message of the pack type, as ChatPrivateActivity sends it; waits for its notification. */
	private static void chatMessage(String[] from, String[] to, String packtype) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications means the wait below ends on this message alone, and
		// notificationText reads it at index 0.
		nm.cancelAll();
		XMPPConnection connection = chatLogin(from[1], from[2]);
		// The message goes to the receiver's id at the connection's service name, with the same
		// properties the app reads: sender id, sender nickname and pack type.
		Message message = new Message(to[1] + "@" + connection.getServiceName(), Message.Type.chat);
		message.setBody("http://127.0.0.1/voice.amr");
		message.setProperty("dxclientid", from[1]);
		message.setProperty("dxclientname", new JSONObject(get("admin/user?mobile=" + from[0])).getString("nickname"));
		message.setProperty("dxpacktype", packtype);
		connection.sendPacket(message);
		// The wait returns once the app has shown a notification. Only then is the sending
		// connection dropped.
		await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		connection.disconnect();
	}

	private static String notificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Relies on chatMessage having cleared earlier notifications, so that index 0 is the
		// latest one.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
