/*
 * Checks the phone-number login flow against the server. It covers the launcher screen, which
 * loads system info, requesting and entering a verification code, the local checks that stop a
 * login before any request, auto-login from saved preferences, and the identity choice that saves
 * the user's sex and opens the matching form. Every test makes a fresh number with newMobile, so
 * accounts never collide. Codes come from requestCode, and follow moves on to the screen of the
 * given class that a screen starts and returns it.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.dialogText;
import static com.welvatro.ttdc.TestApp.follow;
import static com.welvatro.ttdc.TestApp.get;
import static com.welvatro.ttdc.TestApp.logIn;
import static com.welvatro.ttdc.TestApp.loginScreen;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.requestCode;
import static com.welvatro.ttdc.TestApp.text;
import static com.welvatro.ttdc.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.welvatro.ttdc.activity.ChooseIdentityActivity;
import com.welvatro.ttdc.activity.LoginActivity;
import com.welvatro.ttdc.activity.StartActivity;
import com.welvatro.ttdc.basic.BasicApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void settle() throws Exception {
		TestApp.settle();
	}

	@Test
	public void launcherSendsInitAndShowsLogin() throws Exception {
		LoginActivity login = loginScreen();
		// The title shows that the launcher went on to the login screen.
		assertEquals("验证手机", text(login, R.id.text_title));
		// A web-service value is present only once the init request has been answered.
		assertNotNull(BasicApplication.getInstance().getSysInitInfo().getSys_web_service());
	}

	@Test
	public void newUserLogsInAndDeviceIsSaved() throws Exception {
		String mobile = newMobile();
		LoginActivity login = loginScreen();
		String code = requestCode(login, mobile);
		// After a code request, the button shows a countdown ending in 秒 (seconds) and stays
		// disabled while it runs.
		assertTrue(text(login, R.id.reg_sendcode).endsWith("秒"));
		assertFalse(login.findViewById(R.id.reg_sendcode).isEnabled());

		// Once, a wrong code: the server's message shows and the user stays.
		type(login, R.id.reg_setcode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		((CheckBox) login.findViewById(R.id.reg_checkbox)).setChecked(true);
		// The wrong code is (code + 1) mod 10000, padded to four digits, so it always differs from
		// the real one: "0042" becomes "0043" and "9999" becomes "0000". The reset drops earlier
		// dialogs so that dialogText reads the one this click opens.
		ShadowAlertDialog.reset();
		login.findViewById(R.id.reg_next_butt).performClick();
		assertEquals("验证码错误", dialogText());
		// No next screen is started, so the user stays on login.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.reg_setcode, code);
		login.findViewById(R.id.reg_next_butt).performClick();
		follow(login, ChooseIdentityActivity.class);
		assertEquals(mobile, BasicApplication.getInstance().getUser().getMobile());
		// The push channel id is registered asynchronously, so this polls until the server holds a
		// non-empty channelid for this number.
		await(() -> get("admin/user?mobile=" + mobile).contains("\"channelid\":\"")
				&& !get("admin/user?mobile=" + mobile).contains("\"channelid\":\"\""));
	}

	@Test
	public void autoLoginGoesStraightOn() throws Exception {
		String mobile = newMobile();
		follow(logIn(mobile), ChooseIdentityActivity.class);
		// These saved values stand as an earlier login with auto-login on. Clearing the in-memory
		// user makes StartActivity log in again from preferences alone.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "AUTOLOGIN", "true");
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "USERLOGINNAME", mobile);
		BasicApplication.getInstance().setUser(null);

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		follow(start, ChooseIdentityActivity.class);
		assertEquals(mobile, BasicApplication.getInstance().getUser().getMobile());
	}

	@Test
	public void chooseIdentitySavesSexAndOpensForm() throws Exception {
		// Each pair is a sex and the simple class name of the form it should open. 男 clicks the
		// owners button and 女 clicks the passenger one.
		String[][] choices = { { "男", "OwnerActivity" }, { "女", "MMActivity" } };
		for (String[] choice : choices) {
			String mobile = newMobile();
			ChooseIdentityActivity choose = follow(logIn(mobile), ChooseIdentityActivity.class);
			choose.findViewById("男".equals(choice[0]) ? R.id.choose_owners : R.id.choose_passenger)
					.performClick();
			// A one-element array holds the intent because the lambda cannot assign a local
			// variable. The await polls until a start is recorded.
			Intent[] next = new Intent[1];
			await(() -> (next[0] = shadowOf(choose).getNextStartedActivity()) != null);
			assertTrue(next[0].getComponent().getClassName().endsWith("." + choice[1]));
			// The form is opened with JUDGEAUDITSTATE "0", unlike the "2" that the side menu
			// passes in MainScreenTest.
			assertEquals("0", next[0].getStringExtra("JUDGEAUDITSTATE"));
			assertTrue(get("admin/user?mobile=" + mobile).contains("\"sex\":\"" + choice[0] + "\""));
		}
	}

	@Test
	public void loginScreenChecksStopBeforeAnyRequest() throws Exception {
		LoginActivity login = loginScreen();
		Button codeButton = (Button) login.findViewById(R.id.reg_sendcode);
		// With an empty number, the code request is refused locally. A 7-digit number is then
		// refused as malformed.
		codeButton.performClick();
		assertEquals("请输入手机号", dialogText());
		type(login, R.id.reg_user_phone, "1391234");
		codeButton.performClick();
		assertEquals("您输入的手机号不正确", dialogText());

		// A code typed without a prior code request is refused before any login call.
		type(login, R.id.reg_setcode, "1234");
		login.findViewById(R.id.reg_next_butt).performClick();
		assertEquals("请先验证手机号", dialogText());

		String mobile = newMobile();
		String code = requestCode(login, mobile);
		type(login, R.id.reg_setcode, code);
		login.findViewById(R.id.reg_next_butt).performClick();
		// A correct code with the terms box unchecked is stopped by the terms dialog, and no
		// screen is started.
		assertEquals("您还未同意特特搭车服务条款", dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

}
