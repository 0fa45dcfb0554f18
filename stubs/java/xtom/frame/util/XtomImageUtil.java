// Stand-in for the xtom.frame library: XtomImageUtil, rounded corners and compressed JPEG copies of pictures.
package xtom.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class XtomImageUtil {
	/** A copy of the bitmap with its corners rounded at the given radius (px). */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the picture at path scaled to fit within maxWidth x maxHeight, writes it as a JPEG of the given
	 * quality into saveDir (created when missing) and returns the new file's path.
	 */
	public static String compressPictureWithSaveDir(String path, int maxHeight, int maxWidth, int quality,
			String saveDir, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			throw new IOException("Cannot decode picture " + path);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			throw new IOException("Cannot decode picture " + path);
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		File dir = new File(saveDir);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create folder " + saveDir);
		File out = new File(dir, XtomBaseUtil.getFileName() + ".jpg");
		FileOutputStream stream = new FileOutputStream(out);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream))
				throw new IOException("Cannot write picture " + out);
		} finally {
			stream.close();
			bitmap.recycle();
		}
		return out.getAbsolutePath();
	}
}
