/*
 * Wraps an AlertDialog with a left (negative) and a right (positive) button that both report to
 * one OnButtonListener, passing this wrapper so the handler can close it with cancel.
 */
package com.welvatro.hm_FrameWork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带文字和左右两个按钮的对话框
 */
public class HemaButtonDialog {
	private AlertDialog dialog;
	private OnButtonListener buttonListener;
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface d, int which) {
			// The listener is read at click time, so it may be set after the buttons; without one,
			// a tap does nothing beyond the dialog's own handling.
			if (buttonListener == null)
				return;
			// Any button other than the negative one, which here is the positive button, goes to
			// the right-hand callback.
			if (which == DialogInterface.BUTTON_NEGATIVE)
				buttonListener.onLeftButtonClick(HemaButtonDialog.this);
			else
				buttonListener.onRightButtonClick(HemaButtonDialog.this);
		}
	};

	public HemaButtonDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
	}

	public void setText(String text) {
		dialog.setMessage(text);
	}

	public void setLeftButtonText(String text) {
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, clickListener);
	}

	public void setRightButtonText(String text) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, clickListener);
	}

	public void setButtonListener(OnButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	public interface OnButtonListener {
		void onLeftButtonClick(HemaButtonDialog dialog);

		void onRightButtonClick(HemaButtonDialog dialog);
	}
}
