/*
 * Drives the app inside Robolectric against a server running in the same JVM. root() starts that
 * server once and publishes its address as system properties. The screen helpers click through
 * activities and pass intents through a Parcel, while send, post and upload act as a second phone
 * calling the web service directly. Asynchronous work is flushed two ways: await idles the main
 * looper in a 20-second poll, and answered waits behind HemaNetWorker's executor. Tests reach
 * root() before any screen (loginScreen does) and call settle() after each test.
 */
package com.welvatro.ttdc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.ttdc.activity.LoginActivity;
import com.welvatro.ttdc.activity.StartActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.model.SysInitInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** Shared test helper: the stub server in this JVM, and the steps a user takes through the app. */
public final class TestApp {
	/**
	 * Unseeded, so numbers differ between runs and two calls can still give the same number.
	 */
	private static final Random RANDOM = new Random();

	private TestApp() {
	}

	/** Starts the stub server once per JVM on a free port and points the app at it. */
	public static synchronized String root() {
		// The property doubles as the once-per-JVM flag: only the first call of this synchronized
		// method sees null, and every later test reuses that server.
		String root = System.getProperty("ttdc.sys_root");
		if (root == null) {
			// 0 asks for a free port; getPort reports the one actually bound.
			StubServer server = StubServer.start(0);
			root = "http://127.0.0.1:" + server.getPort() + "/";
			System.setProperty("ttdc.sys_root", root);
			// Both roots are the one server; place requests go under its place/ path.
			System.setProperty("ttdc.place_root", root + "place/");
		}
		return root;
	}

	/** A GET on the stub server (its admin pages), answered as text. */
	public static String get(String path) throws Exception {
		try (InputStream in = new URL(root() + path).openStream()) {
			// Bytes are collected whole and decoded once, so a UTF-8 character split across two
			// reads stays intact.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}

	public static String newMobile() {
		// Always 11 digits: 139 plus eight zero-padded digits, e.g. nextInt giving 4521 yields
		// 13900004521.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked only after an idle, so even one that holds at once runs the
		// looper once.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Gives other threads time to post their results before the next idle.
			Thread.sleep(20);
		}
		// fail throws AssertionError, so a timeout ends the test.
		fail("timed out");
	}

	/**
	 * Lets the app's background work (requests, image loads) finish and deliver within this test,
	 * so that none of it lands on the next test's main looper. Call it after each test.
	 */
	@SuppressWarnings("unchecked")
	public static void settle() throws Exception {
		// Requests are flushed first so their handlers have run before the image pool is checked.
		answered();
		Field images = XtomImageWorker.class.getDeclaredField("pool");
		images.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) images.get(null);
		// Both tests are needed: the active count alone misses tasks still waiting in the queue.
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// Delivers what the finished image loads posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Screens' own threads (the login countdown) go on: their windows are closed, so what
		// they still change is not laid out in the next test.
		Field open = XtomActivityManager.class.getDeclaredField("activities");
		open.setAccessible(true);
		// Iterates a copy, so the manager's own list may change while windows close.
		for (Activity activity : new ArrayList<Activity>((List<Activity>) open.get(null))) {
			View decor = activity.getWindow().getDecorView();
			// A decor never attached, or already removed, has no parent, and removing it from the
			// window manager would throw.
			if (decor.getParent() != null)
				activity.getWindowManager().removeViewImmediate(decor);
		}
	}

	/** A load-more that fails, the network being down, and then one with the network up again. */
	public static void loadmoreFailsThenAgain(XtomRefreshLoadmoreLayout pages) throws Exception {
		// The network goes down before the first load so its request hits the closed port;
		// answered lets that failure be handled before the network returns.
		network(false);
		pages.getOnStartListener().onStartLoadmore(pages);
		answered();
		network(true);
		// This second request is left unanswered; the caller waits for it.
		pages.getOnStartListener().onStartLoadmore(pages);
	}

	/** Lets the requests sent so far be answered (one at a time, in order) and handled. */
	private static void answered() throws Exception {
		// A no-op is submitted and awaited: with tasks run one at a time in order, it completes
		// only after every request queued before it.
		Field net = HemaNetWorker.class.getDeclaredField("EXECUTOR");
		net.setAccessible(true);
		((ExecutorService) net.get(null)).submit(() -> null).get(20, TimeUnit.SECONDS);
		// Runs the handlers those answers posted to the main looper.
		idle();
	}

