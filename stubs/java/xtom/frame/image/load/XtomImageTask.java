// Stand-in for the xtom.frame library: XtomImageTask, one image to load (URL or local path) into an ImageView.
package xtom.frame.image.load;

import java.net.URL;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class XtomImageTask {
	protected ImageView imageView;
	private final String source;
	private final Size size;

	/** Largest width/height the image is decoded at. */
	public static class Size {
		private final int width;
		private final int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public XtomImageTask(ImageView imageView, Object context) {
		this(imageView, (String) null, context, null, null);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context) {
		this(imageView, url, context, null, null);
	}

	public XtomImageTask(ImageView imageView, String urlString, Object context) {
		this(imageView, urlString, context, null, null);
	}

	public XtomImageTask(ImageView imageView, String urlString, Object context, View fatherView) {
		this(imageView, urlString, context, fatherView, null);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context, View fatherView) {
		this(imageView, url, context, fatherView, null);
	}

	public XtomImageTask(ImageView imageView, String urlString, Object context, Size size) {
		this(imageView, urlString, context, null, size);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context, Size size) {
		this(imageView, url, context, null, size);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context, View fatherView, Size size) {
		this(imageView, url == null ? null : url.toString(), context, fatherView, size);
	}

	public XtomImageTask(ImageView imageView, String urlString, Object context, View fatherView, Size size) {
		this.imageView = imageView;
		this.source = urlString;
		this.size = size;
	}

	/** The image's http URL or local file path (null when none was given). */
	public String getSource() {
		return source;
	}

	/** Limit for decoding, or null for the full size. */
	public Size getSize() {
		return size;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Called on the main thread with the loaded bitmap; puts it into the image view. */
	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** Called on the main thread when the image could not be loaded. */
	public void failed() {
	}

	/** Called on the main thread before loading starts. */
	public void beforeload() {
	}
}
