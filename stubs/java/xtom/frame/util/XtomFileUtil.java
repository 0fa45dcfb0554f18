// Stand-in for the xtom.frame library: XtomFileUtil, the app's cache and temporary file folders.
package xtom.frame.util;

import java.io.File;

import android.content.Context;

public class XtomFileUtil {
	/** The app's cache folder (external one when there is one, so camera/crop apps can write there), ending in "/". */
	public static String getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getAbsolutePath() + "/";
	}

	/** Folder for temporary files (photos, compressed copies), ending in "/". */
	public static String getTempFileDir(Context context) {
		String dir = getCacheDir(context) + "temp/";
		new File(dir).mkdirs();
		return dir;
	}
}
