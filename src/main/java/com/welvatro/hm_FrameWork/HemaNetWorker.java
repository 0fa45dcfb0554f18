/*
 * Runs HemaNetTasks. executeTask calls onPreExecute on the calling thread, then queues the request
 * on one shared daemon thread, so requests from all workers run one at a time in submission order.
 * request posts the params as a url-encoded form, or as multipart when the task has files, and
 * reads the whole reply as UTF-8 text. That text is parsed into JSON and then through the task's
 * parse. The outcome is posted to the main looper, where callBack picks the listener method from
 * the result and the failure type.
 */
package com.welvatro.hm_FrameWork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * 网络请求执行者：请求在后台线程依次执行（POST，有文件时为multipart），结果回到主线程交给监听器
 */
public class HemaNetWorker {
	private static final String TAG = "HemaNetWorker";
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each may take up to 15
	 * s.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Static, so all worker instances share one queue and a slow request delays every later one;
	 * the daemon thread does not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});

	protected Context mContext;
	private Handler handler;
	private HemaNetTaskExecuteListener listener;

	public HemaNetWorker(Context context) {
		this.mContext = context;
		// Bound to the main looper whatever thread creates the worker, so result callbacks always
		// run on the main thread.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * callBack reads this field when the result is delivered, so the listener set at that moment
	 * gets the callbacks; null means no callbacks at all.
	 */
	public void setOnTaskExecuteListener(HemaNetTaskExecuteListener listener) {
		this.listener = listener;
	}

	/**
	 * 执行请求：先调用 onPreExecute，结果在主线程回调
	 */
	public void executeTask(final HemaNetTask task) {
		if (listener != null)
			listener.onPreExecute(this, task);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HemaBaseResult result = null;
				// 0 means no failure and is only used when result stays null. 1 is an I/O failure
				// such as a connect error, a timeout or an HTTP error status. 2 is a JSON or
				// DataParseException.
				int failedType = 0;
				try {
					result = task.parse(new JSONObject(request(task)));
				} catch (IOException e) {
					Log.w(TAG, task.getHttpInformation().getUrlPath(), e);
					failedType = 1;
				} catch (JSONException e) {
					Log.w(TAG, task.getHttpInformation().getUrlPath(), e);
					failedType = 2;
				} catch (DataParseException e) {
					Log.w(TAG, task.getHttpInformation().getUrlPath(), e);
					failedType = 2;
				}
				// Copied into finals so the posted Runnable can capture them.
				final HemaBaseResult baseResult = result;
				final int type = failedType;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack(task, baseResult, type);
					}
				});
			}
		});
	}

	private void callBack(HemaNetTask task, HemaBaseResult result, int failedType) {
		if (listener == null)
			return;
		// A null result means the request or the parsing failed, so failedType decides. Otherwise
		// isSuccess picks the success path, and on failure onAutoLoginFailed may consume it before
		// onServerFailed. Example: a reply with success false, and onAutoLoginFailed returning
		// true, gives onPreExecute, onAutoLoginFailed, onPostExecute.
		if (result == null)
			listener.onExecuteFailed(this, task, failedType);
		else if (result.isSuccess())
			listener.onServerSuccess(this, task, result);
		else if (!listener.onAutoLoginFailed(this, task, 0, result))
			listener.onServerFailed(this, task, result);
		// Runs after every branch, so a screen can always close its loading state here.
		listener.onPostExecute(this, task);
	}

	private String request(HemaNetTask task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task
				.getHttpInformation().getUrlPath()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// With no files the body is a url-encoded form; any file switches the whole request to
			// multipart, params included.
			if (task.getFiles().isEmpty())
				writeForm(conn, task.getParams());
			else
				writeMultipart(conn, task.getParams(), task.getFiles());
			// For a 4xx/5xx status getInputStream throws an IOException, which is reported as
			// failedType 1.
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void writeForm(HttpURLConnection conn, Map<String, String> params)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// An entry with a null value is skipped entirely, key included.
			if (entry.getValue() == null)
				continue;
			// The separator goes before every pair except the first: {a=1, b=2} gives a=1&b=2, in
			// the map's iteration order.
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private void writeMultipart(HttpURLConnection conn,
			Map<String, String> params, Map<String, String> files)
			throws IOException {
		// The boundary changes with the current time in milliseconds; each part starts with "--"
		// plus the boundary, and the body ends with "--" boundary "--".
		String boundary = "----HemaBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null)
					continue;
				// Field names and values are written as raw UTF-8 text, without escaping.
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue()
						+ "\r\n");
			}
			for (Map.Entry<String, String> entry : files.entrySet()) {
				File file = new File(entry.getValue());
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				// Each file is read fully into memory before it is written. A missing file throws
				// FileNotFoundException, which is an IOException, so the task fails with type 1.
				InputStream in = new FileInputStream(file);
				try {
					out.write(readAll(in));
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			// The boundary followed by "--" closes the multipart body.
			write(out, "--" + boundary + "--\r\n");
		} finally {
			out.close();
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/**
	 * Reads to the end of the stream in 8 KB chunks and returns everything as one array; the
	 * caller closes the stream.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
