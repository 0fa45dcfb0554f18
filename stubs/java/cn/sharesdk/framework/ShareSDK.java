// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (start/stop of the share SDK; nothing to start here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, whereas ShareSDK's initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
