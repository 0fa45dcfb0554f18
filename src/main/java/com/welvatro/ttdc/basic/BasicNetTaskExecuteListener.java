/*
 * Abstract base for network task listeners that adds the app's auto-login failure handling to
 * HemaNetTaskExecuteListener. When failedType is 0 and the error code is 102, it closes every
 * tracked activity and starts LoginActivity. Every use must subclass it.
 */
package com.welvatro.ttdc.basic;

import android.content.Context;
import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetTaskExecuteListener;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.activity.LoginActivity;

import xtom.frame.XtomActivityManager;

public abstract class BasicNetTaskExecuteListener extends
		HemaNetTaskExecuteListener {
	/**
	 * 构造函数,用于该类的子类调用父类的构造函数
	 * 
	 * @param context
	 */
	public BasicNetTaskExecuteListener(Context context) {
		super(context);
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
		// Only failedType 0 with error code 102 is handled here. Any other combination returns
		// false to the caller.
		switch (failedType) {
		case 0:
			switch (baseResult.getError_code()) {
			case 102:
				XtomActivityManager.finishAll();
				// The listener has no startActivity of its own, so login is started through
				// mContext, the context passed to the constructor.
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
				return true;
			}
		}
		return false;
	}

}
