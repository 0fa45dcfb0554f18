/*
 * Turns the push service's callbacks into stored state and app broadcasts. A successful bind saves
 * the ids and the bound flag before announcing it, and every message sets the unread flag before
 * announcing that. PushUtils commits each write before returning, so a receiver of either
 * broadcast reads the new values.
 */
package com.welvatro.ttdc.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Receives the push service's bind answer and messages, keeps them through PushUtils and tells the
 * open screens: "com.welvatro.push.connect" after a bind, "com.welvatro.push.msg" on a message.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// A nonzero code keeps the previously stored ids and bound flag unchanged and sends no
		// broadcast.
		if (errorCode != 0) {
			Log.i("PushReceiver", "绑定失败 " + errorCode);
			return;
		}
		PushUtils.setUserId(context, userId);
		PushUtils.setChannelId(context, channelId);
		PushUtils.setBind(context, true);
		context.sendBroadcast(new Intent("com.welvatro.push.connect"));
	}

	@Override
	public void onMessage(Context context, String message, String customContent) {
		// The screens read the unread flag of type "0", which covers every push message.
		PushUtils.setmsgreadflag(context, "0", true);
		context.sendBroadcast(new Intent("com.welvatro.push.msg"));
	}
}
