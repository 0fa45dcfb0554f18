/*
 * Holds the app's single XMPP connection. init copies the login settings from ChatConfig and
 * starts a thread that runs login, which closes any earlier connection, connects, registers the
 * ChatReceiver for chat messages and the ChatConnectionListener, and logs in. login and disconnect
 * are synchronized, so logins and closes run one at a time. send reads the volatile connection
 * without the lock and works only after a login has succeeded.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;

import java.util.Map;

/**
 * 聊天连接：以 ChatConfig 中的账号登录聊天服务器（XMPP），收发单聊消息
 */
public class HemaChat {
	private static final String TAG = "HemaChat";
	/**
	 * Every device logs in with the same resource, so a second login of the account replaces the
	 * first and the server closes the first stream with "conflict".
	 */
	private static final String RESOURCE = "ttdc";

	private static HemaChat instance;

	private Context context;
	private ChatReceiver receiver;
	private ChatConnectionListener connectionListener;
	/**
	 * Set only after a successful login and cleared by disconnect; volatile so that send on
	 * another thread sees the latest value.
	 */
	private volatile XMPPConnection connection;

	/**
	 * One instance per application (a new Application object, as in each test run, gets its own
	 * and the connection of the one before is closed).
	 */
	public static synchronized HemaChat getInstance(Context context) {
		Context application = context.getApplicationContext();
		// A new instance is made when the application object differs; the old instance's
		// connection is closed on its own thread, so this call does not wait on that instance's
		// lock or on the network.
		if (instance == null || instance.context != application) {
			if (instance != null) {
				final HemaChat old = instance;
				new Thread("HemaChat") {
					@Override
					public void run() {
						old.disconnect();
					}
				}.start();
			}
			instance = new HemaChat(context);
		}
		return instance;
	}

	private HemaChat(Context context) {
		this.context = context.getApplicationContext();
		receiver = new ChatReceiver(context);
		connectionListener = new ChatConnectionListener(context);
	}

	/**
	 * Connects and logs in on a background thread with the current ChatConfig; an earlier
	 * connection is closed first.
	 */
	public void init() {
		// The settings are copied now, so a later change to ChatConfig does not affect this login.
		final String host = ChatConfig.SERVER_IP;
		final int port = ChatConfig.SERVER_PORT;
		final String user = ChatConfig.LOGIN_CID;
		final String password = ChatConfig.LOGIN_PWD;
		new Thread("HemaChat") {
			@Override
			public void run() {
				login(host, port, user, password);
			}
		}.start();
	}

	private synchronized void disconnect() {
		// The listeners are removed before closing, so closing the connection triggers no
		// callbacks in them.
		if (connection != null) {
			connection.removeConnectionListener(connectionListener);
			connection.removePacketListener(receiver);
			connection.disconnect();
			connection = null;
		}
	}

	private synchronized void login(String host, int port, String user,
			String password) {
		disconnect();
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		XMPPConnection xmpp = new XMPPConnection(config);
		try {
			xmpp.connect();
			xmpp.addConnectionListener(connectionListener);
			// Registered before login, so messages kept offline for this user are received too.
			xmpp.addPacketListener(receiver, new MessageTypeFilter(
					Message.Type.chat));
			xmpp.login(user, password, RESOURCE);
			// connection is set only after login succeeds, so on failure it stays null and send
			// returns null.
			connection = xmpp;
			Log.i(TAG, "聊天登录成功 " + xmpp.getUser());
		} catch (XMPPException e) {
			Log.w(TAG, "聊天登录失败", e);
			// The failed connection is closed and dropped; it was never stored in connection, so
			// its listeners go with it.
			xmpp.disconnect();
		}
	}

	/**
	 * Sends a chat message to toId@<service domain> with the given message properties.
	 * 
	 * @return the sent message, or null when not logged in
	 */
	public Message send(String toId, String body,
			Map<String, String> properties) {
		// The field is read once into a local, since disconnect may set it to null between the
		// checks and the send.
		XMPPConnection xmpp = connection;
		if (xmpp == null || !xmpp.isAuthenticated())
			return null;
		// The recipient is the bare id plus the server's service name; the sender is this
		// connection's full user address, including the resource.
		Message message = new Message(toId + "@" + xmpp.getServiceName(),
				Message.Type.chat);
		message.setFrom(xmpp.getUser());
		message.setBody(body);
		// A property with no value is left out (Smack takes only non-null values).
		for (Map.Entry<String, String> property : properties.entrySet())
			if (property.getValue() != null)
				message.setProperty(property.getKey(), property.getValue());
		xmpp.sendPacket(message);
		return message;
	}
}
