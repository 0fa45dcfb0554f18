// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (start/stop of the share SDK; only a flag here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static boolean started;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}
}
