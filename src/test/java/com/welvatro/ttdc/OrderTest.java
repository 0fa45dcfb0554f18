/*
 * Robolectric tests for publishing, grabbing and following ride orders against the test server.
 * Users and orders are set up over HTTP with approved() and order(), as other phones and the
 * operator would do it. Then useApp() logs one user in through the app, and at() stores the
 * location preferences the screens read. Screens are built directly or followed from starts. A
 * search screen opened for a result is rebuilt by openSearch and answered by backTo, and the two
 * share the static opened field, so each backTo must follow its own openSearch.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.dialogText;
import static com.welvatro.ttdc.TestApp.follow;
import static com.welvatro.ttdc.TestApp.get;
import static com.welvatro.ttdc.TestApp.loadmoreFailsThenAgain;
import static com.welvatro.ttdc.TestApp.logInAs;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.png;
import static com.welvatro.ttdc.TestApp.post;
import static com.welvatro.ttdc.TestApp.started;
import static com.welvatro.ttdc.TestApp.text;
import static com.welvatro.ttdc.TestApp.type;
import static com.welvatro.ttdc.TestApp.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.ttdc.activity.HistoryOrderInfoActivity;
import com.welvatro.ttdc.activity.LookUserInofActivity;
import com.welvatro.ttdc.activity.MyorderActivity;
import com.welvatro.ttdc.activity.NearbyOrderActivity;
import com.welvatro.ttdc.activity.PublishOrderActivity;
import com.welvatro.ttdc.activity.SearchLocationActivity;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	private static final long HOUR = 3600 * 1000L;
	/**
	 * Matches a full "yyyy-MM-dd HH:mm:ss" time with two-digit fields.
	 */
	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

	@After
	public void settle() throws Exception {
		TestApp.settle();
	}

	@Test
	public void passengerPublishesRequest() throws Exception {
		JSONObject me = approved("女", "小美");
		useApp(me);
		at(116.3975, 39.9087);
		PublishOrderActivity pub = Robolectric.buildActivity(PublishOrderActivity.class).setup().get();

		// Opened at 23:45, the picker offers tomorrow's first hour.
		TimeZone zone = TimeZone.getDefault();
		// Picks an offset that makes the local clock read 23:45. For example, at 10:00 UTC, off =
		// 24h - 0:15 - 10:00 = 13:45; since that is not under 12h it becomes -10:15, and 10:00 -
		// 10:15 is 23:45 the day before.
		long off = Math.floorMod(24 * HOUR - 15 * 60000 - System.currentTimeMillis(), 24 * HOUR);
		TimeZone.setDefault(new SimpleTimeZone((int) (off < 12 * HOUR ? off : off - 24 * HOUR), "late"));
		try {
			openTimePicker(pub, R.id.mm_order_start_time_layout).findViewById(R.id.time_picker_positive).performClick();
		} finally {
			// The real zone is restored in finally, so the later steps and tests keep the normal
			// clock.
			TimeZone.setDefault(zone);
		}
		assertEquals("明天", text(pub, R.id.mm_order_daytext));
		assertEquals("00 : 10", text(pub, R.id.mm_order_daytime));

		// Once: a time already past today is refused.
		View picker = openTimePicker(pub, R.id.mm_order_start_time_layout);
		// These wheel values pick a time in the current hour, which the check below refuses as
		// less than 30 minutes ahead.
		spin(picker, R.id.number_picker_left, 0);
		spin(picker, R.id.number_picker_middle, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		spin(picker, R.id.number_picker_right, 0);
		ShadowAlertDialog.reset();
		picker.findViewById(R.id.time_picker_positive).performClick();
		assertEquals("订单时间最早为当前时间30钟以后", dialogText());
		picker = openTimePicker(pub, R.id.mm_order_start_time_layout2);
		// Left wheel 1, hour 9 and minute index 3 give tomorrow at 09:30, as the asserts below
		// read.
		spin(picker, R.id.number_picker_left, 1);
		spin(picker, R.id.number_picker_middle, 9);
		spin(picker, R.id.number_picker_right, 3);
		picker.findViewById(R.id.time_picker_positive).performClick();
		Date tomorrow = new Date(System.currentTimeMillis() + 24 * HOUR);
		assertEquals("明天", text(pub, R.id.mm_order_daytext));
		assertEquals(new SimpleDateFormat("M月d日").format(tomorrow), text(pub, R.id.mm_order_daydate));
		assertEquals("09 : 30", text(pub, R.id.mm_order_daytime));

		// Start: typing searches the places of the saved city only (4 stations), "my location" first.
		SearchLocationActivity search = openSearch(pub, R.id.mm_order_start);
		ListView places = (ListView) search.findViewById(R.id.search_location_list);
		// No place first: the empty row is not handed back as a real row.
		type(search, R.id.search_location_autotext, "火星基地");
		await(() -> places.getChildCount() == 1
				&& "没有符合条件的数据".equals(((TextView) places.getChildAt(0)).getText()));
		type(search, R.id.search_location_autotext, "站");
		// Five entries are the "my location" row plus the city's four stations.
		await(() -> places.getAdapter() != null && places.getAdapter().getCount() == 5 && places.getChildCount() > 1);
		assertEquals("我的位置  东长安街", shown(places.getChildAt(0), R.id.map_autotext_item_name));
		assertEquals("北京站", shown(places.getChildAt(1), R.id.map_autotext_item_name));
		assertEquals("北京市 北京市 东城区 毛家湾胡同甲13号",
				shown(places.getChildAt(1), R.id.map_autotext_item_dicrip));
		places.performItemClick(places.getChildAt(1), 1, 0);
		// Text edited after the pick is searched again; the pick is not taken.
		type(search, R.id.search_location_autotext, "大学");
		search.findViewById(R.id.button_title_right).performClick();
		assertFalse(search.isFinishing());
		type(search, R.id.search_location_autotext, "站");
		await(() -> places.getAdapter().getCount() == 5 && "北京站".equals(
				shown(places.getChildAt(1), R.id.map_autotext_item_name)));
		places.performItemClick(places.getChildAt(1), 1, 0);
		search.findViewById(R.id.button_title_right).performClick();
		backTo(pub, search);
		assertEquals("北京站", text(pub, R.id.mm_order_start));

		// End: the history lists the stored place first; a tap takes it. The same start and end
		// are refused once.
		search = openSearch(pub, R.id.mm_order_end);
		ListView history = (ListView) search.findViewById(R.id.search_location_list);
		// The history lists the start picked before, and only that.
		await(() -> history.getChildCount() == 1);
		assertEquals("北京站", shown(history.getChildAt(0), R.id.map_autotext_item_name));
		history.performItemClick(history.getChildAt(0), 0, 0);
		backTo(pub, search);
		assertEquals("北京站", text(pub, R.id.mm_order_end));
		ShadowAlertDialog.reset();
		pub.findViewById(R.id.contact_su_butt).performClick();
		// The same place as start and end is refused when submitting.
		assertEquals("出发地点和到达地点不能相同", dialogText());

		search = openSearch(pub, R.id.mm_order_end);
		type(search, R.id.search_location_autotext, "大学");
		ListView found = (ListView) search.findViewById(R.id.search_location_list);
		await(() -> found.getChildCount() == 3);
		assertEquals("北京大学", shown(found.getChildAt(1), R.id.map_autotext_item_name));
		found.performItemClick(found.getChildAt(1), 1, 0);
		search.findViewById(R.id.button_title_right).performClick();
		backTo(pub, search);

		// Submit: the success dialog leads to my orders, where the request is listed.
		ShadowDialog.reset();
		pub.findViewById(R.id.contact_su_butt).performClick();
		assertEquals("发布成功要查看订单信息吗", answer(true));
		MyorderActivity orders = follow(pub, MyorderActivity.class);
		ListView current = page(orders, 0);
		await(() -> current.getChildCount() == 1 && !current.getAdapter().isEmpty());
		View row = current.getChildAt(0);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow);
		// The order keeps tomorrow's 09:30, with any seconds.
		assertTrue(shown(row, R.id.my_order_date).matches(day + " 09:30:\\d\\d"));
		assertEquals("北京站", shown(row, R.id.my_order_start_location));
		assertEquals("北京大学", shown(row, R.id.my_order_end_location));
		// Sent from where the picked start is, not from where the phone is.
		JSONObject near = post("blog_list", "token", me.getString("token"), "lng", "116.427287", "lat",
				"39.902780", "page", "0").getJSONArray("objects").getJSONObject(0);
		assertEquals("116.427287 39.90278", near.getString("longtitude") + " " + near.getString("latitude"));
	}

	@Test
	public void ownerGrabsNearbyRequest() throws Exception {
		JSONObject mm = approved("女", "小雪");
		JSONObject rival = approved("男", "先到");
		String[] ids = new String[11];
		// Eleven orders lie 0.001° of latitude apart north of the owner, 2 to 12 hours ahead. One
		// step is about 111 m, so the first two rows show 111米 and 222米.
		for (int i = 0; i < ids.length; i++)
			ids[i] = order(mm, "起点" + i, "终点" + i, 120.18, 30.25 + 0.001 * (i + 1), (i + 2) * HOUR);
		JSONObject me = approved("男", "老王");
		useApp(me);
		at(120.18, 30.25);

		// Nearest first, a page of sys_pagesize rows; dragging to the end loads the next.
		NearbyOrderActivity nearby = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
		ListView list = (ListView) nearby.findViewById(R.id.info_aprove_listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && list.getChildCount() > 2);
		View first = list.getChildAt(0);
		assertEquals("小雪", shown(first, R.id.nearby_mm_order_nick));
		assertEquals("25", shown(first, R.id.nearby_mm_order_age));
		assertEquals("111米", shown(first, R.id.nearby_mm_order_distance));
		assertTrue(shown(first, R.id.nearby_mm_order_date).matches(TIME));
		assertEquals("起点0", shown(first, R.id.nearby_mm_order_start));
		assertEquals("终点0", shown(first, R.id.nearby_mm_order_end));
		assertEquals("222米", shown(list.getChildAt(1), R.id.nearby_mm_order_distance));
		ImageView avatar = (ImageView) first.findViewById(R.id.nearby_mm_order_avatar);
		// The avatar is the 7×5 picture uploaded in approved(), so its width is 7.
		await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 7);
		drag(list, 50, 300, 50, -2000);
		await(() -> list.getAdapter().getCount() == 11);
		drag(list, 50, 300, 50, -2000);
		await(() -> "起点10".equals(shown(list.getChildAt(list.getChildCount() - 1), R.id.nearby_mm_order_start)));

		// An order someone grabbed first is refused.
		post("blog_get", "token", rival.getString("token"), "id", ids[1]);
		// Back at the top, so child 1 is ids[1] and child 0 is ids[0].
		list.setSelection(0);
		await(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 2);
		ShadowAlertDialog.reset();
		list.getChildAt(1).findViewById(R.id.nearby_mm_order_sure_butt).performClick();
		assertEquals("订单已被抢", dialogText());

		// Grabbing one: its dialog leads to my orders, where it is listed with the passenger.
		ShadowDialog.reset();
		list.getChildAt(0).findViewById(R.id.nearby_mm_order_sure_butt).performClick();
		assertEquals("抢单成功要查看订单信息吗", answer(true));
		MyorderActivity orders = follow(nearby, MyorderActivity.class);
		ListView current = page(orders, 0);
		await(() -> current.getChildCount() == 1 && !current.getAdapter().isEmpty());
		View row = current.getChildAt(0);
		assertEquals("起点0", shown(row, R.id.my_order_start_location));
		assertEquals("小雪", shown(row, R.id.my_order_user_nick));
		// For a passenger, these two fields show her age and hobby.
		assertEquals("25", shown(row, R.id.my_order_set_car_num));
		assertEquals("爬山", shown(row, R.id.my_order_set_car_style));
		// The passenger is told.
		assertTrue(post("notice_list", "token", mm.getString("token"), "noticetype", "1", "page", "0").toString()
				.contains("老王"));
	}

	@Test
	public void passengerFollowsHerOrders() throws Exception {
		JSONObject driver = approved("男", "张师傅");
		JSONObject me = approved("女", "小红");
		// Two future orders and three past ones. Of the past ones, -1h and -13h are grabbed, while
		// -2h stays ungrabbed and expires.
		String open = order(me, "甲地", "乙地", 121.47, 31.23, 2 * HOUR);
		String taken = order(me, "丙地", "丁地", 121.47, 31.23, 3 * HOUR);
		order(me, "过期起点", "过期终点", 121.47, 31.23, -2 * HOUR);
		String recent = order(me, "近起点", "近终点", 121.47, 31.23, -HOUR);
		String old = order(me, "旧起点", "旧终点", 121.47, 31.23, -13 * HOUR);
		for (String id : new String[] { taken, recent, old })
			post("blog_get", "token", driver.getString("token"), "id", id);
		useApp(me);
		MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();

		// Current: an ungrabbed order can be cancelled; a grabbed one shows the owner.
		ListView current = page(orders, 0);
		await(() -> current.getChildCount() == 2);
		View ungrabbed = current.getChildAt(0);
		View grabbed = current.getChildAt(1);
		assertEquals("甲地", shown(ungrabbed, R.id.my_order_start_location));
		assertEquals(View.GONE, ungrabbed.findViewById(R.id.my_order_car_layout).getVisibility());
		assertEquals(View.GONE, grabbed.findViewById(R.id.my_order_cancle_layout).getVisibility());
		assertEquals("张师傅", shown(grabbed, R.id.my_order_user_nick));
		assertEquals(driver.getString("carnumber"), shown(grabbed, R.id.my_order_set_car_num));
		assertEquals("大众", shown(grabbed, R.id.my_order_set_car_style));
		grabbed.findViewById(R.id.my_order_car_sms).performClick();
		Intent chat = shadowOf(orders).getNextStartedActivity();
		assertTrue(chat.getComponent().getClassName().endsWith(".ChatPrivateActivity"));
		assertEquals(driver.getString("id"), chat.getStringExtra("to_client_id"));
		ShadowDialog.reset();
		grabbed.findViewById(R.id.my_order_car_call).performClick();
		// The call dialog shows the driver's mobile, and yes starts a tel: intent.
		assertEquals(driver.getString("mobile"), answer(true));
		assertEquals("tel:" + driver.getString("mobile"), shadowOf(orders).getNextStartedActivity().getDataString());

		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		// Cancelling asks for confirmation first, and then shows a result dialog.
		ungrabbed.findViewById(R.id.my_order_cancle_order).performClick();
		assertEquals("确定取消订单吗", answer(true));
		assertEquals("取消成功", dialogText());
		await(() -> current.getChildCount() == 1);
		String left = post("my_blog_list", "token", me.getString("token"), "keytype", "1", "page", "0").toString();
		assertFalse(left.contains("\"id\":\"" + open + "\""));

		// History by the tab, which then looks checked: expired or done, newest first.
		RadioButton currentTab = (RadioButton) orders.findViewById(R.id.my_order_radio_butt_first);
		// This is the checked tab's text colour; after the switch, the other tab must carry it.
		int checkedColor = currentTab.getCurrentTextColor();
		orders.findViewById(R.id.my_order_radio_butt_second).performClick();
		assertNotEquals(checkedColor, currentTab.getCurrentTextColor());
		assertEquals(checkedColor,
				((RadioButton) orders.findViewById(R.id.my_order_radio_butt_second)).getCurrentTextColor());
		ListView history = page(orders, 1);
		await(() -> history.getChildCount() == 3);
		// The current page still holds the one order left after cancelling.
		assertEquals(1, current.getAdapter().getCount());
		assertEquals("近起点", shown(history.getChildAt(0), R.id.item_history_order_start));
		assertEquals("已完成", shown(history.getChildAt(0), R.id.item_history_order_state));
		assertEquals("已过期", shown(history.getChildAt(1), R.id.item_history_order_state));
		assertEquals("已完成", shown(history.getChildAt(2), R.id.item_history_order_state));

		// Details load the black list, then the owner; a call within 12 hours is offered, chat opens.
		HistoryOrderInfoActivity info = details(orders, history, 0);
		assertEquals("张师傅", text(info, R.id.my_order_user_nick));
		assertEquals(driver.getString("carnumber"), text(info, R.id.my_order_set_car_num));
		ShadowDialog.reset();
		info.findViewById(R.id.my_order_car_call).performClick();
		assertEquals(driver.getString("mobile"), answer(false));
		info.findViewById(R.id.my_order_car_sms).performClick();
		assertEquals(driver.getString("id"), shadowOf(info).getNextStartedActivity().getStringExtra("to_client_id"));

		// More than 12 hours after the order time no call; a black-listed owner gets no message.
		info = details(orders, history, 2);
		ShadowDialog.reset();
		info.findViewById(R.id.my_order_car_call).performClick();
		assertEquals("已超过12小时无法拨打电话", answer(false));
		post("black_save", "token", me.getString("token"), "operatetype", "1", "id", driver.getString("id"));
		// The details are reopened after blocking, because they load the black list when they
		// open.
		info = details(orders, history, 0);
		ShadowDialog.reset();
		info.findViewById(R.id.my_order_car_sms).performClick();
		assertTrue(answer(false).startsWith("您已将对方加入黑名单不能"));
		assertNull(shadowOf(info).getNextStartedActivity());

		// A swipe goes back to the current page and its tab; the owner's profile opens from there.
		ViewPager pager = (ViewPager) orders.findViewById(R.id.my_order_viewpager);
		// A drag to the right swipes the pager back to page 0.
		drag(pager, 50, 100, pager.getWidth() - 10, 100);
		await(() -> pager.getCurrentItem() == 0
				&& ((RadioButton) orders.findViewById(R.id.my_order_radio_butt_first)).isChecked());
		await(() -> current.getChildCount() == 1
				&& "丙地".equals(shown(current.getChildAt(0), R.id.my_order_start_location)));
		// After a pull an earlier new order takes that row: it can be cancelled, and shows no owner.
		View row = current.getChildAt(0);
		ImageView avatar = (ImageView) row.findViewById(R.id.my_order_car_avatar);
		await(() -> avatar.getDrawable() instanceof BitmapDrawable);
		// The new order is one hour ahead, earlier than the grabbed order's three hours. The pull
		// from y 20 to 400 refreshes the list.
		order(me, "新起点", "新终点", 121.47, 31.23, HOUR);
		drag(pager.getChildAt(0).findViewById(R.id.xt_list_view_Loadmore_Layout), 50, 20, 50, 400);
		await(() -> current.getChildCount() == 2);
		// The same row view now shows the new order, so the checks below prove its cancel layout,
		// car layout and avatar were reset.
		assertTrue(row == current.getChildAt(0));
		assertEquals("新起点", shown(row, R.id.my_order_start_location));
		assertEquals(View.VISIBLE, row.findViewById(R.id.my_order_cancle_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.my_order_car_layout).getVisibility());
		assertFalse(avatar.getDrawable() instanceof BitmapDrawable);
		// Row 1 is now the grabbed order. Its profile opens with TYPE "1" and the driver's id, and
		// the orders screen finishes.
		current.getChildAt(1).findViewById(R.id.order_look_user_yaout).performClick();
		Intent profile = shadowOf(orders).getNextStartedActivity();
		assertEquals(LookUserInofActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(driver.getString("id"), profile.getStringExtra("USERINFOID"));
		assertEquals("1", profile.getStringExtra("TYPE"));
		assertTrue(orders.isFinishing());
	}

	@Test
	public void ownerHistoryShowsRouteAndPassenger() throws Exception {
		JSONObject mm = approved("女", "小兰");
		JSONObject me = approved("男", "李师傅");
		// One order three hours past plus ten more four to thirteen hours past, all grabbed, make
		// 11 history rows: a page of ten and one more.
		String done = order(mm, "东门", "西门", 113.26, 23.13, -3 * HOUR);
		post("blog_get", "token", me.getString("token"), "id", done);
		for (int i = 4; i < 14; i++)
			post("blog_get", "token", me.getString("token"), "id", order(mm, "起点", "终点", 113.26, 23.13, -i * HOUR));
		useApp(me);
		MyorderActivity orders = Robolectric.buildActivity(MyorderActivity.class).setup().get();
		orders.findViewById(R.id.my_order_radio_butt_second).performClick();
		ListView history = page(orders, 1);
		await(() -> history.getChildCount() > 0 && history.getAdapter().getCount() == 10);
		// A load-more that fails is asked for again.
		XtomRefreshLoadmoreLayout pages = (XtomRefreshLoadmoreLayout) ((ViewPager) orders
				.findViewById(R.id.my_order_viewpager)).getChildAt(1).findViewById(R.id.xt_list_view_Loadmore_Layout);
		loadmoreFailsThenAgain(pages);
		await(() -> history.getAdapter().getCount() == 11);
		// Newest first, so row 0 is the order from three hours ago, 东门 to 西门.
		assertEquals("已完成", shown(history.getChildAt(0), R.id.item_history_order_state));
		HistoryOrderInfoActivity info = details(orders, history, 0);
		assertEquals("小兰", text(info, R.id.my_order_user_nick));
		assertEquals("东门", text(info, R.id.my_his_order_start_location));
		assertEquals("西门", text(info, R.id.my_his_order_end_location));
		assertTrue(text(info, R.id.my_his_order_date).matches(TIME));
		info.findViewById(R.id.my_order_car_sms).performClick();
		assertEquals(mm.getString("id"), shadowOf(info).getNextStartedActivity().getStringExtra("to_client_id"));
	}

	// ---------- set-up over HTTP (what other users' phones and the operator do) ----------

	/** A user of that sex, signed up with a profile and an avatar, approved by the operator. */
	private static JSONObject approved(String sex, String nickname) throws Exception {
		// Signs up the same way as in the notice tests: the admin code is the password.
		String mobile = newMobile();
		post("code_get", "username", mobile);
		String token = post("client_login", "username", mobile, "password", get("admin/code?mobile=" + mobile).trim(),
				"logintype", "1").getJSONArray("objects").getJSONObject(0).getString("token");
		post("sex_save", "token", token, "sex", sex);
		post("client_save", "token", token, "nickname", nickname, "hobby", "爬山");
		// A 7x5 picture (keytype 7); its original's URL is the avatar.
		String avatar = upload(png(7, 5), "token", token, "keytype", "7").getJSONArray("objects").getJSONObject(0)
				.getString("item2");
		// keytype is "1" for a man and "2" for a woman. The car number ends with the mobile from
		// index 7 on.
		post("apply_save", "token", token, "keytype", "男".equals(sex) ? "1" : "2", "age", "25", "avatar",
				avatar, "cartype", "大众", "carnumber", "京A" + mobile.substring(7));
		get("admin/audit?mobile=" + mobile + "&status=1");
		// After approval with status 1, the admin user JSON is returned; the tests read its id,
		// mobile, token and carnumber.
		return new JSONObject(get("admin/user?mobile=" + mobile));
	}

	/** Logs the user in through the app's login screen (the token changes). */
	private static void useApp(JSONObject me) throws Exception {
		Activity login = logInAs(me.getString("mobile"));
		// The app's login gives a new token, so later HTTP calls for this user use the app's
		// session.
		me.put("token", BasicApplication.getInstance().getUser().getToken());
		// Login opens the main screen, which these tests don't need.
		assertEquals(SidarActivity.class.getName(), started(login).getComponent().getClassName());
	}

	/** What the location stand-in leaves after a fix in Beijing's Dongcheng, at this point. */
	private static void at(double lng, double lat) {
		// Keys the screens read for the current place; the coordinates are stored as strings.
		for (String[] kv : new String[][] { { "city", "北京市" }, { "streetdisrip", "东长安街" },
				{ "descrip", "北京市东城区" }, { "longtitude", "" + lng }, { "latitude", "" + lat } })
			XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), kv[0], kv[1]);
	}

	/** A request of the passenger at the point, fromNow ms ahead, with the time as the app writes it. */
	private static String order(JSONObject mm, String from, String to, double lng, double lat, long fromNow)
			throws Exception {
		// Month, day and seconds are unpadded, so 5 s past the minute is written as ":5".
		String when = new SimpleDateFormat("yyyy-M-d HH:mm:s").format(new Date(System.currentTimeMillis() + fromNow));
		return post("blog_add", "token", mm.getString("token"), "startlocation", from, "endlocation", to, "lng",
				String.valueOf(lng), "lat", String.valueOf(lat), "odderdate", when).getJSONArray("objects").getString(0);
	}

	// ---------- what the user does on the screens ----------

	private static View openTimePicker(PublishOrderActivity pub, int layout) {
		pub.findViewById(layout).performClick();
		// The picker shows in a popup window, so its view comes from the newest popup rather than
		// the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Turns a wheel of the time picker as a finger does (the picker tells its listener). */
	private static void spin(View picker, int id, int value) throws Exception {
		// Called through reflection with notify true, so the value-change listener runs as it does
		// for a finger; setValue does not notify it.
		Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		set.setAccessible(true);
		set.invoke(picker.findViewById(id), value, true);
	}

	private static ShadowActivity.IntentForResult opened;

	private static SearchLocationActivity openSearch(PublishOrderActivity pub, int field) {
		pub.findViewById(field).performClick();
		// The start also stays in the plain started list, so the next line drops it there to keep
		// later checks clean.
		opened = shadowOf(pub).getNextStartedActivityForResult();
		shadowOf(pub).getNextStartedActivity();
		return Robolectric.buildActivity(SearchLocationActivity.class, opened.intent).setup().get();
	}

	/** The search screen closed: its result goes back to the publish screen. */
	private static void backTo(PublishOrderActivity pub, SearchLocationActivity search) {
		assertTrue(search.isFinishing());
		// The original intent goes back with the search's result code and data, so the publish
		// screen handles it as the reply to its request.
		shadowOf(pub).receiveResult(opened.intent, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
	}

	/** Answers the newest two-button dialog of BasicUtil; returns its message. */
	private static String answer(boolean yes) throws Exception {
		// Waits for a dialog with the shared text view, since the dialog may appear after the
		// click returns.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_text) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.arrow_dialog_text)).getText().toString();
		dialog.findViewById(yes ? R.id.arrow_dialog_positive_butt : R.id.arrow_dialog_negative_butt).performClick();
		return message;
	}

	/** The list of a page of my orders (0 current, 1 history). */
	private static ListView page(MyorderActivity orders, int page) throws Exception {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.my_order_viewpager);
		// Waits until both pages exist, since the pager adds them later.
		await(() -> pager.getChildCount() == 2);
		return (ListView) pager.getChildAt(page).findViewById(R.id.xt_list_view_refresh);
	}

	private static HistoryOrderInfoActivity details(Activity orders, ListView history, int row) throws Exception {
		history.getChildAt(row).performClick();
		HistoryOrderInfoActivity info = follow(orders, HistoryOrderInfoActivity.class);
		// Details are ready only once the car layout is visible, after the other user has loaded.
		await(() -> info.findViewById(R.id.my_order_car_layout).getVisibility() == View.VISIBLE);
		return info;
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger drags across the view from (x1, y1) to (x2, y2). */
	private static void drag(View view, float x1, float y1, float x2, float y2) {
		// Twenty even steps 10 ms apart, then the up at 210 ms, end at (x2, y2).
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 20; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x2, y2, 0));
	}
}
