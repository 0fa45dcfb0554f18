// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushMessageReceiver: turns the
// push service's broadcast (action com.baidu.android.pushservice.action.RECEIVE, extra "method")
// into onBind / onMessage calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public abstract void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message,
			String customContent);

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only "bind" and "message" are dispatched; other methods are dropped, unlike Baidu's
		// receiver, which also reports unbind, tag and notification events.
		String method = intent.getStringExtra("method");
		if ("bind".equals(method)) {
			onBind(context, intent.getIntExtra("error", 0),
					intent.getStringExtra("app_id"),
					intent.getStringExtra("user_id"),
					intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		} else if ("message".equals(method)) {
			onMessage(context, intent.getStringExtra("message"),
					intent.getStringExtra("custom_content"));
		}
	}
}
