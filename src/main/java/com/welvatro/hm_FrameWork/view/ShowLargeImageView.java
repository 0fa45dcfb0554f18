/*
 * Shows one picture full screen in a black dialog that closes when the picture is tapped.
 * setImagePath loads a remote address through an XtomImageWorker and decodes a local file
 * directly, scaled down to the screen width.
 */
package com.welvatro.hm_FrameWork.view;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaActivity;

/**
 * 全屏查看大图，点击关闭
 */
public class ShowLargeImageView {
	private Activity activity;
	private Dialog dialog;
	private ImageView imageView;

	public ShowLargeImageView(Activity activity, View rootView) {
		this.activity = activity;
		imageView = new ImageView(activity);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(activity,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(imageView);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * @param path 本地文件路径或网络地址
	 */
	public void setImagePath(String path) {
		if (path == null)
			return;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// Reuses the HemaActivity's worker when there is one, otherwise creates a new worker
			// for this activity.
			XtomImageWorker worker = activity instanceof HemaActivity ? ((HemaActivity) activity).imageWorker
					: new XtomImageWorker(activity);
			try {
				worker.loadImage(new XtomImageTask(imageView, new URL(path),
						activity));
			} catch (MalformedURLException e) {
				// A malformed address is only logged, and the picture stays as it was.
				e.printStackTrace();
			}
		} else {
			// 按屏幕宽度缩小解码，避免大图占用过多内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the size is read into outWidth and no bitmap is
			// made.
			BitmapFactory.decodeFile(path, options);
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			// Example: a 3000-pixel-wide file on a 1080-pixel screen gives 3000 / 1080 = 2, so the
			// picture decodes at half size; the inner max avoids dividing by zero and the outer
			// one keeps the factor at least 1.
			options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, width));
			options.inJustDecodeBounds = false;
			imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		}
	}
}
