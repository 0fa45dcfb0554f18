/*
 * Runs the start screen against the in-JVM server and inspects the screen it opens. root() is
 * called first, so the ttdc.sys_root property is set before StartActivity is built. TestApp.await
 * then polls the main looper until a next screen is launched, and that intent is used to build the
 * screen for real. print walks its view tree depth-first, and the decor view is drawn into a
 * bitmap of its laid-out size.
 */
package com.welvatro.ttdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.ttdc.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the stub server and prosody, then the app from its launcher. Prints
 * the texts of the screen it lands on and saves that screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + TestApp.root());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The next screen is launched only after asynchronous work, so this polls for up to
		// await's 20 seconds instead of reading once; the one-element array lets the lambda keep
		// the intent.
		TestApp.await(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class);
		// The screen is built from the intent it was started with, so it sees the extras
		// StartActivity put there.
		Activity screen = Robolectric.buildActivity(type, next[0]).setup().get();
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + type.getSimpleName());
		print(root);
		// The decor only has a size because setup laid it out; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start-screen.png");
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree, so only what shows is
		// printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
