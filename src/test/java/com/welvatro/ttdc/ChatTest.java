/*
 * Drives a private chat from end to end under Robolectric. One user sends two messages, and a
 * second user who logs in later finds them both in the local unread-count store and in the chat
 * list. Both users share the single test Application, so each one is logged in through logInTo,
 * which also opens the main screen to start that user's chat. Between users, logOut clears the
 * in-memory user, the saved login keys and the chat store. The send helper keeps pressing the send
 * button until the edit box is empty.
 */
package com.welvatro.ttdc;

import static com.welvatro.ttdc.TestApp.await;
import static com.welvatro.ttdc.TestApp.logIn;
import static com.welvatro.ttdc.TestApp.logInAs;
import static com.welvatro.ttdc.TestApp.newMobile;
import static com.welvatro.ttdc.TestApp.text;
import static com.welvatro.ttdc.TestApp.type;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.ttdc.activity.SidarActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.chat.ChatPrivateActivity;
import com.welvatro.ttdc.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@After
	public void settle() throws Exception {
		TestApp.settle();
	}

	/**
	 * Robolectric gives one Application per test, so A's and B's phones would share one local chat
	 * store and one chat connection. They take turns on it as two people on one phone would: A logs
	 * in, the main screen starts A's chat, A writes to B and logs out (the logout clears the saved
	 * login and the chat store); then B logs in and the main screen starts B's chat. The chat server
	 * keeps A's messages until B comes online, as it does for any phone that is off.
	 */
	@Test
	public void twoMessagesReachTheOtherUser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String mobileA = newMobile(), mobileB = newMobile();
		// B is logged in first only to obtain B's server id, nickname and avatar, which A's chat
		// intent needs. B is then logged out so that A starts from an empty store.
		logIn(mobileB);
		// The user is read on the next line, so this waits until the login has stored one in
		// BasicApplication.
		await(() -> BasicApplication.getInstance().getUser() != null);
		User b = BasicApplication.getInstance().getUser();
		logOut();

		// A's phone
		logInTo(mobileA);
		User a = BasicApplication.getInstance().getUser();
		Intent open = new Intent(app, ChatPrivateActivity.class);
		// "true" shows the send bar, as the asserts at the end of this test check.
		open.putExtra("ISSHOWSEND", "true");
		open.putExtra("to_client_id", b.getId());
		open.putExtra("to_nickname", b.getNickname());
		open.putExtra("to_avatar", b.getAvatar());
		ChatPrivateActivity chatA = Robolectric.buildActivity(ChatPrivateActivity.class, open).setup().get();
		send(chatA, "hello B");
		send(chatA, "see you at 8");
		// The list reaches 2 only after the screen has accepted both sends.
		await(() -> ((ListView) chatA.findViewById(R.id.chat_private_list)).getCount() == 2);
		logOut();

		// B's phone
		logInTo(mobileB);
		// Polls until B's chat has pulled the messages held for it: a single row for A whose count
		// string is "2".
		await(() -> {
			ArrayList<FirPagCount> rows = FirPagDBClient.get(app).select();
			return rows.size() == 1 && "2".equals(rows.get(0).getcount());
		});
		FirPagCount row = FirPagDBClient.get(app).select().get(0);
		assertEquals(a.getId(), row.getdxclientid());
		assertEquals("see you at 8", row.getcontent());

		Intent openB = new Intent(app, ChatPrivateActivity.class);
		openB.putExtra("ISSHOWSEND", "true");
		openB.putExtra("to_client_id", a.getId());
		openB.putExtra("to_nickname", row.getdxclientname());
		openB.putExtra("to_avatar", row.getdxclientavatar());
		ChatPrivateActivity chatB = Robolectric.buildActivity(ChatPrivateActivity.class, openB).setup().get();
		ListView list = (ListView) chatB.findViewById(R.id.chat_private_list);
		assertEquals(2, list.getCount());
		// Each item is the sender's nickname, a full-width colon and the message text, oldest
		// first.
		assertEquals(a.getNickname() + "：hello B", list.getItemAtPosition(0));
		assertEquals(a.getNickname() + "：see you at 8", list.getItemAtPosition(1));
		assertEquals(View.VISIBLE, chatB.findViewById(R.id.chat_private_sendbar).getVisibility());
		// Opening the talk resets the stored unread count for that row to "0".
		assertEquals("0", FirPagDBClient.get(app).select().get(0).getcount());

		// Opened without ISSHOWSEND (as from the current orders), the screen only shows the talk.
		openB.removeExtra("ISSHOWSEND");
		ChatPrivateActivity readOnly = Robolectric.buildActivity(ChatPrivateActivity.class, openB).setup().get();
		assertEquals(2, ((ListView) readOnly.findViewById(R.id.chat_private_list)).getCount());
		assertEquals(View.GONE, readOnly.findViewById(R.id.chat_private_sendbar).getVisibility());
	}

	/**
	 * Logs in through the login screen, then opens the main screen, whose onCreate starts the chat
	 * (SidarActivity.initChat). A new user is not approved yet, so the login itself goes on to the
	 * identity choice; the main screen is where an approved one lands.
	 */
	private SidarActivity logInTo(String mobile) throws Exception {
		logInAs(mobile);
		// Callers ignore the returned screen; building it is what starts the chat.
		return Robolectric.buildActivity(SidarActivity.class).setup().get();
	}

	/** What the app's logout (SidarActivity.cancellationSuccess, SetActivity) clears on the phone. */
	private void logOut() {
		Context app = RuntimeEnvironment.getApplication();
		BasicApplication.getInstance().setUser(null);
		// Empty strings replace the saved login name, login code and auto-login flag.
		for (String key : new String[] { "USERLOGINNAME", "LOGINCODE", "AUTOLOGIN" })
			XtomSharedPreferencesUtil.save(app, key, "");
		FirPagDBClient.get(app).clearTalk();
	}

	/** Types and sends; while the chat is still connecting the text stays and the user sends again. */
	private void send(ChatPrivateActivity chat, String text) throws Exception {
		type(chat, R.id.chat_private_edit, text);
		// Each poll returns true once the edit box is empty, meaning the text was sent. Otherwise
		// it clicks send again and returns false. For example, a click made while the connection
		// is still pending leaves "hello B" in place, so the next poll clicks again.
		await(() -> {
			if (text(chat, R.id.chat_private_edit).isEmpty())
				return true;
			chat.findViewById(R.id.chat_private_send).performClick();
			return false;
		});
	}
}
