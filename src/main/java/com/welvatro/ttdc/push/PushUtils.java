/*
 * Reads and writes the push state in one private SharedPreferences file named "push". Every setter
 * commits synchronously, so a read made right after it sees the new value. Unread flags are kept
 * per type under "msgreadflag_" plus the type, so type "0" uses the key msgreadflag_0.
 */
package com.welvatro.ttdc.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Push state kept in SharedPreferences: whether the device is bound, the push user id and channel
 * id from the bind, and the unread-message flags.
 */
public class PushUtils {

	/**
	 * Every method reopens the same file by name, so there is no cached state to go stale between
	 * calls.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}

	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean("bind", false);
	}

	public static void setBind(Context context, boolean bind) {
		prefs(context).edit().putBoolean("bind", bind).commit();
	}

	/**
	 * The application meta-data value of this key in the manifest, or null when absent.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null)
				return null;
			// A manifest value that is not a string also gives null here, because Bundle.getString
			// returns null for other value types.
			return info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * true when a push message of this type came and has not been read yet.
	 */
	public static boolean getmsgreadflag(Context context, String type) {
		// A type that was never set reads as false, meaning nothing is unread.
		return prefs(context).getBoolean("msgreadflag_" + type, false);
	}

	public static void setmsgreadflag(Context context, String type,
			boolean unread) {
		prefs(context).edit().putBoolean("msgreadflag_" + type, unread)
				.commit();
	}

	public static String getUserId(Context context) {
		// null until setUserId has stored a value, as after the first successful bind.
		return prefs(context).getString("user_id", null);
	}

	public static void setUserId(Context context, String userId) {
		prefs(context).edit().putString("user_id", userId).commit();
	}

	public static String getChannelId(Context context) {
		return prefs(context).getString("channel_id", null);
	}

	public static void setChannelId(Context context, String channelId) {
		prefs(context).edit().putString("channel_id", channelId).commit();
	}
}
