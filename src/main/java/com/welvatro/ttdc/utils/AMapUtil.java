/*
 * Reads a text box's value, giving "" rather than null, so callers need no null check.
 */
package com.welvatro.ttdc.utils;

import android.widget.EditText;

public class AMapUtil {

	/** The box's text without surrounding blanks, or "" when it has none. */
	public static String checkEditText(EditText editText) {
		if (editText != null && editText.getText() != null
				&& editText.getText().toString().trim().length() > 0) {
			return editText.getText().toString().trim();
		}
		return "";
	}
}
