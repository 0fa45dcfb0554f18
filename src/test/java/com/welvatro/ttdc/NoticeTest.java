/*
 * Robolectric tests that drive the app's notice, profile, complaint and black-list screens against
 * the test server. Other users are signed up and given data over HTTP with someone(), post() and
 * albumImage(). One user then logs in through the app with mainScreen(), and the screens are built
 * or followed from there. Each check awaits until the lists and dialogs reach the expected state.
 * Chats come from the local FirPagDBClient table and notices from the server's notice_list pages.
 * The rows, shown and row helpers read only the rows a ListView has laid out, so a row scrolled
 * out of view is not found.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.dialogText;
import static com.welvatro.ttdc.TestApp.follow;
import static com.welvatro.ttdc.TestApp.get;
import static com.welvatro.ttdc.TestApp.loadmoreFailsThenAgain;
import static com.welvatro.ttdc.TestApp.logInAs;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.popup;
import static com.welvatro.ttdc.TestApp.root;
import static com.welvatro.ttdc.TestApp.text;
import static com.welvatro.ttdc.TestApp.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.ttdc.activity.BlackListActivity;
import com.welvatro.ttdc.activity.ComplaintActivity;
import com.welvatro.ttdc.activity.GalleryShowPic;
import com.welvatro.ttdc.activity.LookAlbumActivity;
import com.welvatro.ttdc.activity.LookUserInofActivity;
import com.welvatro.ttdc.activity.NoticeActivity;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.chat.ChatPrivateActivity;
import com.welvatro.ttdc.videoplayer.PlayActivity;
import com.welvatro.ttdc.videoplayer.PlayerLayout;
import com.welvatro.ttdc.videoplayer.SurfaceView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/** A rejected certification's notice, before the operator's reason. */
	private static final String NO = "您的认证未通过审核：";

	@After
	public void settle() throws Exception {
		// Every test hands its end to TestApp.settle, so the next test starts from the app state
		// that call leaves.
		TestApp.settle();
	}

	/** As on a phone: lists scroll under a finger (no keyboard selection pulls them back). */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** A request with the user's token (TestApp.post: one without). */
	private static JSONObject post(JSONObject user, String name, String... namesAndValues) throws Exception {
		// The array is two slots longer so that the token pair goes first. For example, post(user,
		// "sex_save", "sex", "男") sends token, <the user's token>, sex, 男.
		String[] all = new String[namesAndValues.length + 2];
		all[0] = "token";
		all[1] = user.getString("token");
		System.arraycopy(namesAndValues, 0, all, 2, namesAndValues.length);
		return TestApp.post(name, all);
	}

	/** Another user, signed up from their own phone with that sex: {id, token, mobile, ...}. */
	private static JSONObject someone(String sex) throws Exception {
		// A fresh number asks for a code. The admin endpoint returns that code, trimmed, and it is
		// used as the password with logintype 1. The first object of the login reply is the user,
		// and later posts send its token.
		String mobile = newMobile();
		TestApp.post("code_get", "username", mobile);
		JSONObject user = TestApp.post("client_login", "username", mobile, "password",
				get("admin/code?mobile=" + mobile).trim(), "logintype", "1").getJSONArray("objects")
						.getJSONObject(0);
		// The sex is saved after login because the request needs the token.
		post(user, "sex_save", "sex", sex);
		return user;
	}

	/** A picture uploaded to the user's album from their phone (FILE_UPLOAD keytype 11). */
	private static void albumImage(JSONObject user) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 300×250 PNG at quality 100. Its width of 300 is what the gallery check uses to tell
		// the full picture from a smaller copy.
		Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(upload(png.toByteArray(), "token", user.getString("token"), "keytype", "11", "keyid",
				user.getString("id")).getBoolean("success"));
	}

	/** The profile screen's intent as the map builds it for an owner (of a passenger) or a passenger. */
	private static Intent profileIntent(JSONObject of, boolean ofMm) throws Exception {
		// The values line up by position with the extra names below. For a passenger TYPE is "2"
		// and THIRDSTR is empty, which is why the third line is hidden; for an owner TYPE is "1"
		// with three labels.
		String[] extras = ofMm ? new String[] { "MM信息", "2", "年龄", "兴趣爱好", "" }
				: new String[] { "车主信息", "1", "车型", "车牌号", "兴趣爱好" };
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LookUserInofActivity.class);
		String[] names = { "TITLENAME", "TYPE", "FIRSTSTR", "SECONDSTR", "THIRDSTR" };
		for (int i = 0; i < names.length; i++)
			in.putExtra(names[i], extras[i]);
		// putExtra returns the same intent, so the user id rides on the intent that is returned.
		return in.putExtra("USERINFOID", of.getString("id"));
	}

	/** Logs the user in through the app (their token changes to the app's); then the main screen. */
	private static SidarActivity mainScreen(JSONObject me) throws Exception {
		logInAs(me.getString("mobile"));
		// The app's login gives a new token, so it replaces the one in the JSON and later post()
		// calls for this user use the app's session.
		me.put("token", BasicApplication.getInstance().getUser().getToken());
		return Robolectric.buildActivity(SidarActivity.class).setup().get();
	}

	private static FirPagCount received(JSONObject from, String content, String time) throws Exception {
		// The nickname is "昵称" plus the sender id, which is the text the chat-row assertions
		// compare against.
		return new FirPagCount(null, null, content, from.getString("id"), "昵称" + from.getString("id"), "", "1",
				time, "0", null, null, null, null);
	}

	private static List<View> rows(ListView list) {
		// Only children that hold R.id.item_layout count as rows; any other child of the list is
		// skipped.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.item_layout) != null)
				rows.add(list.getChildAt(i));
		return rows;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The shown row whose text view id reads text, or null. */
	private static View shown(ListView list, int id, String text) {
		// Only rows currently laid out are searched, so a matching row that is scrolled out of
		// view gives null.
		for (View row : rows(list))
			if (text.equals(rowText(row, id)))
				return row;
		return null;
	}

	private static View row(ListView list, int id, String text) throws Exception {
		// The lambda's result can't be kept, so once the row is seen it is looked up a second
		// time.
		await(() -> shown(list, id, text) != null);
		return shown(list, id, text);
	}

	private static String count(FirPagDBClient db, JSONObject who) throws Exception {
		// Returns the count of the first stored talk whose sender is who, or null when there is
		// none. The test uses null to show that a deleted chat left the table.
		for (FirPagCount row : db.select())
			if (who.getString("id").equals(row.getdxclientid()))
				return row.getcount();
		return null;
	}

	/** One field of each of the user's notices on the server, newest first. */
	private static String serverNotices(JSONObject me, String key) throws Exception {
		StringBuilder values = new StringBuilder();
		// Pages are read from 0 until an empty page comes back. Each value is followed by a comma,
		// so three notices give "a,b,c," and none gives "".
		for (int page = 0;; page++) {
			JSONArray objects = post(me, "notice_list", "noticetype", "1", "page",
					String.valueOf(page)).getJSONArray("objects");
			if (objects.length() == 0)
				return values.toString();
			for (int i = 0; i < objects.length(); i++)
				values.append(objects.getJSONObject(i).getString(key)).append(',');
		}
	}

	/** The first view under group of that type whose text is text (null: any). */
	private static <T extends View> T find(ViewGroup group, Class<T> type, String text) {
		// Depth first, with each child tested before its own children. The cast to TextView runs
		// only when text is non-null, so a text match is meant for TextView types.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child) && (text == null || text.equals(((TextView) child).getText().toString())))
				return type.cast(child);
			T found = child instanceof ViewGroup ? find((ViewGroup) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static int seconds(TextView time) {
		String[] hms = time.getText().toString().split(":");
		// Reads "HH:MM:SS"; for example "00:01:00" gives 0*3600 + 1*60 + 0 = 60.
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every message that falls due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void tap(View v, long at) {
		// A down followed by an up 50 ms later at (10, 10). Because the event times come from at,
		// two calls 100 ms apart form a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** A finger drawn slowly up the list, scrolling it down. */
	private static void swipeUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Ten moves 100 ms apart go from h-10 up to 10. For example, with h = 500 each step rises
		// (500-20)/10 = 48 px, and step 10 ends at 500-10-480 = 10.
		int x = list.getWidth() / 2, h = list.getHeight();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 10, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, h - 10 - i * (h - 20) / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** Clicks v and answers the text dialog that follows. */
	private static String click(View v) throws Exception {
		// The reset comes first, so the dialog read afterwards is one that this click opened.
		ShadowAlertDialog.reset();
		v.performClick();
		return dialogText();
	}

	/** The shown row of the rejection notice with that reason. */
	private static View note(ListView notices, int reason) throws Exception {
		// A rejection notice reads NO followed by the audit result number posted for it, so reason
		// 3 matches the text NO + "3".
		return row(notices, R.id.user_content, NO + reason);
	}

	private static void menu(NoticeActivity notice, int item) throws Exception {
		ShadowAlertDialog.reset();
		// The title's right button opens a popup, and popup(item) picks the given entry from it.
		notice.findViewById(R.id.button_title_right).performClick();
		popup(item);
	}

	@Test
	public void noticesListChatsAndServerNotices() throws Exception {
		JSONObject me = someone("男");
		JSONObject a = someone("女"), b = someone("女"), blocked = someone("女");
		// The sender is black-listed before the app loads the chat list, so their talk must not
		// show.
		post(me, "black_save", "operatetype", "1", "id", blocked.getString("id"));
		FirPagDBClient db = FirPagDBClient.get(RuntimeEnvironment.getApplication());
		db.insertTalk(received(a, "你好", "2026-01-01 10:00:00"));
		// This talk is 90 minutes old, so the row shows "1小时前". Sender a's other talk has an older
		// fixed time, so this one is a's latest, and a's row counts 2.
		db.insertTalk(received(a, "在吗", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 90 * 60000))));
		db.insertTalk(received(b, "走吗", "2026-01-01 09:00:00"));
		db.insertTalk(received(blocked, "广告", "2026-01-01 11:00:00"));
		// A talk whose sender is the user themself. Only a and b get rows, and the table count of
		// 3 shows this talk is gone too.
		db.insertTalk(received(me, "自己", "2026-01-01 12:00:00"));
		SidarActivity main = mainScreen(me);
		main.findViewById(R.id.user_center_line_mynews).performClick();
		NoticeActivity notice = follow(main, NoticeActivity.class);
		ViewPager pager = (ViewPager) notice.findViewById(R.id.message_viewpager);
		await(() -> pager.getChildCount() == 2);
		ListView chats = (ListView) pager.getChildAt(0).findViewById(R.id.xt_list_view_refresh);
		await(() -> rows(chats).size() == 2);
		// Rows are ordered by latest talk; a's newest is recent, so a comes before b.
		assertEquals("昵称" + a.getString("id"), rowText(rows(chats).get(0), R.id.user_nick_name));
		assertEquals("昵称" + b.getString("id"), rowText(rows(chats).get(1), R.id.user_nick_name));
		assertEquals(3, db.select().size()); // the black-listed sender's talk is gone
		assertEquals("2", rowText(rows(chats).get(0), R.id.user_num));
		assertEquals("1小时前", rowText(rows(chats).get(0), R.id.user_time));

		// A tap opens the chat and zeroes that row's count.
		rows(chats).get(0).findViewById(R.id.item_layout).performClick();
		Intent chat = shadowOf(notice).getNextStartedActivity();
		assertEquals(ChatPrivateActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(a.getString("id"), chat.getStringExtra("to_client_id"));
		// The count is hidden only after the tap, and the table's count for a becomes "0".
		await(() -> rows(chats).get(0).findViewById(R.id.user_num).getVisibility() == View.GONE);
		assertEquals("0", count(db, a));

		// The title menu marks all read; a long press shows a row's delete; the menu clears all.
		menu(notice, R.id.btn_take_second);
		await(() -> "0".equals(count(db, b)));
		assertTrue(rows(chats).get(1).findViewById(R.id.item_layout).performLongClick());
		View delete = rows(chats).get(1).findViewById(R.id.delete_button);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		await(() -> rows(chats).size() == 1);
		// null here means b's talk was removed from the table, not just hidden.
		assertEquals(null, count(db, b));
		menu(notice, R.id.btn_take_first);
		await(() -> rows(chats).isEmpty());
		assertTrue(db.select().isEmpty());

		// The notice page: the server's notices, ten a page, the eleventh on scrolling down.
		for (int i = 1; i <= 11; i++) {
			post(me, "apply_save", "keytype", "1");
			get("admin/audit?mobile=" + me.getString("mobile") + "&status=2&result=" + i);
		}
		notice.findViewById(R.id.message_radio_butt_second).performClick();
		ListView notices = (ListView) pager.getChildAt(1).findViewById(R.id.xt_list_view_refresh);
		await(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 10);
		// Swipes repeat until the eleventh notice has loaded and notice 1, the oldest and so the
		// last row, is laid out.
		await(() -> {
			swipeUp(notices);
			return notices.getAdapter().getCount() == 11 && shown(notices, R.id.user_content, NO + 1) != null;
		});

		// A tap on an unread notice marks it read, once the server agrees.
		assertEquals("操作成功", click(note(notices, 1).findViewById(R.id.item_layout)));
		assertEquals(View.GONE, note(notices, 1).findViewById(R.id.user_num).getVisibility());
		assertEquals(View.VISIBLE, note(notices, 2).findViewById(R.id.user_num).getVisibility());
		// Newest first, so notice 1 is the last value and is the only one turned from 1 to 2.
		assertEquals("1,1,1,1,1,1,1,1,1,1,2,", serverNotices(me, "looktype"));

		// Delete removes one.
		assertTrue(note(notices, 2).findViewById(R.id.item_layout).performLongClick());
		assertEquals(View.VISIBLE, note(notices, 2).findViewById(R.id.delete_button).getVisibility());
		// Deleting notice 2 drops the count from 11 to 10, and the server list skips 2:
		// "11,…,3,1,".
		assertEquals("操作成功", click(note(notices, 2).findViewById(R.id.delete_button)));
		assertEquals(10, notices.getAdapter().getCount());
		TestApp.idle();
		// After the looper runs, no row keeps a delete button showing.
		for (View r : rows(notices))
			assertEquals(View.GONE, r.findViewById(R.id.delete_button).getVisibility());
		assertEquals("11,10,9,8,7,6,5,4,3,1,", serverNotices(me, "content").replace(NO, ""));

		// The title menu marks all read, then clears all, also after a chat arrived meanwhile.
		db.insertTalk(received(a, "还在吗", "2026-01-01 10:02:00"));
		TestApp.idle();
		menu(notice, R.id.btn_take_second);
		assertEquals("操作成功", dialogText());
		assertEquals(View.GONE, note(notices, 3).findViewById(R.id.user_num).getVisibility());
		// All ten remaining notices now read 2.
		assertEquals("2,2,2,2,2,2,2,2,2,2,", serverNotices(me, "looktype"));
		menu(notice, R.id.btn_take_first);
		assertEquals("操作成功", dialogText());
		assertTrue(notices.getAdapter().isEmpty());
		assertEquals("", serverNotices(me, "looktype"));

		// A page of chats: scrolling to their end finds no more, and the notice page stays empty.
		for (int i = 0; i < 10; i++)
			db.insertTalk(received(new JSONObject().put("id", "9" + i), "嗨", "2026-01-02 10:00:00"));
		notice.findViewById(R.id.message_radio_butt_first).performClick();
		ShadowToast.reset();
		await(() -> {
			swipeUp(chats);
			// The toast's text is the only sign that the load-more found nothing further.
			return "已经到最后啦".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(11, chats.getAdapter().getCount());
		assertTrue(notices.getAdapter().isEmpty());
	}

	@Test
	public void ownerSeesPassengerProfileAlbumAndVideo() throws Exception {
		JSONObject her = someone("女"), me = someone("男");
		// The video's URL lies under the test server's root, and the shadows below are keyed to
		// that same URL.
		String video = root() + "files/her.mp4";
		post(her, "client_save", "nickname", "小红", "hobby", "唱歌");
		post(her, "apply_save", "keytype", "2", "age", "22", "url", video);
		albumImage(her);
		albumImage(her);
		// A 640×400 frame at time 1. The profile shows its thumbnail at 320 wide, half the frame's
		// width.
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video, new HashMap<String, String>()), 1,
				Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
		// A 60000 ms duration, which appears as "00:01:00" in the total-time view.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
		mainScreen(me);

		LookUserInofActivity look = Robolectric.buildActivity(LookUserInofActivity.class, profileIntent(her, true))
				.setup().get();
		await(() -> text(look, R.id.look_info_nick).length() > 0);
		assertEquals("MM信息", text(look, R.id.text_title));
		assertEquals("小红", text(look, R.id.look_info_nick));
		assertEquals("22", text(look, R.id.look_info_setfrist));
		assertEquals("唱歌", text(look, R.id.look_info_setsecond));
		assertEquals(View.GONE, look.findViewById(R.id.look_info_third_layout).getVisibility());
		GridView grid = (GridView) look.findViewById(R.id.look_album_gridview);
		// Two uploaded pictures give an adapter count of 3.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// The thumbnail of her video.
		await(() -> look.findViewById(R.id.look_info_video_text).getVisibility() == View.GONE);
		assertEquals(320, ((BitmapDrawable) ((ImageView) look.findViewById(R.id.look_info_user_video_pic))
				.getDrawable()).getBitmap().getWidth());

		// The album, read-only.
		look.findViewById(R.id.look_info_album_layout).performClick();
		LookAlbumActivity album = follow(look, LookAlbumActivity.class);
		GridView albumGrid = (GridView) album.findViewById(R.id.info_album_video_gridview);
		assertEquals(3, albumGrid.getAdapter().getCount());
		await(() -> albumGrid.getChildCount() == 3);
		assertEquals(View.GONE, albumGrid.getChildAt(0).findViewById(R.id.delete).getVisibility());
		// A tap shows the picture big, not its small copy.
		albumGrid.getChildAt(0).findViewById(R.id.imageview).performClick();
		ViewPager pages = (ViewPager) follow(album, GalleryShowPic.class).findViewById(R.id.gallery_viewpager);
		await(() -> pages.getChildCount() > 0 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
		// The width of 300 is the uploaded picture's full size.
		assertEquals(300, ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap().getWidth());

		// Her video plays: the test creates the surface, as the window would.
		look.findViewById(R.id.look_info_video_framelayout).performClick();
		PlayActivity play = follow(look, PlayActivity.class);
		SurfaceView surface = (SurfaceView) play.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		ViewGroup content = (ViewGroup) play.findViewById(android.R.id.content);
		await(() -> play.findViewById(R.id.progress).getVisibility() == View.GONE);
		// A single tap brings up the controls; the 400 ms idle lets them show before they are
		// looked up.
		tap(surface, SystemClock.uptimeMillis());
		idle(400);
		Button pause = find(content, Button.class, "暂停");
		assertTrue(pause != null && pause.isShown());
		SeekBar seek = find(content, SeekBar.class, null);
		ViewGroup bar = (ViewGroup) seek.getParent();
		// In the seek bar's parent, child 0 is the elapsed time and child 2 is the total time.
		TextView current = (TextView) bar.getChildAt(0), all = (TextView) bar.getChildAt(2);
		idle(5000);
		int at = seconds(current);
		// After 5 s of looper time, the position reads 5 or 6 depending on when playback began.
		assertTrue(at == 5 || at == 6);
		assertEquals("00:01:00", all.getText().toString());
		find(content, Button.class, ">>").performClick();
		idle(1000);
		// Forward adds 10 s, and one more second plays; for example, at = 5 gives 16.
		assertEquals(at + 11, seconds(current));
		find(content, Button.class, "<<").performClick();
		idle(0);
		pause.performClick();
		assertEquals("播放", pause.getText().toString());
		// Back takes 10 s off at+11, and pause stops at once, leaving at+1.
		assertEquals(at + 1, seconds(current));
		// Dragging the bar to its middle seeks to half the duration.
		int x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2;
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		idle(0);
		pause.performClick();
		assertEquals("暂停", pause.getText().toString());
		assertEquals(50, seek.getProgress());
		// Progress 50 of 100 is half of 60 s. Halving and doubling rounds down to even, so 30 or
		// 31 both pass.
		assertEquals(30, seconds(current) / 2 * 2);
		// A double tap switches the scaling; a touch on the frame hides the controls 3 s later.
		t = SystemClock.uptimeMillis();
		tap(surface, t);
		tap(surface, t + 100);
		idle(400);
		// The double tap is two taps 100 ms apart, and it switches the surface to type 2.
		assertEquals(2, surface.getType());
		assertTrue(pause.isShown());
		PlayerLayout layout = (PlayerLayout) play.findViewById(R.id.playerlayout);
		t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		// The controls are still shown at 2.9 s and gone by 3.1 s, which brackets the 3 s hide.
		idle(2900);
		assertTrue(pause.isShown());
		idle(200);
		assertFalse(pause.isShown());
		// At the end the controls come back, paused at the full time.
		idle(60000);
		assertTrue(pause.isShown());
		assertEquals("播放", pause.getText().toString());
		assertEquals("00:01:00", current.getText().toString());

		// Adding her to the black list.
		assertEquals("添加成功", click(look.findViewById(R.id.add_blacklist_butt)));
		// The newest entry on page 0 of the black list is her.
		assertEquals(her.getString("id"), post(me, "black_list", "keytype", "2", "page", "0")
				.getJSONArray("objects").getJSONObject(0).getString("black_id"));
	}

	@Test
	public void passengerComplainsOnceAboutOwner() throws Exception {
		JSONObject owner = someone("男"), me = someone("女");
		post(owner, "client_save", "nickname", "老王", "hobby", "钓鱼");
		post(owner, "apply_save", "keytype", "1", "cartype", "大众", "carnumber", "京A12345");
		mainScreen(me);
		ActivityController<LookUserInofActivity> controller = Robolectric.buildActivity(LookUserInofActivity.class,
				profileIntent(owner, false)).setup();
		LookUserInofActivity look = controller.get();
		await(() -> text(look, R.id.look_info_nick).length() > 0);
		assertEquals("车主信息", text(look, R.id.text_title));
		assertEquals("大众", text(look, R.id.look_info_setfrist));
		assertEquals("京A12345", text(look, R.id.look_info_setsecond));
		assertEquals("钓鱼", text(look, R.id.look_info_setthird));
		assertEquals("投诉", text(look, R.id.button_title_right));

		look.findViewById(R.id.button_title_right).performClick();
		ComplaintActivity complaint = follow(look, ComplaintActivity.class);
		assertEquals("请选择投诉内容", click(complaint.findViewById(R.id.complait_submit_butt)));
		ListView reasons = (ListView) complaint.findViewById(R.id.complait_list_view);
		await(() -> reasons.getChildCount() == 3);
		reasons.performItemClick(reasons.getChildAt(1), 1, 0);
		assertEquals("已投诉", click(complaint.findViewById(R.id.complait_submit_butt)));
		assertFalse(complaint.findViewById(R.id.complait_submit_butt).isEnabled());
		// The admin report lists the complainer's mobile and the chosen reason, one complaint per
		// line.
		assertEquals(me.getString("mobile") + ": 泄露机密\n", get("admin/report?mobile=" + owner.getString("mobile")));
		assertEquals("1", post(me, "client_get", "keytype", "1", "id", owner.getString("id"))
				.getJSONArray("objects").getJSONObject(0).getString("reported"));

		// Back on the profile: "已投诉", and a second complaint is refused.
		complaint.finish();
		// Pausing and resuming makes the profile show its complained state.
		controller.pause().resume();
		assertEquals("已投诉", text(look, R.id.button_title_right));
		// This drains every start recorded so far, so the null check below proves the second tap
		// started nothing.
		while (shadowOf(look).getNextStartedActivity() != null)
			;
		assertEquals("用户已被投诉我们会抓紧处理", click(look.findViewById(R.id.button_title_right)));
		assertEquals(null, shadowOf(look).getNextStartedActivity());

		// A user the server can't find: the page says so and stops loading.
		ShadowAlertDialog.reset();
		// An id of "0" matches no user on the server.
		Robolectric.buildActivity(LookUserInofActivity.class, profileIntent(new JSONObject().put("id", "0"), false))
				.setup();
		assertEquals("用户不存在", dialogText());
		// No progress dialog may still be showing once the error has been shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void blackListPagesAndRemoves() throws Exception {
		JSONObject me = someone("男");
		// Eleven passengers aged 21 to 31, all black-listed. m11, the last added, shows 31 in the
		// first page.
		for (int i = 1; i <= 11; i++) {
			JSONObject mm = someone("女");
			post(mm, "client_save", "nickname", "m" + i, "hobby", "");
			post(mm, "apply_save", "keytype", "2", "age", String.valueOf(20 + i));
			post(me, "black_save", "operatetype", "1", "id", mm.getString("id"));
		}
		// An owner on the list is not one of the passengers shown to an owner.
		post(me, "black_save", "operatetype", "1", "id", someone("男").getString("id"));
		SidarActivity main = mainScreen(me);
		main.findViewById(R.id.user_center_line_blackList).performClick();
		BlackListActivity black = follow(main, BlackListActivity.class);
		ListView list = (ListView) black.findViewById(R.id.info_aprove_listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("31", rowText(row(list, R.id.user_nick_name, "m11"), R.id.user_content));
		// A load-more that fails is asked for again.
		XtomRefreshLoadmoreLayout pages = (XtomRefreshLoadmoreLayout) black
				.findViewById(R.id.info_aprove_refresh_Loadmore_Layout);
		loadmoreFailsThenAgain(pages);
		await(() -> {
			swipeUp(list);
			return list.getAdapter().getCount() == 11 && shown(list, R.id.user_nick_name, "m1") != null;
		});

		row(list, R.id.user_nick_name, "m1").findViewById(R.id.delete_button).performClick();
		// The delete button opens a confirm dialog, and its positive button sends the removal.
		assertEquals("移除成功！", click(ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_positive_butt)));
		assertEquals(10, list.getAdapter().getCount());
		JSONArray page0 = post(me, "black_list", "keytype", "2", "page", "0").getJSONArray("objects");
		assertEquals(10, page0.length());
		// With m1 removed, page 0 runs newest first from m11 down to m2, ten entries.
		assertEquals("m2", page0.getJSONObject(9).getString("nickname"));
	}
}
