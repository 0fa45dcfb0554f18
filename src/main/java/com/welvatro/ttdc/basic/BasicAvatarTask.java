/*
 * Image-loading task for avatars. Every constructor passes its arguments unchanged to
 * XtomImageTask. The only added behaviour is showing the default avatar drawable before a load
 * begins and when it fails.
 */
package com.welvatro.ttdc.basic;

import android.view.View;
import android.widget.ImageView;

import com.welvatro.ttdc.R;

import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

public class BasicAvatarTask extends XtomImageTask {

	/**
	 * The overloads differ only in how the source is given (nothing, a URL or a string) and
	 * whether fatherView or limitedsize is also passed. None of them adds logic.
	 */
	public BasicAvatarTask(ImageView imageView, Object object) {
		super(imageView, object);
	}

	public BasicAvatarTask(ImageView imageView, URL url, Object object) {
		super(imageView, url, object);
	}

	public BasicAvatarTask(ImageView imageView, String urlString, Object object) {
		super(imageView, urlString, object);
	}

	public BasicAvatarTask(ImageView imageView, String urlString,
			Object object, View fatherView) {
		super(imageView, urlString, object, fatherView);
	}

	public BasicAvatarTask(ImageView imageView, URL url, Object object,
			View fatherView) {
		super(imageView, url, object, fatherView);
	}

	public BasicAvatarTask(ImageView imageView, String urlString,
			Object object, Size limitedsize) {
		super(imageView, urlString, object, limitedsize);
	}

	public BasicAvatarTask(ImageView imageView, URL url, Object object,
			Size limitedsize) {
		super(imageView, url, object, limitedsize);
	}

	public BasicAvatarTask(ImageView imageView, String urlString,
			Object object, View fatherView, Size limitedsize) {
		super(imageView, urlString, object, fatherView, limitedsize);
	}

	public BasicAvatarTask(ImageView imageView, URL url, Object object,
			View fatherView, Size limitedsize) {
		super(imageView, url, object, fatherView, limitedsize);
	}

	/**
	 * When a load fails, the placeholder stays or returns, so the view never shows a broken or
	 * blank avatar.
	 */
	@Override
	public void failed() {
		imageView.setImageResource(R.drawable.img_default_avatar);
	}

	@Override
	public void beforeload() {
		// The placeholder is set before loading starts, so the view shows the default avatar, not
		// its previous image, while the download runs.
		imageView.setImageResource(R.drawable.img_default_avatar);
	}
}
