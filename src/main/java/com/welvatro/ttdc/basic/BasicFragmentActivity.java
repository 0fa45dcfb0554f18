/*
 * Base fragment activity that plugs a BasicNetWorker into the framework and narrows the net worker
 * and application getters by casting. When auto-login fails with failedType 0 and error code 102,
 * it closes every tracked activity and opens LoginActivity.
 */
package com.welvatro.ttdc.basic;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaFragmentActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.activity.LoginActivity;

import xtom.frame.XtomActivityManager;

public abstract class BasicFragmentActivity extends HemaFragmentActivity {

	@Override
	protected HemaNetWorker initNetWorker() {
		return new BasicNetWorker(mContext);
	}

	@Override
	public BasicNetWorker getNetWorker() {
		// The cast is valid because initNetWorker always returns a BasicNetWorker.
		return (BasicNetWorker) super.getNetWorker();
	}

	@Override
	public BasicApplication getApplicationContext() {
		return (BasicApplication) super.getApplicationContext();
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
		// If failedType is not 0, the inner switch is skipped. If the type is 0 but the code is
		// not 102, control leaves both switches and reaches false.
		switch (failedType) {
		case 0:
			switch (baseResult.getError_code()) {
			case 102:
				// finishAll runs first so that LoginActivity ends up as the only open screen.
				XtomActivityManager.finishAll();
				startActivity(new Intent(mContext, LoginActivity.class));
				return true;
			}
		}
		return false;
	}

}
