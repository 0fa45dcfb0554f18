/*
 * Callbacks a HemaNetWorker makes for each task: onPreExecute first, then onExecuteFailed when no
 * result was parsed, otherwise onServerSuccess. If the server reports failure, onAutoLoginFailed
 * is asked first and onServerFailed only follows when it returns false. onPostExecute comes last
 * in every case.
 */
package com.welvatro.hm_FrameWork;

import android.content.Context;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * 网络请求各阶段的回调（都在主线程调用）
 */
public abstract class HemaNetTaskExecuteListener {
	/**
	 * The context given by the owning screen; this base class only stores it.
	 */
	protected Context mContext;

	public HemaNetTaskExecuteListener(Context context) {
		this.mContext = context;
	}

	/**
	 * 请求开始前
	 */
	public abstract void onPreExecute(HemaNetWorker netWorker,
			HemaNetTask netTask);

	/**
	 * 请求结束后（无论成功失败）
	 */
	public abstract void onPostExecute(HemaNetWorker netWorker,
			HemaNetTask netTask);

	/**
	 * 服务器返回 success 为 true
	 */
	public abstract void onServerSuccess(HemaNetWorker netWorker,
			HemaNetTask netTask, HemaBaseResult baseResult);

	/**
	 * 服务器返回 success 为 false（且 onAutoLoginFailed 未处理）
	 */
	public abstract void onServerFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, HemaBaseResult baseResult);

	/**
	 * 请求未完成：failedType 1 网络错误，2 数据解析错误
	 */
	public abstract void onExecuteFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType);

	/**
	 * 服务器返回 success 为 false 时先调用，返回 true 表示已处理（如登录失效）
	 */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult);
}
