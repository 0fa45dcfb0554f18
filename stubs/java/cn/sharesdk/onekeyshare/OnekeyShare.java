// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share dialog): a plain AlertDialog
// listing one entry that hands the share to the system's share chooser, the entries the app added,
// and a cancel button.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private static final String SYSTEM = "系统分享";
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

	public void disableSSOWhenAuthorize() {
		// Only recorded; nothing in this stub reads it, while OnekeyShare uses it to authorize
		// without the platform's own app.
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
		// Theme and dialog mode are stored but never read; the dialog always looks the same.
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
		// Both logos are ignored and only the label is listed, unlike OnekeyShare, which shows the
		// logo as the entry's icon.
		logoLabels.add(label);
		logoListeners.add(listener);
	}

	// Closing the dialog without choosing an entry (cancel button, back) reports onCancel.
	public void show(final Context context) {
		final boolean[] chosen = new boolean[1];
		ArrayList<String> labels = new ArrayList<String>(logoLabels);
		labels.add(0, SYSTEM);
		new AlertDialog.Builder(context)
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen[0] = true;
						dialog.dismiss();
						if (which == 0) {
							shareBySystem(context);
						} else {
							logoListeners.get(which - 1).onClick(((AlertDialog) dialog).getListView());
						}
					}
				})
				.setNegativeButton("取消", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!chosen[0] && callback != null) {
							callback.onCancel(new Platform(), 0);
						}
					}
				})
				.show();
	}

	// The title, the text with its link, and the image go to the system's share chooser; handing
	// them on is reported as complete.
	private void shareBySystem(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		Platform platform = new Platform();
		try {
			context.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, 0, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(platform, 0, new HashMap<String, Object>());
		}
	}
}
