// Stand-in for the xtom.frame library: XtomTimeUtil, current time and reformatting of "yyyy-MM-dd HH:mm:ss" times.
package xtom.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XtomTimeUtil {
	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/** Reformats a "yyyy-MM-dd HH:mm:ss" time; gives the input back unchanged when it cannot be parsed. */
	public static String TransTime(String time, String format) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
			return new SimpleDateFormat(format, Locale.getDefault()).format(date);
		} catch (Exception e) {
			return time;
		}
	}
}
