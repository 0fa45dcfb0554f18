/*
 * Drives the start screen: onCreate sends INIT, and the success callback then either logs in again
 * automatically or moves on to LoginActivity. A CLIENT_LOGIN success stores the user and token and
 * picks the next screen from sex, level and apply. Any CLIENT_LOGIN failure falls back to
 * LoginActivity, while an INIT failure only shows a dialog and leaves this screen open. Every exit
 * goes through toNext.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicApplication;
import com.welvatro.ttdc.basic.BasicHttpInformation;
import com.welvatro.ttdc.model.SysInitInfo;
import com.welvatro.ttdc.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 启动页: sends INIT, keeps the SysInitInfo, then logs in again with the saved number and code
 * when AUTOLOGIN is "true", else opens LoginActivity.
 */
public class StartActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends INIT with no parameters, so it needs no token; the answer comes back in
		// callBackForServerSuccess.
		getNetWorker().init();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case INIT:
			// get(0) expects at least one object in the INIT answer, and the value kept is
			// whatever the server puts first.
			SysInitInfo info = ((HemaArrayResult<SysInitInfo>) baseResult)
					.getObjects().get(0);
			getApplicationContext().setSysInitInfo(info);
			// The number and code come from shared preferences; logintype "2" tells clientLogin to
			// reuse the last successful code.
			if ("true".equals(XtomSharedPreferencesUtil.get(mContext, "AUTOLOGIN")))
				getNetWorker().clientLogin(
						XtomSharedPreferencesUtil.get(mContext, "USERLOGINNAME"),
						XtomSharedPreferencesUtil.get(mContext, "LOGINCODE"), "2");
			else
				toNext(new Intent(mContext, LoginActivity.class));
			break;
		case CLIENT_LOGIN:
			// The same screens LoginActivity picks for this user.
			User user = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			BasicApplication.getInstance().setUser(user);
			XtomSharedPreferencesUtil.save(mContext, "TOEKN", user.getToken());
			// ChooseIdentityActivity is the default, for example when sex is empty or when level
			// is "0" and apply is not "1".
			Intent it = new Intent(mContext, ChooseIdentityActivity.class);
			if (!isNull(user.getSex())) {
				if ("1".equals(user.getLevel()) || "2".equals(user.getLevel()))
					it.setClass(mContext, SidarActivity.class);
				else if ("0".equals(user.getLevel()) && "1".equals(user.getApply())) {
					// Only in this branch does sex pick the screen: "男" gives OwnerActivity and
					// any other value gives MMActivity, each with JUDGEAUDITSTATE "1".
					it.setClass(mContext, "男".equals(user.getSex())
							? OwnerActivity.class : MMActivity.class);
					it.putExtra("JUDGEAUDITSTATE", "1");
				}
			}
			toNext(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		// A failed automatic login sends the user to manual login instead of leaving them stuck on
		// the start page.
		if (information == BasicHttpInformation.CLIENT_LOGIN)
			toNext(new Intent(mContext, LoginActivity.class));
		else
			showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BasicHttpInformation information = (BasicHttpInformation) netTask
				.getHttpInformation();
		// failedType is ignored; the split between requests is the same as for server failures.
		if (information == BasicHttpInformation.CLIENT_LOGIN)
			toNext(new Intent(mContext, LoginActivity.class));
		else
			showTextDialog("网络连接失败");
	}

	/**
	 * Finishing right after startActivity keeps the start page off the back stack.
	 */
	private void toNext(Intent it) {
		startActivity(it);
		finish();
	}
}
