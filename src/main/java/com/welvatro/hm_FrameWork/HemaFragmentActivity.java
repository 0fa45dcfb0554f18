/*
 * Base FragmentActivity with the same start-up order as HemaActivity. It creates the subclass's
 * HemaNetWorker and attaches an inner listener that forwards every request callback to abstract
 * hooks. It then registers with XtomActivityManager and calls getExras, findView and setListener.
 * All hooks are abstract, so every subclass must handle each request stage itself; onDestroy only
 * unregisters the activity, and there is no progress dialog or destroyed flag.
 */
package com.welvatro.hm_FrameWork;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * 含Fragment界面的基类：子类先 setContentView 再调用 super.onCreate，
 * 之后依次调用 getExras()、findView()、setListener()
 */
public abstract class HemaFragmentActivity extends FragmentActivity {
	protected Activity mContext;
	protected XtomImageWorker imageWorker;
	private HemaNetWorker netWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		imageWorker = new XtomImageWorker(this);
		netWorker = initNetWorker();
		// A null from initNetWorker throws here during onCreate.
		netWorker.setOnTaskExecuteListener(new NetTaskExecuteListener(this));
		XtomActivityManager.add(this);
		// The order is fixed: extras first, then views, then listeners, so each step may use what
		// the earlier ones set.
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the add in onCreate, so the activity leaves XtomActivityManager when it is
		// destroyed.
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	/**
	 * 创建本界面使用的网络请求执行者
	 */
	protected abstract HemaNetWorker initNetWorker();

	public HemaNetWorker getNetWorker() {
		return netWorker;
	}

	/**
	 * 服务器返回失败时先调用，返回 true 表示已处理
	 */
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
		// The default false lets a server failure go on to callBackForServerFailed.
		return false;
	}

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult);

	/**
	 * @param failedType 1 网络错误，2 数据解析错误
	 */
	protected abstract void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType);

	protected abstract void findView();

	protected abstract void getExras();

	protected abstract void setListener();

	public void showTextDialog(String text) {
		new AlertDialog.Builder(this).setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	public void log_i(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

	/**
	 * A non-static inner class, so the hooks it calls are those of the enclosing activity
	 * instance.
	 */
	private class NetTaskExecuteListener extends HemaNetTaskExecuteListener {

		public NetTaskExecuteListener(Context context) {
			super(context);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			callBeforeDataBack(netTask);
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			callAfterDataBack(netTask);
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			callBackForServerSuccess(netTask, baseResult);
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			callBackForServerFailed(netTask, baseResult);
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			callBackForGetDataFailed(netTask, failedType);
		}

		@Override
		public boolean onAutoLoginFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
			return HemaFragmentActivity.this.onAutoLoginFailed(netWorker,
					netTask, failedType, baseResult);
		}
	}
}
