/*
 * Base activity that gives each screen its own HemaNetWorker. onCreate gets the worker from the
 * subclass through initNetWorker and attaches an inner listener to it. It then registers the
 * activity with XtomActivityManager and calls getExras, findView and setListener in that order.
 * Request callbacks come back through NetTaskExecuteListener and go one to one to the overridable
 * callBefore/callAfter/callBack hooks, and onAutoLoginFailed gets the first say on server
 * failures. onDestroy sets isDestroyed, closes the shared progress dialog and unregisters the
 * activity; the class also has small helpers for dialogs, blank-string checks and logging tagged
 * with the subclass name.
 */
package com.welvatro.hm_FrameWork;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * 界面基类：子类先 setContentView 再调用 super.onCreate，
 * 之后依次调用 getExras()、findView()、setListener()
 */
public abstract class HemaActivity extends Activity {
	protected Activity mContext;
	protected Intent mIntent;
	public XtomImageWorker imageWorker;
	protected InputMethodManager mInputMethodManager;
	/**
	 * Set in onDestroy and never cleared, so it stays false for the whole live time of the
	 * activity.
	 */
	protected boolean isDestroyed;
	private HemaNetWorker netWorker;
	/**
	 * Created on the first showProgressDialog call and reused afterwards, so each activity has at
	 * most one progress dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		imageWorker = new XtomImageWorker(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initNetWorker must not return null: the next line calls into the worker at once, so a
		// null would throw during onCreate.
		netWorker = initNetWorker();
		netWorker.setOnTaskExecuteListener(new NetTaskExecuteListener(this));
		XtomActivityManager.add(this);
		// The order is fixed: getExras, then findView, then setListener, so an override may use
		// fields set by an earlier step.
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		// A progress dialog that is still showing is closed together with the activity.
		cancelProgressDialog();
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Returning true from onKeyBack consumes the key; the default calls finish() and returns
		// true, so super.onBackPressed is skipped unless a subclass returns false.
		if (!onKeyBack())
			super.onBackPressed();
	}

	/**
	 * 返回键（默认关闭界面）
	 * 
	 * @return 是否已处理
	 */
	protected boolean onKeyBack() {
		finish();
		return true;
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
		// The default false lets the failure go on to callBackForServerFailed; the worker passes
		// failedType 0 for this case.
		return false;
	}

	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	/**
	 * @param failedType 1 网络错误，2 数据解析错误
	 */
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
	}

	protected void findView() {
	}

	protected void getExras() {
	}

	protected void setListener() {
	}

	/**
	 * Not cancelable: the back key won't dismiss it, only cancelProgressDialog will.
	 */
	public void showProgressDialog(String text) {
		showProgressDialog(text, false);
	}

	/**
	 * Reuses the single dialog, so calling this again while it is shown only replaces its text and
	 * its cancelable flag.
	 */
	public void showProgressDialog(String text, boolean cancelable) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(text);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	public void showTextDialog(String text) {
		new AlertDialog.Builder(this).setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	public boolean isNull(String str) {
		// Blank counts as null: "  " trims to length 0 and returns true.
		return str == null || str.trim().length() == 0;
	}

	public void log_i(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

	/**
	 * A non-static inner class, so each callback reaches the hooks of this activity instance; the
	 * worker delivers results on the main thread.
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
			return HemaActivity.this.onAutoLoginFailed(netWorker, netTask,
					failedType, baseResult);
		}
	}
}
