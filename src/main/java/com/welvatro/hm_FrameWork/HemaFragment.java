/*
 * Base fragment that inflates its layout once in onCreate, using the id set through
 * setContentView. It then creates the subclass's HemaNetWorker, routes the worker's callbacks to
 * abstract hooks and calls findView and setListener. onCreateView returns the same root view every
 * time and first detaches it from any earlier parent, so views found in findView stay valid when
 * the fragment's view is recreated. Unlike HemaActivity, all request hooks and
 * findView/setListener are abstract here, and the progress dialog is never cancelable.
 */
package com.welvatro.hm_FrameWork;

import xtom.frame.image.load.XtomImageWorker;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * Fragment基类：子类先 setContentView 再调用 super.onCreate，
 * onCreate 加载布局后依次调用 findView()、setListener()
 */
public abstract class HemaFragment extends Fragment {
	protected XtomImageWorker imageWorker;
	/**
	 * Zero until setContentView is called; onCreate inflates this id, so it must be set before
	 * super.onCreate runs.
	 */
	private int layoutResId;
	/**
	 * Inflated once per fragment instance and kept for the fragment's whole life; findViewById
	 * searches only this view.
	 */
	private View rootView;
	private HemaNetWorker netWorker;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so no container layout params apply; the view is attached
		// later, after onCreateView returns it.
		rootView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
		imageWorker = new XtomImageWorker(getActivity());
		netWorker = initNetWorker();
		// initNetWorker must not return null; the inner listener is created with the host activity
		// as its context.
		netWorker.setOnTaskExecuteListener(new NetTaskExecuteListener(getActivity()));
		// findView runs here rather than in onCreateView, and findViewById already works because
		// rootView was inflated above.
		findView();
		setListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same rootView comes back after the view is recreated and may still sit in the old
		// container; adding a view that already has a parent throws, so it is removed first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	/**
	 * 设置布局，需在 super.onCreate 之前调用
	 */
	public void setContentView(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	/**
	 * Searches the fragment's own root, not the activity; rootView is null before onCreate, so
	 * calls only work from onCreate on.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * 创建本页使用的网络请求执行者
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

	protected abstract void setListener();

	public void showProgressDialog(String text) {
		// One dialog is created on first use and reused; repeated calls only change its text.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(text);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	public void showTextDialog(String text) {
		new AlertDialog.Builder(getActivity()).setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	public boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public void log_i(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}

	/**
	 * Forwards each worker callback to the matching abstract hook of the enclosing fragment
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
			return HemaFragment.this.onAutoLoginFailed(netWorker, netTask,
					failedType, baseResult);
		}
	}
}
