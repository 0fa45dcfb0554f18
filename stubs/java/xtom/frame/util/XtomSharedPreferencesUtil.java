// Stand-in for the xtom.frame library: XtomSharedPreferencesUtil, string values in one app preferences file.
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class XtomSharedPreferencesUtil {
	private static final String FILE = "xtom_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved value, or null when the key was never saved. */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}
}