	/**
	 * The init info in force before network(false), restored by network(true); calling
	 * network(true) without a prior false sets null.
	 */
	private static SysInitInfo up;

	/** The network goes down (the web service is at a closed port) or comes up again. */
	public static void network(boolean on) throws Exception {
		BasicApplication app = BasicApplication.getInstance();
		if (on) {
			app.setSysInitInfo(up);
			return;
		}
		up = app.getSysInitInfo();
		// Binding port 0 and closing at once gives a local port with nothing listening, so
		// requests to it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The replacement info is built from JSON holding only sys_web_service.
		app.setSysInitInfo(new SysInitInfo(new JSONObject().put("sys_web_service",
				"http://127.0.0.1:" + closed.getLocalPort() + "/index.php/webservice/index/")));
	}

	/** Lets the main looper run what is due now. */
	public static void idle() throws Exception {
		// A condition that always holds makes await idle the main looper once and return without
		// sleeping.
		await(() -> true);
	}

	/** Waits for the activity to start another screen; answers that screen's intent. */
	public static Intent started(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes what it returns, so successive calls get successive
		// screens in launch order.
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start another screen and builds that screen. */
	public static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
		Intent next = started(from);
		// Compared by class name; any other screen fails the test.
		if (!type.getName().equals(next.getComponent().getClassName()))
			fail("started " + next.getComponent().getClassName());
		// Built from a parcelled copy, so extras that cannot be parcelled fail here as they would
		// on a device.
		return Robolectric.buildActivity(type, parcelled(next)).setup().get();
	}

	/** The finished screen's result goes back to the screen that started it. */
	public static void back(Activity to, Activity from) throws Exception {
		// A result is only delivered from a screen that has called finish.
		assertTrue(from.isFinishing());
		// from.getIntent() is the request that started it; an unset result intent stays null
		// through parcelled.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				parcelled(shadowOf(from).getResultIntent()));
		idle();
	}

	/** The intent as another screen gets it: through a Parcel, as the platform hands it on. */
	public static Intent parcelled(Intent intent) {
		if (intent == null)
			return null;
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start before reading back what was written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The copy holds its own data once read, so the parcel can be recycled.
		parcel.recycle();
		// Lets extras whose classes belong to the app unmarshal with the test's class loader.
		copy.setExtrasClassLoader(TestApp.class.getClassLoader());
		return copy;
	}

	/** Edits a field in its own screen, whose result goes back to the form. */
	public static void change(Activity form, int field, Class<? extends Activity> screen, int box, String value)
			throws Exception {
		// The click on the field must open the editor screen, or follow fails.
		form.findViewById(field).performClick();
		Activity editor = follow(form, screen);
		type(editor, box, value);
		// The title's right button submits the edit and finishes the editor with its result.
		editor.findViewById(R.id.button_title_right).performClick();
		back(form, editor);
	}

	/** Presses the button of the newest popup window. */
	public static void popup(int button) {
		// With no popup shown yet, getLatestPopupWindow gives null and this throws
		// NullPointerException.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
	}

	/** The message of the newest text dialog (not a progress dialog), once one shows. */
	public static String dialogText() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so the progress shown while a request runs
		// is skipped until a text dialog appears.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the app from its launcher, which sends INIT and opens the login screen. */
	public static LoginActivity loginScreen() throws Exception {
		root();
		// Screens an earlier step started but nobody opened are not the launcher's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return follow(start, LoginActivity.class);
	}

	/** Requests a code for the number on the login screen and answers the server's code. */
	public static String requestCode(LoginActivity login, String mobile) throws Exception {
		type(login, R.id.reg_user_phone, mobile);
		// Cleared so dialogText waits for the dialog of this click, not one left from earlier.
		ShadowAlertDialog.reset();
		login.findViewById(R.id.reg_sendcode).performClick();
		// The dialog marks the server's answer; the server has issued the code by then.
		dialogText();
		// The admin page returns the issued code; trim drops surrounding whitespace such as a
		// trailing newline.
		return get("admin/code?mobile=" + mobile).trim();
	}

