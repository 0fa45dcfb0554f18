/*
 * Handles each incoming chat message. processPacket turns the message into a FirPagCount row and
 * inserts it through FirPagDBClient. It then posts to the main thread to notify the static
 * OnNewMessageListener and, when enabled and a sound id is set, to play the notice sound. Sender
 * id, name, avatar and content type come from message properties, with the JID and type 1 as
 * fallbacks.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天消息接收：保存到本地聊天记录，通知新消息监听器，播放提示音
 */
public class ChatReceiver implements PacketListener {
	private static OnNewMessageListener onNewMessageListener;
	private static boolean mediaNoticeEnable;

	private Context context;

	public static void setOnNewMessageListener(OnNewMessageListener listener) {
		onNewMessageListener = listener;
	}

	public static void setMediaNoticeEnable(boolean enable) {
		mediaNoticeEnable = enable;
	}

	ChatReceiver(Context context) {
		// The application context is kept, so holding the receiver does not keep an activity
		// alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Runs on Smack's listener thread; the store is written here, the listener and the sound run
	 * on the main thread.
	 */
	@Override
	public void processPacket(Packet packet) {
		final Message message = (Message) packet;
		// A message without a body is dropped before anything is saved.
		if (message.getBody() == null)
			return;
		// The sender's id comes with the message; the JID's user part is the same id.
		String clientid = property(message, "dxclientid");
		if (clientid == null)
			clientid = StringUtils.parseName(message.getFrom());
		String packtype = property(message, "dxpacktype");
		// A missing type defaults to 1, which FirPagCount lists as text.
		if (packtype == null)
			packtype = "1";
		// The time is the local time at which the message was received.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// id and count stay null, as for a message row; issend is "0" for a received message, and
		// the row belongs to the logged-in user ChatConfig.LOGIN_CID.
		FirPagCount talk = new FirPagCount(null, null, message.getBody(),
				clientid, property(message, "dxclientname"), property(message,
						"dxclientavatar"), packtype, time, "0",
				message.getPacketID(), ChatConfig.LOGIN_CID, message.getFrom(),
				message.getTo());
		FirPagDBClient.get(context).insertTalk(talk);

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (onNewMessageListener != null)
					onNewMessageListener.notice(message);
				// A noticeringid of 0 means no sound, so ring is skipped even when sound is
				// enabled.
				if (mediaNoticeEnable && ChatConfig.noticeringid != 0)
					ring();
			}
		});
	}

	private void ring() {
		MediaPlayer player = MediaPlayer.create(context, ChatConfig.noticeringid);
		// create returns null when the resource cannot be prepared, and then nothing plays.
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Released when playback ends, so each notice frees its own player.
				mp.release();
			}
		});
		player.start();
	}

	private String property(Message message, String name) {
		Object value = message.getProperty(name);
		// A property of any type comes back as its toString text; a missing one comes back as
		// null.
		return value == null ? null : value.toString();
	}

	public interface OnNewMessageListener {
		void notice(Message message);
	}
}
