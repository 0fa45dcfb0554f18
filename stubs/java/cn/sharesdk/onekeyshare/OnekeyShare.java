// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share dialog): a plain AlertDialog
// listing the entries the app added, and a cancel button.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private boolean ssoDisabled;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String filePath;
	private String url;
	private String comment;
	private OnekeyShareTheme theme;
	private boolean dialogMode;
	private PlatformActionListener callback;
	private final ArrayList<String> logoLabels = new ArrayList<String>();
	private final ArrayList<View.OnClickListener> logoListeners = new ArrayList<View.OnClickListener>();
	private final ArrayList<Bitmap> logos = new ArrayList<Bitmap>();

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	// An extra entry in the dialog: choosing its label runs the listener.
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
		logos.add(enableLogo);
		logoLabels.add(label);
		logoListeners.add(listener);
	}

	// Closing the dialog without choosing an entry (cancel button, back) reports onCancel.
	public void show(Context context) {
		final boolean[] chosen = new boolean[1];
		new AlertDialog.Builder(context)
				.setItems(logoLabels.toArray(new String[logoLabels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen[0] = true;
						dialog.dismiss();
						logoListeners.get(which).onClick(((AlertDialog) dialog).getListView());
					}
				})
				.setNegativeButton("取消", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!chosen[0] && callback != null) {
							callback.onCancel(new Platform("OnekeyShare"), 0);
						}
					}
				})
				.show();
	}
}
