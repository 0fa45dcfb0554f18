// Stand-in for the xtom.frame library: XtomImageWorker, loads images (http with a file cache, or local files) off the main thread.
package xtom.frame.image.load;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import xtom.frame.image.cache.XtomImageCache;

public class XtomImageWorker {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/** Latest task of each image view (main thread only), so a recycled list row shows only its newest image. */
	private static final Map<ImageView, XtomImageTask> latest = new WeakHashMap<ImageView, XtomImageTask>();
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public XtomImageWorker(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	/** Call on the main thread. */
	public void loadImage(final XtomImageTask task) {
		if (task.getImageView() != null)
			latest.put(task.getImageView(), task);
		task.beforeload();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (task.getImageView() != null && latest.get(task.getImageView()) != task)
							return;
						latest.remove(task.getImageView());
						if (result != null)
							task.setBitmap(result);
						else
							task.failed();
					}
				});
			}
		});
	}

	private Bitmap load(XtomImageTask task) throws IOException {
		String source = task.getSource();
		if (source == null || source.length() == 0)
			return null;
		File file;
		if (source.startsWith("http://") || source.startsWith("https://")) {
			file = XtomImageCache.getInstance(context).getFile(source);
			if (!file.exists())
				download(source, file);
		} else {
			file = new File(source.startsWith("file://") ? source.substring(7) : source);
		}
		if (!file.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		XtomImageTask.Size size = task.getSize();
		if (size != null) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size.getWidth()
					&& options.outHeight / (sample * 2) >= size.getHeight())
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		// A part file of its own: two tasks may download the same URL at once.
		File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file))
				throw new IOException("Cannot store " + file);
		} finally {
			connection.disconnect();
			part.delete();
		}
	}
}
