/*
 * Robolectric tests that drive the certification screens as a user would and then check what
 * reached the server through its admin endpoints. Each step clicks views and takes the next screen
 * with TestApp.follow. The camera, crop app, recorder and media store are played by writing files
 * at the paths the app asks for, registering shadow media data and feeding results back with
 * receiveResult. Every test uses a new mobile number. The media store provider is registered
 * before each test and TestApp.settle runs after it.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.back;
import static com.welvatro.ttdc.TestApp.change;
import static com.welvatro.ttdc.TestApp.dialogText;
import static com.welvatro.ttdc.TestApp.follow;
import static com.welvatro.ttdc.TestApp.get;
import static com.welvatro.ttdc.TestApp.idle;
import static com.welvatro.ttdc.TestApp.jpeg;
import static com.welvatro.ttdc.TestApp.loadmoreFailsThenAgain;
import static com.welvatro.ttdc.TestApp.logIn;
import static com.welvatro.ttdc.TestApp.network;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.popup;
import static com.welvatro.ttdc.TestApp.post;
import static com.welvatro.ttdc.TestApp.started;
import static com.welvatro.ttdc.TestApp.text;
import static com.welvatro.ttdc.TestApp.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvatro.ttdc.TestApp.Media;
import com.welvatro.ttdc.activity.AlbumActivity;
import com.welvatro.ttdc.activity.AuditProgressActivity;
import com.welvatro.ttdc.activity.ChooseIdentityActivity;
import com.welvatro.ttdc.activity.ContactUsActivity;
import com.welvatro.ttdc.activity.GalleryShowPic;
import com.welvatro.ttdc.activity.HobbyActivity;
import com.welvatro.ttdc.activity.LookAlbumActivity;
import com.welvatro.ttdc.activity.MMActivity;
import com.welvatro.ttdc.activity.MMViewoPlayActivity;
import com.welvatro.ttdc.activity.OwnerActivity;
import com.welvatro.ttdc.activity.PerfectInfomation;
import com.welvatro.ttdc.activity.SelectAgeActivity;
import com.welvatro.ttdc.activity.SelectedVideoActivity;
import com.welvatro.ttdc.activity.SetActivity;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.recordVieo.RecordActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Random;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** The passenger and owner forms, the locked form, the review progress, feedback. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	/**
	 * Gives each picture a random colour and each video random bytes, so byte comparisons with
	 * downloads can tell the files apart.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Runs TestApp.settle after every test.
	 */
	@After
	public void settle() throws Exception {
		TestApp.settle();
	}

	/**
	 * Registers the Media class under the media store authority, so row() inserts and path()
	 * queries in each test go to it.
	 */
	@Before
	public void deviceMediaStore() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void passengerFormIsSubmitted() throws Exception {
		String mobile = newMobile();
		MMActivity mm = form(mobile, R.id.choose_passenger, MMActivity.class);
		change(mm, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "小雨");
		age(mm, 2);
		change(mm, R.id.perfect_info_hobbylayout, HobbyActivity.class, R.id.info_service_edit, "旅行");
		change(mm, R.id.perfect_info_invitelayout, PerfectInfomation.class, R.id.perfect_info_text, "8888");
		// Returns the path of the cropped file, which is later compared byte for byte with the
		// uploaded avatarbig and first album entry.
		String photo = photo(mm, R.id.perfect_info_user_pic);
		String video = record(mm);
		// A key other than back leaves the recorded video in place.
		mm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The key goes through the form's dispatchKeyEvent, and the recorded file must survive it.
		assertTrue(new File(video).exists());

		// The video plays until its end closes the player.
		mm.findViewById(R.id.perfect_info_video_play).performClick();
		// Clicking play must open the player with the recorded path and started state. Calling the
		// completion listener by hand, with a null player, stands in for the end of playback.
		MMViewoPlayActivity player = follow(mm, MMViewoPlayActivity.class);
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.mm_video_paly));
		assertEquals(video, videoView.getVideoPath());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
		videoView.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		// The photo shown large, closed by a tap.
		await(() -> ((ImageView) mm.findViewById(R.id.perfect_info_user_pic)).getDrawable() != null);
		// The form's photo view opens a popup, and its btn_take_yl entry shows the picture in a
		// dialog.
		mm.findViewById(R.id.perfect_info_user_pic).performClick();
		popup(R.id.btn_take_yl);
		Dialog large = ShadowDialog.getLatestDialog();
		// The enlarged image is taken as the first child of the dialog's content frame.
		ImageView largeImage = (ImageView) ((ViewGroup) large.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(largeImage.getDrawable());
		largeImage.performClick();
		assertFalse(large.isShowing());

		// Album: three of the device's pictures (after the photo), one dropped in the album screen.
		album(mm, picture("a.jpg"), picture("b.jpg"), picture("c.jpg"));
		// The count text must reach 4: the cropped photo is the first album entry, followed by the
		// three pictures picked.
		await(() -> text(mm, R.id.info_album_num_text).startsWith("已选择4张"));
		mm.findViewById(R.id.info_album_relalayout).performClick();
		LookAlbumActivity look = follow(mm, LookAlbumActivity.class);
		GridView lookGrid = (GridView) look.findViewById(R.id.info_album_video_gridview);
		// Deletes the third of the four entries and confirms it in the dialog, leaving three.
		lookGrid.getAdapter().getView(2, null, lookGrid).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_positive_butt).performClick();
		// The pictures left are paged from the one tapped.
		lookGrid.getAdapter().getView(1, null, lookGrid).findViewById(R.id.imageview).performClick();
		ViewPager pages = (ViewPager) follow(look, GalleryShowPic.class).findViewById(R.id.gallery_viewpager);
		// Tapping position 1 of the three remaining entries opens a pager with 3 pages at index 1.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		// The look screen's title button finishes it, and back hands its result to the form, which
		// then shows the count 3.
		look.findViewById(R.id.button_title_left).performClick();
		back(mm, look);
		assertEquals("已选择3张照片...点击查看全部", text(mm, R.id.info_album_num_text));

		// After a successful submit the form hides its submit button.
		submit(mm);
		assertEquals(View.GONE, mm.findViewById(R.id.button_title_right).getVisibility());
		JSONObject user = user(mobile);
		// Fields are joined with spaces and compared as one string. Age row 2 stores the age
		// shown, apply is 1 and cartype is empty for a passenger, hence the trailing space.
		assertEquals("小雨 90后 旅行 1 ", user.getString("nickname") + " " + user.getString("age") + " "
				+ user.getString("hobby") + " " + user.getString("apply") + " " + user.getString("cartype"));
		assertArrayEquals(read(video), download(user.getString("url")));
		assertArrayEquals(read(photo), download(user.getString("avatarbig")));
		// The small avatar is a reduced copy of the photo, so only its size is compared.
		assertTrue(download(user.getString("avatar")).length < read(photo).length);
		JSONObject cert = certification(mobile);
		assertEquals("8888", cert.getString("invitecode"));
		JSONArray album = cert.getJSONArray("album");
		assertEquals(3, album.length());
		// Album length 3 matches the count text, and entry 0 is the cropped photo.
		assertArrayEquals(read(photo), download(album.getJSONObject(0).getString("imgurlbig")));
		JSONObject application = cert.getJSONArray("applications").getJSONObject(0);
		// The first application has status 0 with the passenger content text.
		assertEquals("0 提交乘客认证申请", application.getString("status") + " " + application.getString("content"));
	}

	@Test
	public void ownerFormIsSubmittedAndApproved() throws Exception {
		// The owner form differs from the passenger form: url carries the licence picture instead
		// of a video, and avatarbig the car photo.
		String mobile = newMobile();
		OwnerActivity owner = form(mobile, R.id.choose_owners, OwnerActivity.class);
		change(owner, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "老王");
		age(owner, 1);
		change(owner, R.id.perfect_info_setcarstyle, PerfectInfomation.class, R.id.perfect_info_text, "大众朗逸");
		change(owner, R.id.perfect_info_setcarnumber, PerfectInfomation.class, R.id.perfect_info_text, "沪A12345");
		// The licence is one of the device's pictures, the car photo comes from the camera.
		owner.findViewById(R.id.perfect_info_drive).performClick();
		// The second popup entry must start an ACTION_PICK intent.
		popup(R.id.btn_take_second);
		Intent pick = started(owner);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Inserting the licence file into the provider gives a content URI that path() can resolve
		// back to the file when the crop reads it.
		Uri picked = row(owner, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture("licence.jpg"));
		// The picked URI is returned as the result data, after which the form must start the crop.
		shadowOf(owner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		String licence = crop(owner);
		String car = photo(owner, R.id.perfect_info_car_pic);
		// A profile save that fails closes its progress dialog.
		network(false);
		// Resetting first makes dialogText read the dialog from this click, not an earlier one.
		ShadowAlertDialog.reset();
		owner.findViewById(R.id.button_title_right).performClick();
		assertEquals("保存注册信息失败", dialogText());
		// The failed save must also close its progress dialog.
		assertFalse(busy());
		network(true);
		submit(owner);

		JSONObject user = user(mobile);
		assertEquals("大众朗逸 沪A12345 70后", user.getString("cartype") + " " + user.getString("carnumber") + " "
				+ user.getString("age"));
		// For an owner, url holds the cropped licence picture.
		assertArrayEquals(read(licence), download(user.getString("url")));
		assertArrayEquals(read(car), download(user.getString("avatarbig")));
		JSONObject cert = certification(mobile);
		// One album entry after the first owner submission.
		assertEquals(1, cert.getJSONArray("album").length());
		assertEquals("提交车主认证申请", cert.getJSONArray("applications").getJSONObject(0).getString("content"));

		// Turned down, the owner applies again: an album picture alone is refused, then a new car
		// photo alone goes with it and the licence stays.
		AuditProgressActivity progress = rejected(mobile, OwnerActivity.class);
		progress.findViewById(R.id.info_aprove_again_butt).performClick();
		OwnerActivity again = follow(progress, OwnerActivity.class);
		GridView grid = (GridView) again.findViewById(R.id.info_album_gridview);
		// Waits for the reloaded form: the grid's last cell is the add cell used by album(), so 2
		// means one stored picture.
		await(() -> "大众朗逸".equals(text(again, R.id.perfect_info_setcarstyle)) && grid.getAdapter().getCount() == 2);
		album(again, picture("d.jpg"));
		await(() -> grid.getAdapter().getCount() == 3);
		ShadowAlertDialog.reset();
		again.findViewById(R.id.button_title_right).performClick();
		// The new album picture alone is refused with this dialog.
		assertEquals("当行驶证或与爱车合影修改时\n才可以重新认证", dialogText());
		String newCar = photo(again, R.id.perfect_info_car_pic);
		submit(again);
		JSONObject changed = user(mobile);
		// url unchanged proves the licence was kept, while avatarbig now holds the new car photo.
		assertEquals(user.getString("url"), changed.getString("url"));
		assertArrayEquals(read(newCar), download(changed.getString("avatarbig")));
		// 3 server entries: the first one, the new picture and the new car photo.
		assertEquals(3, certification(mobile).getJSONArray("album").length());
	}

	@Test
	public void userUnderReviewGetsLockedForm() throws Exception {
		String mobile = newMobile();
		passenger(mobile);

		MMActivity mm = follow(logIn(mobile), MMActivity.class);
		// A user whose form was submitted gets the extra JUDGEAUDITSTATE set to "1" on login.
		assertEquals("1", mm.getIntent().getStringExtra("JUDGEAUDITSTATE"));
		await(() -> "小雨".equals(text(mm, R.id.perfect_info_setnick)));
		GridView grid = (GridView) mm.findViewById(R.id.info_album_gridview);
		// 2 cells means the stored photo plus the add cell.
		await(() -> grid.getAdapter().getCount() == 2);
		await(() -> ((ImageView) mm.findViewById(R.id.perfect_info_user_pic)).getDrawable() != null);
		// The locked form disables editing, hides submit and shows the progress link instead.
		assertFalse(mm.findViewById(R.id.perfect_info_setnick).isEnabled());
		assertEquals(View.GONE, mm.findViewById(R.id.button_title_right).getVisibility());
		assertEquals(View.VISIBLE, mm.findViewById(R.id.info_look_progres).getVisibility());
	}

	@Test
	public void progressPagesThenRejectedUserAppliesAgainAndIsApproved() throws Exception {
		String mobile = newMobile();
		MMActivity first = form(mobile, R.id.choose_passenger, MMActivity.class);
		// Ten earlier applications, sent straight to the server.
		for (int i = 0; i < 10; i++) {
			// Uses the logged-in user's token, so these count as the same user's applications;
			// keytype 2 is the same value for all ten.
			post("apply_save", "token", token(), "keytype", "2");
		}
		// The form submission adds an eleventh application.
		AuditProgressActivity progress = passenger(first);
		XtomRefreshLoadmoreLayout pages = (XtomRefreshLoadmoreLayout) progress
				.findViewById(R.id.info_aprove_refresh_Loadmore_Layout);
		ListView list = (ListView) progress.findViewById(R.id.info_aprove_listview);
		// The first page holds 10 of the 11 applications.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("提交乘客认证申请", rowText(list, 0, R.id.aprove_audit_item_content));
		// A load-more that fails is asked for again.
		loadmoreFailsThenAgain(pages);
		// After the failed load-more is asked for again, the list holds all 11.
		await(() -> list.getAdapter().getCount() == 11);
		// A further load-more with nothing left must end in the last-page toast.
		pages.getOnStartListener().onStartLoadmore(pages);
		await(() -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		// The bottom bar stays hidden while no application has been turned down.
		assertEquals(View.GONE, progress.findViewById(R.id.audit_bottom_layout).getVisibility());

		get("admin/audit?mobile=" + mobile + "&status=2&result=" + URLEncoder.encode("视频不清晰", "UTF-8"));
		// Status 2 with a URL-encoded result turns the user down. A refresh must then show the
		// result in row 0 and bring up the bottom bar.
		pages.getOnStartListener().onStartRefresh(pages);
		await(() -> progress.findViewById(R.id.audit_bottom_layout).getVisibility() == View.VISIBLE);
		assertEquals("视频不清晰", rowText(list, 0, R.id.aprove_audit_item_result));
		// Kept to prove a new avatar is generated for the new photo.
		String oldAvatar = user(mobile).getString("avatar");

		// Applying again: photo, video and album change, the profile stays.
		progress.findViewById(R.id.info_aprove_again_butt).performClick();
		MMActivity mm = follow(progress, MMActivity.class);
		// Reapplying opens the form with JUDGEAUDITSTATE "2" and JUDGEAUDITTYPE "1".
		assertEquals("2 1", mm.getIntent().getStringExtra("JUDGEAUDITSTATE") + " "
				+ mm.getIntent().getStringExtra("JUDGEAUDITTYPE"));
		GridView grid = (GridView) mm.findViewById(R.id.info_album_gridview);
		// 2 cells are the stored photo plus the add cell.
		await(() -> "小雨".equals(text(mm, R.id.perfect_info_setnick)) && grid.getAdapter().getCount() == 2);
		mm.findViewById(R.id.info_album_relalayout).performClick();
		LookAlbumActivity look = follow(mm, LookAlbumActivity.class);
		GridView lookGrid = (GridView) look.findViewById(R.id.info_album_video_gridview);
		// Deleting entry 0, the photo, removes it on the server straight away; the await polls the
		// admin endpoint until the album is empty.
		lookGrid.getAdapter().getView(0, null, lookGrid).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.arrow_dialog_positive_butt).performClick();
		await(() -> certification(mobile).getJSONArray("album").length() == 0);
		look.findViewById(R.id.button_title_left).performClick();
		back(mm, look);
		// A new album picture alone is refused; it is still sent once with the new photo.
		album(mm, picture("d.jpg"));
		// Back to 2 cells: d.jpg plus the add cell.
		await(() -> grid.getAdapter().getCount() == 2);
		ShadowAlertDialog.reset();
		mm.findViewById(R.id.button_title_right).performClick();
		// Submit with only the album changed is refused.
		assertEquals("只有修改近期照片或者视频\n才可以重新认证", dialogText());
		String photo = photo(mm, R.id.perfect_info_user_pic);
		String video = video(file("film.mp4"));
		chooseVideo(mm, video);
		// Submitting with a new photo and a chosen device video now succeeds.
		AuditProgressActivity reviewed = submit(mm);
		// The title's back button leaves the device's video in place.
		mm.findViewById(R.id.button_title_left).performClick();
		// A video chosen from the device is not deleted when the form is left by its title button,
		// unlike the checks for a recorded one.
		assertTrue(new File(video).exists());

		JSONObject user = user(mobile);
		assertArrayEquals(read(photo), download(user.getString("avatarbig")));
		assertFalse(oldAvatar.equals(user.getString("avatar")));
		assertArrayEquals(read(video), download(user.getString("url")));
		JSONObject cert = certification(mobile);
		// The album holds the new photo at index 0 and d.jpg.
		assertEquals(2, cert.getJSONArray("album").length());
		assertArrayEquals(read(photo), download(cert.getJSONArray("album").getJSONObject(0).getString("imgurlbig")));
		JSONArray applications = cert.getJSONArray("applications");
		// 12 applications: ten posted, the first form submission and this one, the newest at index
		// 11 with status 0.
		assertEquals(12, applications.length());
		assertEquals("0 提交乘客认证申请", applications.getJSONObject(11).getString("status") + " "
				+ applications.getJSONObject(11).getString("content"));

		// Once approved, the title's back button logs in again and opens the main screen.
		get("admin/audit?mobile=" + mobile + "&status=1");
		// After status 1 approves the user, the progress screen's back button must start
		// SidarActivity.
		reviewed.findViewById(R.id.button_title_left).performClick();
		assertEquals(SidarActivity.class.getName(), started(reviewed).getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentFromProgressAndSettings() throws Exception {
		String mobile = newMobile();
		form(mobile, R.id.choose_passenger, MMActivity.class);
		// Posts one application directly, so there is something for rejected() to turn down
		// without filling the form.
		post("apply_save", "token", token(), "keytype", "2");
		AuditProgressActivity progress = rejected(mobile, MMActivity.class);
		// The service link on the progress screen only has to open ContactUsActivity; nothing is
		// sent from there.
		progress.findViewById(R.id.info_aprove_again_service_text).performClick();
		follow(progress, ContactUsActivity.class);

		// Settings is built on its own, with the same user still logged in through
		// BasicApplication.
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		settings.findViewById(R.id.setting_yjfk).performClick();
		feedback(follow(settings, ContactUsActivity.class), "希望增加夜间模式");
		// advice holds just the one message sent from settings.
		assertEquals("[\"希望增加夜间模式\"]", certification(mobile).getJSONArray("advice").toString());
	}

	@Test
	public void passengerFormChecksBeforeSending() throws Exception {
		String mobile = newMobile();
		MMActivity mm = form(mobile, R.id.choose_passenger, MMActivity.class);
		// Each click of submit must show the next message in this order, because each pass fixes
		// only the field its message names.
		String[] messages = { "请输入昵称", "请输入年龄", "请上传个人近期照片", "请上传个人视频" };
		for (int i = 0; i < messages.length; i++) {
			// Resetting each round makes dialogText read the dialog from this click.
			ShadowAlertDialog.reset();
			mm.findViewById(R.id.button_title_right).performClick();
			assertEquals(messages[i], dialogText());
			if (i == 0) {
				change(mm, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "小雨");
			} else if (i == 1) {
				// Fixes the age, then sets up a photo attempt that must leave no photo.
				age(mm, 0);
				// A crop cancelled leaves no photo.
				mm.findViewById(R.id.perfect_info_user_pic).performClick();
				popup(R.id.btn_take_first);
				// A camera result with no picture still starts the crop, and cancelling the crop
				// keeps the form without a photo.
				shadowOf(mm).receiveResult(started(mm), Activity.RESULT_OK, null);
				shadowOf(mm).receiveResult(started(mm), Activity.RESULT_CANCELED, null);
			} else if (i == 2) {
				// Fixes the photo.
				photo(mm, R.id.perfect_info_user_pic);
				// A video chosen and deleted again is no video.
				record(mm);
				// The video delete button removes the recorded video, so the fourth message still
				// appears.
				mm.findViewById(R.id.perfect_info_video_delete).performClick();
			}
		}
		// A video of the device whose frame cannot be read is taken without a picture.
		chooseVideo(mm, file("blank.mp4"));
		// blank.mp4 is never written and has no frame registered, yet the video is accepted and
		// the play frame shown.
		assertEquals(View.VISIBLE, mm.findViewById(R.id.perfect_info_video_play_frame).getVisibility());
		// A video over 5 MB is refused as well.
		String video = record(mm);
		try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
			// 6,000,000 bytes is above 5 MB on either reading: 5,000,000 or 5,242,880.
			file.setLength(6000000);
		}
		mm.findViewById(R.id.button_title_right).performClick();
		assertEquals("您选择的视频太大了哦，亲", ShadowToast.getTextOfLatestToast());
		// Lets pending work run, so the empty nickname proves nothing was saved for the refused
		// video.
		idle();
		assertEquals("", user(mobile).getString("nickname"));
		// A video gone before the upload reaches it stops the upload and its progress dialog.
		new File(video).delete();
		// Deleting the file after the size check passes makes the upload itself find it missing.
		mm.findViewById(R.id.button_title_right).performClick();
		await(() -> "视频文件不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be gone after the missing-file toast.
		assertFalse(busy());

		// The camera's photo still reaches the crop when the form was recreated meanwhile.
		ActivityController<MMActivity> form = Robolectric.buildActivity(MMActivity.class, mm.getIntent()).setup();
		// A second form for the same intent. Its activity is recreated between starting the camera
		// and receiving the result, so the result lands on a new instance that must still start
		// the crop.
		form.get().findViewById(R.id.perfect_info_user_pic).performClick();
		popup(R.id.btn_take_first);
		Intent camera = started(form.get());
		shadowOf(form.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop started from the new instance is checked by its action.
		assertEquals("com.android.camera.action.CROP", started(form.get()).getAction());
	}

	// ---------- steps through the screens ----------

	/** Logs in as a new user, picks the role and gets its form. */
	private static <T extends Activity> T form(String mobile, int role, Class<T> type) throws Exception {
		// The role is chosen by clicking the view whose id is passed, and the screen of the given
		// type is returned.
		ChooseIdentityActivity choose = follow(logIn(mobile), ChooseIdentityActivity.class);
		choose.findViewById(role).performClick();
		return follow(choose, type);
	}

	/**
	 * Logs in and fills the shortest passenger form.
	 */
	private static AuditProgressActivity passenger(String mobile) throws Exception {
		return passenger(form(mobile, R.id.choose_passenger, MMActivity.class));
	}

	/** The shortest passenger form: nickname, age, photo and a recorded video. */
	private static AuditProgressActivity passenger(MMActivity mm) throws Exception {
		// Age row 1 and a recorded video, then submit, returning the progress screen.
		change(mm, R.id.perfect_info_setnick, PerfectInfomation.class, R.id.perfect_info_text, "小雨");
		age(mm, 1);
		photo(mm, R.id.perfect_info_user_pic);
		record(mm);
		return submit(mm);
	}

	/** Turned down by the operator, the user logs in again and opens the progress from the form. */
	private static AuditProgressActivity rejected(String mobile, Class<? extends Activity> form) throws Exception {
		get("admin/audit?mobile=" + mobile + "&status=2&result=x");
		// result=x is any rejection text. The user then logs in again to get the locked form,
		// where the progress link is visible.
		Activity locked = follow(logIn(mobile), form);
		locked.findViewById(R.id.info_look_progres).performClick();
		AuditProgressActivity progress = follow(locked, AuditProgressActivity.class);
		await(() -> progress.findViewById(R.id.audit_bottom_layout).getVisibility() == View.VISIBLE);
		return progress;
	}

	/**
	 * Succeeds only if the success dialog appears and the progress screen is opened next.
	 */
	private static AuditProgressActivity submit(Activity form) throws Exception {
		ShadowAlertDialog.reset();
		form.findViewById(R.id.button_title_right).performClick();
		assertEquals("提交成功", dialogText());
		return follow(form, AuditProgressActivity.class);
	}

	/**
	 * Opens the age list, taps the given row, confirms, and goes back so the form receives the
	 * choice.
	 */
	private static void age(Activity form, int row) throws Exception {
		form.findViewById(R.id.perfect_info_setage).performClick();
		SelectAgeActivity ages = follow(form, SelectAgeActivity.class);
		ListView list = (ListView) ages.findViewById(R.id.select_age_list);
		// Position and id are both the row number, and the view is built fresh from the adapter.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ages.findViewById(R.id.button_title_right).performClick();
		back(form, ages);
	}

	/** The camera app takes the photo, then the crop app writes the square the form reads. */
	private static String photo(Activity form, int view) throws Exception {
		// The first popup entry is the camera.
		form.findViewById(view).performClick();
		popup(R.id.btn_take_first);
		Intent camera = started(form);
		// The picture is written where the camera intent's EXTRA_OUTPUT points, before the result,
		// because the form reads that file.
		picture(path(form, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result is followed by a crop, whose output path is what the caller gets.
		return crop(form);
	}

	/**
	 * Expects the crop intent to be the activity's latest started intent.
	 */
	private static String crop(Activity form) throws Exception {
		Intent crop = started(form);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's output file is written before its result is delivered.
		String path = picture(path(form, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Lets the form finish processing the cropped file before the caller continues.
		idle();
		return path;
	}

	/** Records a video; the test plays the recorder (the file), the retriever and the player. */
	private static String record(MMActivity mm) throws Exception {
		// The first popup entry opens the recorder.
		mm.findViewById(R.id.perfect_info_video_pic).performClick();
		popup(R.id.btn_take_first);
		RecordActivity recorder = follow(mm, RecordActivity.class);
		Button button = (Button) recorder.findViewById(R.id.record_button);
		// The first click starts recording and must change the label, and the second stops it.
		button.performClick();
		assertEquals("停止", button.getText().toString());
		button.performClick();
		// The recorder reports its file in MMTEMPVIDEOPATH. video() fills that path with bytes, a
		// frame and a duration for the shadows.
		String path = video(shadowOf(recorder).getResultIntent().getStringExtra("MMTEMPVIDEOPATH"));
		// Back delivers the recorder's result, and the form must then show its play frame.
		back(mm, recorder);
		assertEquals(View.VISIBLE, mm.findViewById(R.id.perfect_info_video_play_frame).getVisibility());
		return path;
	}

	/** A video of the device: the popup shows no label for this entry, so it is pressed directly. */
	private static void chooseVideo(MMActivity mm, String path) throws Exception {
		// Puts the path into the video table so the video list can show it.
		row(mm, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
		mm.findViewById(R.id.perfect_info_video_pic).performClick();
		popup(R.id.btn_take_second);
		SelectedVideoActivity videos = follow(mm, SelectedVideoActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.video_listview);
		// Picks the first row of the video list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		back(mm, videos);
	}

	/** Picks pictures of the device in the album screen, opened from the form's grid. */
	private static void album(Activity form, String... paths) throws Exception {
		// Each path is inserted as a row of the images table, so the album screen can list it.
		for (String path : paths) {
			row(form, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
		}
		GridView grid = (GridView) form.findViewById(R.id.info_album_gridview);
		// The last grid cell is the add cell, and its button opens the popup.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.button)
				.performClick();
		popup(R.id.btn_take_second);
		AlbumActivity album = follow(form, AlbumActivity.class);
		GridView pictures = (GridView) album.findViewById(R.id.album_gridview);
		// Positions are clicked from paths.length - 1 down to 0.
		for (int i = paths.length - 1; i >= 0; i--) {
			pictures.performItemClick(pictures.getAdapter().getView(i, null, pictures), i, i);
		}
		album.findViewById(R.id.button_title_right).performClick();
		back(form, album);
	}

	private static void feedback(ContactUsActivity contact, String text) throws Exception {
		type(contact, R.id.info_service_edit, text);
		contact.findViewById(R.id.contact_su_butt).performClick();
		// Waits until the contact screen finishes after sending.
		await(contact::isFinishing);
	}

	private static boolean busy() {
		// True while any shown ProgressDialog is still visible.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/**
	 * Builds the row view fresh from the adapter with a null convertView, so the text reflects
	 * current adapter data.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	// ---------- the server ----------

	private static JSONObject user(String mobile) throws Exception {
		// Admin endpoints return JSON for the user and for the certification record by mobile
		// number.
		return new JSONObject(get("admin/user?mobile=" + mobile));
	}

	private static JSONObject certification(String mobile) throws Exception {
		return new JSONObject(get("admin/certification?mobile=" + mobile));
	}

	/**
	 * The token of the user logged in through BasicApplication, used for direct posts.
	 */
	private static String token() {
		return BasicApplication.getInstance().getUser().getToken();
	}

	private static byte[] download(String url) throws Exception {
		// readAllBytes needs Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	// ---------- what the host's apps and the media store hold ----------

	private static String file(String name) {
		// Paths live under the app's external files directory.
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name).getPath();
	}

	/** Writes a picture (each one different) at the path or under the name. */
	private static String picture(String name) throws Exception {
		// Names starting with "/" are used as full paths, like the camera and crop outputs; other
		// names go under file().
		String path = name.startsWith("/") ? name : file(name);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// TestApp.jpeg writes a JPEG of one random colour, so each picture's bytes differ.
			jpeg(out, Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256)));
		}
		return path;
	}

	/** A recorded video: its bytes, its first frame for the retriever, its length for the player. */
	private static String video(String path) throws Exception {
		// 300,000 random bytes keep each video under the 5 MB limit and distinct.
		byte[] bytes = new byte[300000];
		RANDOM.nextBytes(bytes);
		Files.write(new File(path).toPath(), bytes);
		// MediaMetadataRetriever.getFrameAtTime() asks the shadow for the frame at time 1.
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
		// Gives the shadow player a duration of 12345 ms and a preparation delay of 0 for this
		// path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12345, 0));
		return path;
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/**
	 * Inserts a row whose DATA column is the path and returns the new row's URI.
	 */
	private static Uri row(Activity activity, Uri table, String path) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, path);
		return activity.getContentResolver().insert(table, row);
	}

	/** The file behind a file:// or media store URI. */
	private static String path(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Otherwise the provider is queried and the first column of the first row is taken as the
		// path.
		try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
			row.moveToFirst();
			return row.getString(0);
		}
	}
}
