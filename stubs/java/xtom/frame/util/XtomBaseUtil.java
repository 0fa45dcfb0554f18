// Stand-in for the xtom.frame library: XtomBaseUtil, unique file names.
package xtom.frame.util;

import java.util.UUID;

public class XtomBaseUtil {
	/** A unique file name without extension. */
	public static String getFileName() {
		return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}
}