	/** Logs in through the login screen with the number and the code the server issued. */
	public static LoginActivity logIn(String mobile) throws Exception {
		LoginActivity login = loginScreen();
		String code = requestCode(login, mobile);
		type(login, R.id.reg_setcode, code);
		((CheckBox) login.findViewById(R.id.reg_checkbox)).setChecked(true);
		login.findViewById(R.id.reg_next_butt).performClick();
		return login;
	}

	/** Logs in through the login screen and waits until the app holds that user. */
	public static LoginActivity logInAs(String mobile) throws Exception {
		LoginActivity login = logIn(mobile);
		// The mobile is compared too, so a user still held from an earlier login does not satisfy
		// the wait.
		await(() -> BasicApplication.getInstance().getUser() != null
				&& mobile.equals(BasicApplication.getInstance().getUser().getMobile()));
		return login;
	}

	// ---------- another user's phone, straight to the web service ----------

	/** A POST to the web service, as another user's phone sends it. */
	public static JSONObject send(String name, String type, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(root() + "index.php/webservice/index/" + name)
				.openConnection();
		// Output enabled turns the request into a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", type);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		// With \A as delimiter the whole body is one token; an error status makes getInputStream
		// throw, and an empty body makes next throw.
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	/** A form request of names and values (a token among them for a user's request). */
	public static JSONObject post(String name, String... namesAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments come in name/value pairs, and an odd count throws; only values are encoded,
		// e.g. "b", "c d" gives b=c+d.
		for (int i = 0; i < namesAndValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		return send(name, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
	}

	/** file_upload of a PNG as temp_file "a.png", with the fields of names and values. */
	public static JSONObject upload(byte[] png, String... namesAndValues) throws Exception {
		String boundary = "----testapp";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each name/value pair becomes its own form-data part before the file part.
		for (int i = 0; i < namesAndValues.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + namesAndValues[i] + "\"\r\n\r\n"
					+ namesAndValues[i + 1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"temp_file\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		body.write(png);
		// The closing boundary ends in "--", marking the last part.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send("file_upload", "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/** A black PNG of width x height pixels. */
	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image starts all zero, which is black.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	// ---------- what the host's apps hold ----------

	/** A camera's photo: an 800 x 600 JPEG of one color. */
	public static void jpeg(OutputStream out, int color) {
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// JPEG at quality 90, written to whatever stream the caller gives.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	/**
	 * The device's media store: tables (images, video, file) of file paths, newest first. The app
	 * targets SDK 19, so the platform has a camera's file:// output scanned (scan_file) and hands
	 * the camera the content Uri the scan answers; that Uri is a row of the file table, and what is
	 * written to it goes to the file.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Rows per table, keyed by table name; a row's id is its index in the list.
		 */
		private final Map<String, List<String>> tables = new HashMap<String, List<String>>();

		private List<String> table(Uri uri) {
			return tables.computeIfAbsent(uri.getPathSegments().get(1), name -> new ArrayList<String>());
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			table(uri).add(values.getAsString(MediaStore.MediaColumns.DATA));
			// The id is the new row's index: the third insert into a table gets id 2.
			return ContentUris.withAppendedId(uri, table(uri).size() - 1);
		}

		@Override
		public Bundle call(String method, final String path, Bundle extras) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, path);
			Uri uri = insert(MediaStore.Files.getContentUri("external"), row);
			// Writes opened on the returned Uri go straight to the file at path.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
				try {
					return new FileOutputStream(path);
				} catch (FileNotFoundException e) {
					throw new UncheckedIOException(e);
				}
			});
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column, matching what insert stores.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			List<String> rows = table(uri);
			String id = uri.getLastPathSegment();
			// Walking backwards lists newest first.
			for (int i = rows.size() - 1; i >= 0; i--) {
				// A last segment that is not a number (a table Uri) lists every row; a numeric
				// one, e.g. .../media/1, returns only row 1.
				if (!id.matches("\\d+") || i == Integer.parseInt(id)) {
					cursor.addRow(new Object[] { rows.get(i) });
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME types, deletes or updates: rows only ever grow.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
