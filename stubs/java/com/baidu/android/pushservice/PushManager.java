// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (Baidu Cloud Push).
// There is no push server: startWork binds at once on the device and answers through the same
// broadcast the real SDK sends to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("baidu_pushservice",
				Context.MODE_PRIVATE);
	}

	/**
	 * Binds this device: makes a user id and a channel id the first time (kept, so they stay the
	 * same on this device) and broadcasts method "bind" with error 0 to the app's receiver.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = prefs(context);
		String userId = prefs.getString("user_id", null);
		String channelId = prefs.getString("channel_id", null);
		if (userId == null || channelId == null) {
			userId = digits(18);
			channelId = digits(19);
			prefs.edit().putString("user_id", userId)
					.putString("channel_id", channelId).commit();
		}

		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "bind");
		intent.putExtra("error", 0);
		intent.putExtra("app_id", apiKey);
		intent.putExtra("user_id", userId);
		intent.putExtra("channel_id", channelId);
		intent.putExtra("request_id", digits(10));
		context.sendBroadcast(intent);
	}

	/**
	 * Does nothing, whereas Baidu's stopWork stops the push service so messages no longer arrive.
	 */
	public static void stopWork(Context context) {
	}

	private static String digits(int count) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		for (int i = 1; i < count; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}
}
