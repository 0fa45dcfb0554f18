/*
 * Announces that stored chat records changed. Listeners register once, with duplicates ignored,
 * and each fresh call posts one notification to the main thread, where every registered listener's
 * chatFresh runs.
 */
package com.welvatro.hm_FrameWork.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 本地聊天记录变化通知：FirPagDBClient 每次改动后调用 fresh()，各监听器随后在主线程收到 chatFresh()
 */
public class ChatFresh {
	private static final ArrayList<ChatFreshListener> listeners = new ArrayList<ChatFreshListener>();

	public static synchronized void addChatFreshListener(ChatFreshListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static synchronized void removeChatFreshListener(ChatFreshListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Always posted to the main thread, also when called there: a listener then never runs in the
	 * middle of the code that changed the store.
	 */
	static void fresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				ArrayList<ChatFreshListener> copy;
				synchronized (ChatFresh.class) {
					// Iterating a copy lets a listener add or remove listeners inside chatFresh
					// without breaking the loop; a listener removed after the copy is taken still
					// gets this round.
					copy = new ArrayList<ChatFreshListener>(listeners);
				}
				for (ChatFreshListener listener : copy)
					listener.chatFresh();
			}
		});
	}

	public interface ChatFreshListener {
		void chatFresh();
	}
}
