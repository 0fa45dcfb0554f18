/*
 * Watches the chat connection for the server closing it with a stream error of code conflict. When
 * enabled, it then asks the user, in a dialog on the most recently resumed activity, whether to
 * log out or log in again. The constructor registers application-wide lifecycle callbacks to track
 * that activity, and the user's answer goes to the static OnOtherLoginListener. Other closes and
 * reconnection events are only logged. Both the listener and the dialog switch are static, so they
 * apply to every instance.
 */
package com.welvatro.hm_FrameWork.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * 聊天连接监听：同一账号在别处登录时（服务器以 stream error "conflict" 断开），在当前界面上让用户选择注销或重新登录
 */
public class ChatConnectionListener implements ConnectionListener {
	private static final String TAG = "ChatConnectionListener";
	private static OnOtherLoginListener onOtherLoginListener;
	/**
	 * False by default, so a conflict is then only logged and no dialog appears.
	 */
	private static boolean showOtherLoginDialog;

	/** the activity last resumed and not yet destroyed: where the dialog is shown */
	private Activity current;

	public static void setOnOtherLoginListener(OnOtherLoginListener listener) {
		onOtherLoginListener = listener;
	}

	public static void setShowOtherLoginDialog(boolean show) {
		showOtherLoginDialog = show;
	}

	/**
	 * @param context the activity that starts the chat (it is current until another one resumes),
	 *            or any context
	 */
	ChatConnectionListener(Context context) {
		// A context that is not an activity leaves current null until some activity resumes.
		if (context instanceof Activity)
			current = (Activity) context;
		((Application) context.getApplicationContext())
				.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

					@Override
					public void onActivityResumed(Activity activity) {
						// The last resumed activity wins, so the dialog goes to the screen in
						// front.
						current = activity;
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						// Cleared only when the destroyed activity is the current one; destroying
						// an activity in the background leaves it alone.
						if (current == activity)
							current = null;
					}

					@Override
					public void onActivityCreated(Activity activity,
							Bundle savedInstanceState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityPaused(Activity activity) {
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
							Bundle outState) {
					}
				});
	}

	@Override
	public void connectionClosed() {
		Log.i(TAG, "聊天连接已关闭");
	}

	/**
	 * Called on Smack's reader thread.
	 */
	@Override
	public void connectionClosedOnError(Exception e) {
		// Only an XMPPException carries a stream error; any other exception counts as an ordinary
		// disconnect.
		StreamError error = e instanceof XMPPException ? ((XMPPException) e)
				.getStreamError() : null;
		// Every close other than conflict is logged and ignored here.
		if (error == null || !"conflict".equals(error.getCode())) {
			Log.w(TAG, "聊天连接断开", e);
			return;
		}
		if (!showOtherLoginDialog) {
			Log.i(TAG, "账号已在别处登录");
			return;
		}
		// The dialog must be built on the main thread, so the work is posted from the reader
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				showOtherLoginDialog();
			}
		});
	}

	private void showOtherLoginDialog() {
		// Read once into a local so the checks and the builder use the same activity.
		Activity activity = current;
		// A finishing activity cannot host a new dialog, so the event is only logged.
		if (activity == null || activity.isFinishing()) {
			Log.i(TAG, "账号已在别处登录（无界面可提示）");
			return;
		}
		// Not cancelable, so the back key does not close it. The negative button calls onCancel
		// and the positive one onRelogin; both do nothing when no listener is set.
		new AlertDialog.Builder(activity).setTitle("提示")
				.setMessage("您的账号已在其他地方登录")
				.setCancelable(false)
				.setNegativeButton("注销", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onOtherLoginListener != null)
							onOtherLoginListener.onCancel();
					}
				})
				.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (onOtherLoginListener != null)
									onOtherLoginListener.onRelogin();
							}
						}).show();
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i(TAG, "聊天将在 " + seconds + " 秒后重连");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i(TAG, "聊天重连成功");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.w(TAG, "聊天重连失败", e);
	}

	public interface OnOtherLoginListener {
		void onCancel();

		void onRelogin();
	}
}
