package com.welvatro.ttdc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.ttdc.activity.LoginActivity;
import com.welvatro.ttdc.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;

/** Shared test helper: the stub server in this JVM, and the steps a user takes through the app. */
public final class TestApp {
	private static final Random RANDOM = new Random();

	private TestApp() {
	}

	/** Starts the stub server once per JVM on a free port and points the app at it. */
	public static synchronized String root() {
		String root = System.getProperty("ttdc.sys_root");
		if (root == null) {
			StubServer server = StubServer.start(0);
			root = "http://127.0.0.1:" + server.getPort() + "/";
			System.setProperty("ttdc.sys_root", root);
			System.setProperty("ttdc.place_root", root + "place/");
		}
		return root;
	}

	/** A GET on the stub server (its admin pages), answered as text. */
	public static String get(String path) throws Exception {
		try (InputStream in = new URL(root() + path).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}

	public static String newMobile() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Lets the app's background work (requests, image loads) finish and deliver within this test,
	 * so that none of it lands on the next test's main looper. Call it after each test.
	 */
	@SuppressWarnings("unchecked")
	public static void settle() throws Exception {
		Field net = HemaNetWorker.class.getDeclaredField("EXECUTOR");
		net.setAccessible(true);
		((ExecutorService) net.get(null)).submit(() -> null).get(20, TimeUnit.SECONDS);
		Field images = XtomImageWorker.class.getDeclaredField("pool");
		images.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) images.get(null);
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// Screens' own threads (the login countdown) go on: their windows are closed, so what
		// they still change is not laid out in the next test.
		Field open = XtomActivityManager.class.getDeclaredField("activities");
		open.setAccessible(true);
		for (Activity activity : new ArrayList<Activity>((List<Activity>) open.get(null))) {
			View decor = activity.getWindow().getDecorView();
			if (decor.getParent() != null)
				activity.getWindowManager().removeViewImmediate(decor);
		}
	}

	/** Waits for the activity to start another screen and builds that screen. */
	public static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(next[0].getComponent().getClassName()))
			fail("started " + next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** The message of the newest text dialog (not a progress dialog), once one shows. */
	public static String dialogText() throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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
		ShadowAlertDialog.reset();
		login.findViewById(R.id.reg_sendcode).performClick();
		dialogText();
		return get("admin/code?mobile=" + mobile).trim();
	}

	/** Logs in through the login screen with the number and the code the server issued. */
	public static LoginActivity logIn(String mobile) throws Exception {
		LoginActivity login = loginScreen();
		String code = requestCode(login, mobile);
		type(login, R.id.reg_setcode, code);
		((CheckBox) login.findViewById(R.id.reg_checkbox)).setChecked(true);
		login.findViewById(R.id.reg_next_butt).performClick();
		assertNotNull(login);
		return login;
	}
}
