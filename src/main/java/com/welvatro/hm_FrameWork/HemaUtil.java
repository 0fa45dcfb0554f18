/*
 * Stores whether third-party login is in use, as the string "true" or "false" under the key
 * thirdsave.
 */
package com.welvatro.hm_FrameWork;

import android.content.Context;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class HemaUtil {

	/**
	 * 保存是否使用三方登录方式
	 */
	public static void setThirdSave(Context context, boolean thirdSave) {
		XtomSharedPreferencesUtil.save(context, "thirdsave",
				String.valueOf(thirdSave));
	}
}
