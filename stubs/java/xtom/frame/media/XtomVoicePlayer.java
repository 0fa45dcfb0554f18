// Stand-in for the xtom.frame library: XtomVoicePlayer, owner of the voice cache folder.
package xtom.frame.media;

import java.io.File;

import android.content.Context;
import xtom.frame.util.XtomFileUtil;

public class XtomVoicePlayer {
	private static XtomVoicePlayer instance;
	private final File dir;

	private XtomVoicePlayer(Context context) {
		dir = new File(XtomFileUtil.getCacheDir(context) + "voice/");
	}

	public static synchronized XtomVoicePlayer getInstance(Context context) {
		if (instance == null)
			instance = new XtomVoicePlayer(context.getApplicationContext());
		return instance;
	}

	/** Deletes every cached voice file. */
	public void deleteCache() {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}

	/** Drops this player; the next getInstance makes a new one. */
	public void release() {
		synchronized (XtomVoicePlayer.class) {
			if (instance == this)
				instance = null;
		}
	}
}
