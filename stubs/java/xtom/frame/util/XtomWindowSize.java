// Stand-in for the xtom.frame library: XtomWindowSize, the screen width.
package xtom.frame.util;

import android.content.Context;

public class XtomWindowSize {
	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
