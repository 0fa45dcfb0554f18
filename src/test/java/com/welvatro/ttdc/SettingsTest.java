/*
 * Robolectric tests drive the settings screen and the profile editor against the server reached
 * through TestApp, checking both what the screen shows and the account the server's admin
 * endpoints report. Most tests log in a fresh mobile number and follow to ChooseIdentityActivity
 * before building the screen under test. Before each test a Media provider is registered so camera
 * and gallery results can be written through MediaStore URIs, and TestApp.settle runs after each.
 * The helpers at the end act as the host's camera and crop apps by writing a JPEG where the intent
 * names and returning RESULT_OK. album reads back the uploaded pictures for assertions.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.change;
import static com.welvatro.ttdc.TestApp.dialogText;
import static com.welvatro.ttdc.TestApp.follow;
import static com.welvatro.ttdc.TestApp.get;
import static com.welvatro.ttdc.TestApp.jpeg;
import static com.welvatro.ttdc.TestApp.logIn;
import static com.welvatro.ttdc.TestApp.loginScreen;
import static com.welvatro.ttdc.TestApp.network;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.popup;
import static com.welvatro.ttdc.TestApp.post;
import static com.welvatro.ttdc.TestApp.root;
import static com.welvatro.ttdc.TestApp.started;
import static com.welvatro.ttdc.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.ttdc.TestApp.Media;
import com.welvatro.ttdc.activity.AboutActivity;
import com.welvatro.ttdc.activity.AuditProgressActivity;
import com.welvatro.ttdc.activity.ChooseIdentityActivity;
import com.welvatro.ttdc.activity.EditProfileActivity;
import com.welvatro.ttdc.activity.HobbyActivity;
import com.welvatro.ttdc.activity.LoginActivity;
import com.welvatro.ttdc.activity.PerfectInfomation;
import com.welvatro.ttdc.activity.SetActivity;
import com.welvatro.ttdc.activity.ShareActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.db.UserDBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit runs this after every test, including failed ones, so the next test starts from what
	 * TestApp.settle leaves behind.
	 */
	@After
	public void settle() throws Exception {
		TestApp.settle();
	}

	@Before
	public void deviceMediaStore() {
		// Without this provider, the ContentResolver has nothing behind MediaStore.AUTHORITY, so
		// camera() could not open its output stream and the insert in the avatar test would fail.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * Logging in must come first so BasicApplication holds the user that the tests read back, for
	 * example the token in the logout test.
	 */
	private static SetActivity settings(String mobile) throws Exception {
		follow(logIn(mobile), ChooseIdentityActivity.class);
		return Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	@Test
	public void shareGoesToTheSystemChooserOrOtherPageAndCancelIsReported() throws Exception {
		SetActivity set = settings(newMobile());
		// The system's share chooser gets the title, the text with its link, and the image.
		set.findViewById(R.id.setting_rjfx).performClick();
		// Item 0 is the system share path. Its chooser intent wraps the ACTION_SEND intent checked
		// below as EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = started(set).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("美女专属免费搭车平台—特特搭车", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/sdk.php?id=0"));
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
		// The success toast is awaited rather than read at once, so it may come after the chooser
		// result.
		await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		set.findViewById(R.id.setting_rjfx).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = dialog.getListView();
		// The dialog has exactly two entries, and index 1, "其他", opens ShareActivity instead of
		// the chooser.
		assertEquals(2, entries.getCount());
		assertEquals("其他", entries.getItemAtPosition(1));
		shadowOf(dialog).clickOnItem(1);
		ShareActivity share = follow(set, ShareActivity.class);
		assertEquals("分享", text(share, R.id.text_title));

		WebView web = (WebView) share.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(root() + "plugins/share/webview.php?id=0", url);

		// The web engine's part: the page shown, then its link followed.
		shadowOf(web).pushEntryToHistory(url);
		// With two history entries, the first back press must go back one page (one goBack call)
		// and keep the screen open. The second back press must close it.
		shadowOf(web).pushEntryToHistory(root() + "plugins/share/sdk.php?id=0");
		share.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(share.isFinishing());
		share.onBackPressed();
		assertTrue(share.isFinishing());

		set.findViewById(R.id.setting_rjfx).performClick();
		// Cancelling the dialog only shows the cancel toast. No activity may be started, as
		// checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	/** Clicks the view and checks the about screen it opens: title, and the server page it loads. */
	private static void opensPage(Activity from, int id, String title, String name) throws Exception {
		from.findViewById(id).performClick();
		AboutActivity about = follow(from, AboutActivity.class);
		assertEquals(title, text(about, R.id.text_title));
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		// The expected URL is the server's web-service base from the init info joined to the page
		// name, e.g. base + "aboutus".
		assertEquals(BasicApplication.getInstance().getSysInitInfo().getSys_web_service() + name, url);
	}

	@Test
	public void aboutAndTermsOpenTheirScreens() throws Exception {
		SetActivity set = settings(newMobile());
		opensPage(set, R.id.setting_gywm, "关于我们", "aboutus");
		opensPage(set, R.id.setting_fwtk, "服务条款", "protocal");
		// The terms link on the login screen opens the same AboutActivity page as the settings
		// row.
		opensPage(loginScreen(), R.id.reg_areement, "服务条款", "protocal");
	}

	@Test
	public void clearCacheDeletesImagesAndVoices() throws Exception {
		SetActivity set = settings(newMobile());
		// This is the file the image cache maps that URL to. Clearing must remove it as well as
		// the voice file under the cache's "voice/" directory.
		File image = XtomImageCache.getInstance(set).getFile("http://127.0.0.1/a.jpg");
		File voiceDir = new File(XtomFileUtil.getCacheDir(set) + "voice/");
		voiceDir.mkdirs();
		File voice = new File(voiceDir, "1.amr");
		// One byte each is enough to make both files exist before the clear.
		for (File f : new File[] { image, voice }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(1);
			out.close();
		}
		set.findViewById(R.id.setting_qchc).performClick();
		assertEquals("清除完成", dialogText());
		assertFalse(image.exists());
		assertFalse(voice.exists());
	}

	@Test
	public void logoutClearsUserLoginAndChatEvenWhenNetworkFailsOrTokenExpired() throws Exception {
		// Three passes: null is a normal logout, "退出登录失败" turns the network off, and "登录失效"
		// invalidates the token by logging in again. Each non-null value is also the toast
		// expected on that pass.
		for (String failure : new String[] { null, "退出登录失败", "登录失效" }) {
			String mobile = newMobile();
			SetActivity set = settings(mobile);
			String token = BasicApplication.getInstance().getUser().getToken();
			// The saved login name, the auto-login flag and a chat row form the local state that
			// logout has to wipe on every pass.
			XtomSharedPreferencesUtil.save(set, "USERLOGINNAME", mobile);
			XtomSharedPreferencesUtil.save(set, "AUTOLOGIN", "true");
			FirPagDBClient.get(set).insertTalk(new FirPagCount(null, null, "你好", "7", "小美", null, "1",
					"2024-01-01 10:00:00", "0", "m1", "1", "7@localhost", "1@localhost"));
			if ("退出登录失败".equals(failure)) {
				network(false);
			} else if (failure != null) {
				// Logged in on another phone: this token stops working.
				post("code_get", "username", mobile);
				// The password is the code the admin endpoint reports for this mobile, trimmed of
				// surrounding whitespace.
				post("client_login", "username", mobile, "password", get("admin/code?mobile=" + mobile).trim(),
						"logintype", "1");
			}

			set.findViewById(R.id.setting_button_exit).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals("确定退出吗？", ((TextView) ask.findViewById(R.id.arrow_dialog_text)).getText().toString());
			ShadowAlertDialog.reset();
			ask.findViewById(R.id.arrow_dialog_positive_butt).performClick();
			follow(set, LoginActivity.class);
			assertTrue(set.isFinishing());
			if (failure != null) {
				// On a failure pass the screen still reaches LoginActivity, and only the toast
				// tells which failure occurred.
				await(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
			} else {
				// Only on the normal pass, the old token is sent to device_save, and the reply
				// must carry error_code 102, which shows the server side of the logout took place.
				assertTrue(get("index.php/webservice/index/device_save?token=" + token).contains("\"error_code\":102"));
			}
			// Whatever happened on the network, the in-memory user, the stored user, both
			// preferences and the chat table must all be empty.
			assertNull(BasicApplication.getInstance().getUser());
			assertNull(new UserDBHelper(set).select());
			assertEquals("", XtomSharedPreferencesUtil.get(set, "USERLOGINNAME"));
			assertEquals("", XtomSharedPreferencesUtil.get(set, "AUTOLOGIN"));
			assertTrue(FirPagDBClient.get(set).select().isEmpty());
		}
	}

	// ---------- editing my profile ----------

	private static EditProfileActivity editProfile() throws Exception {
		// The album grid gets its adapter only once the album has loaded, so callers must not
		// touch the grid before this returns.
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		GridView grid = (GridView) edit.findViewById(R.id.info_album_gridview);
		await(() -> grid.getAdapter() != null);
		return edit;
	}

	@Test
	public void nicknameAndHobbyAreSavedAndShownAgain() throws Exception {
		String mobile = newMobile();
		follow(logIn(mobile), ChooseIdentityActivity.class);
		EditProfileActivity edit = editProfile();
		change(edit, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "阿花");
		change(edit, R.id.perfect_info_hobbylayout, HobbyActivity.class, R.id.info_service_edit, "爬山");
		// Clearing recorded dialogs lets dialogText read the dialog raised by this submit and not
		// an earlier one.
		ShadowAlertDialog.reset();
		edit.findViewById(R.id.button_title_right).performClick();
		assertEquals("修改成功", dialogText());
		JSONObject user = new JSONObject(get("admin/user?mobile=" + mobile));
		assertEquals("阿花", user.getString("nickname"));
		assertEquals("爬山", user.getString("hobby"));

		EditProfileActivity again = editProfile();
		assertEquals("阿花", text(again, R.id.perfect_info_setnick));
		assertEquals("爬山", text(again, R.id.perfect_info_sethobby));
	}

	@Test
	public void albumImagesAreAddedUploadedAndRemoved() throws Exception {
		String mobile = newMobile();
		follow(logIn(mobile), ChooseIdentityActivity.class);
		EditProfileActivity edit = editProfile();
		change(edit, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "阿花");
		GridView grid = (GridView) edit.findViewById(R.id.info_album_gridview);
		// The last grid item holds the add button. After photo n, the count text must read n, e.g.
		// "已选择2张照片..." after the second photo.
		for (int n = 1; n <= 2; n++) {
			grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.button)
					.performClick();
			camera(edit);
			String shown = "已选择" + n + "张照片...点击查看全部";
			await(() -> shown.equals(text(edit, R.id.info_album_num_text)));
		}
		// After the submit the album is reloaded with a new adapter. Keeping the old adapter lets
		// the test wait for that swap before submitting again.
		Object local = grid.getAdapter();
		ShadowAlertDialog.reset();
		edit.findViewById(R.id.button_title_right).performClick();
		assertEquals("修改成功", dialogText());
		assertEquals(2, album(mobile).length());
		// Once the album is read again, a second 提交 sends no picture again.
		await(() -> grid.getAdapter() != local);
		ShadowAlertDialog.reset();
		edit.findViewById(R.id.button_title_right).performClick();
		assertEquals("修改成功", dialogText());
		// The server still holds two pictures, so the second submit duplicated nothing.
		assertEquals(2, album(mobile).length());

		EditProfileActivity again = editProfile();
		GridView shown = (GridView) again.findViewById(R.id.info_album_gridview);
		// Three items means the two stored pictures plus the trailing add item.
		await(() -> shown.getAdapter().getCount() == 3);
		shown.getAdapter().getView(0, null, shown).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_positive_butt).performClick();
		assertEquals("已选择1张照片...点击查看全部", text(again, R.id.info_album_num_text));
		// Deleting on the server happens after the count text updates, so the server count is
		// awaited.
		await(() -> album(mobile).length() == 1);
	}

	@Test
	public void newAvatarAsksThenUploadsReappliesAndLocksForm() throws Exception {
		String mobile = newMobile();
		follow(logIn(mobile), ChooseIdentityActivity.class);
		EditProfileActivity edit = editProfile();
		change(edit, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "阿花");
		edit.findViewById(R.id.perfect_info_avatar).performClick();
		camera(edit);
		// A new avatar goes through the camera and then a crop intent. The cropped picture also
		// counts in the album text.
		Intent crop = started(edit);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		crop(edit, crop);
		assertEquals("已选择1张照片...点击查看全部", text(edit, R.id.info_album_num_text));

		// Declined: nothing is sent.
		edit.findViewById(R.id.button_title_right).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("修改头像需要重新审核确定修改吗？",
				((TextView) ask.findViewById(R.id.arrow_dialog_text)).getText().toString());
		ask.findViewById(R.id.arrow_dialog_negative_butt).performClick();
		// The condition is already true, so this only passes through await before the server is
		// read.
		await(() -> true);
		JSONObject unsent = new JSONObject(get("admin/user?mobile=" + mobile));
		// apply "0" and an empty nickname show that declining sent nothing, not even the changed
		// nickname.
		assertEquals("0", unsent.getString("apply"));
		assertEquals("", unsent.getString("nickname"));

		edit.findViewById(R.id.button_title_right).performClick();
		// The reset comes before confirming so dialogText reads the result dialog.
		ShadowAlertDialog.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_positive_butt).performClick();
		assertEquals("头像修改成功请等待审核", dialogText());
		JSONObject user = new JSONObject(get("admin/user?mobile=" + mobile));
		assertEquals("1", user.getString("apply"));
		assertTrue(user.getString("avatar").contains("/files/"));
		JSONObject cert = new JSONObject(get("admin/certification?mobile=" + mobile));
		// The confirmed avatar change also files an application on the certification record.
		assertEquals("提交资料修改申请", cert.getJSONArray("applications").getJSONObject(0).getString("content"));
		assertEquals(1, album(mobile).length());

		// While the change awaits review, the form is locked. The progress link shows, nickname
		// and hobby are disabled, and the add button and delete marks are hidden.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.info_look_progres).getVisibility());
		assertFalse(edit.findViewById(R.id.perfect_info_setnick).isEnabled());
		assertFalse(edit.findViewById(R.id.perfect_info_hobbylayout).isEnabled());
		GridView grid = (GridView) edit.findViewById(R.id.info_album_gridview);
		int last = grid.getAdapter().getCount() - 1;
		assertEquals(View.GONE, grid.getAdapter().getView(last, null, grid).findViewById(R.id.button).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).getVisibility());
		// A second new avatar is sent as itself, and the picture sent before is not sent again.
		edit.findViewById(R.id.perfect_info_avatar).performClick();
		camera(edit);
		crop(edit, started(edit));
		edit.findViewById(R.id.button_title_right).performClick();
		ShadowAlertDialog.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_positive_butt).performClick();
		assertEquals("头像修改成功请等待审核", dialogText());
		assertEquals(2, album(mobile).length());
		// The stored avatar must differ from the one recorded after the first change.
		assertFalse(user.getString("avatar").equals(new JSONObject(get("admin/user?mobile=" + mobile)).getString("avatar")));
		edit.findViewById(R.id.info_look_progres).performClick();
		follow(edit, AuditProgressActivity.class);
	}

	@Test
	public void avatarIsCroppedFromWhatWasPickedAlsoWithoutTheAlbumList() throws Exception {
		follow(logIn(newMobile()), ChooseIdentityActivity.class);
		// With the network off the album never loads, so the activity is built directly instead of
		// through editProfile, which would wait forever.
		network(false);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// A picture whose provider holds no file path starts no crop.
		edit.findViewById(R.id.perfect_info_avatar).performClick();
		popup(R.id.btn_take_second);
		ContentValues none = new ContentValues();
		// A picked image whose DATA column is null has no file path, so no crop should start. The
		// next started intent is therefore the camera's.
		none.putNull(MediaStore.MediaColumns.DATA);
		shadowOf(edit).receiveResult(started(edit), Activity.RESULT_OK,
				new Intent().setData(edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, none)));
		edit.findViewById(R.id.perfect_info_avatar).performClick();
		camera(edit);
		Uri first = started(edit).getData();
		// A second photo is cropped, not the first one again.
		edit.findViewById(R.id.perfect_info_avatar).performClick();
		camera(edit);
		Intent crop = started(edit);
		// The crop must use the newest photo, not the URI from the first camera result.
		assertFalse(first.equals(crop.getData()));
		crop(edit, crop);
		assertEquals("已选择1张照片...点击查看全部", text(edit, R.id.info_album_num_text));
	}

	// ---------- steps of the screens and the host's apps ----------

	/** Picks "拍照" in the popup the form shows; the camera app writes the photo. */
	private static void camera(Activity form) throws Exception {
		popup(R.id.btn_take_first);
		Intent camera = started(form);
		try (OutputStream out = form.getContentResolver()
				.openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			picture(out);
		}
		// The camera returns null data because the photo is already at the output URI.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The crop app writes its square to the file the form names. */
	private static void crop(Activity form, Intent crop) throws Exception {
		// The crop output is written as a plain file at the path of its EXTRA_OUTPUT URI, not
		// through the ContentResolver.
		try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			picture(out);
		}
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static void picture(OutputStream out) {
		// Every picture is the same solid-colour JPEG. Camera and crop output differ only by where
		// they are written.
		jpeg(out, Color.rgb(200, 120, 60));
	}

	/**
	 * The album is read from the certification endpoint, so counts reflect what the server stored.
	 */
	private static JSONArray album(String mobile) throws Exception {
		return new JSONObject(get("admin/certification?mobile=" + mobile)).getJSONArray("album");
	}
}
