// Stand-in for the xtom.frame library: XtomImageCache, the folder where downloaded images are kept.
package xtom.frame.image.cache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import android.content.Context;
import xtom.frame.util.XtomFileUtil;

public class XtomImageCache {
	private static XtomImageCache instance;
	private final File dir;

	private XtomImageCache(Context context) {
		dir = new File(XtomFileUtil.getCacheDir(context) + "images/");
	}

	public static synchronized XtomImageCache getInstance(Context context) {
		if (instance == null)
			instance = new XtomImageCache(context.getApplicationContext());
		return instance;
	}

	/** The cache file for an image URL (it may not exist yet); the folder is created. */
	public File getFile(String url) {
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			return new File(dir, Integer.toHexString(url.hashCode()));
		}
	}

	/** Deletes every cached image. */
	public void deleteCache() {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
