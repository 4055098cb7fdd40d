/*
 * Runs one GET request per call. The address comes from onRequestStart on the caller's thread, the
 * download and parsing run on a shared cached pool, and the outcome is posted to the main looper.
 * A code of 0 gives data, another code gives msg, and any I/O or JSON error gives NET_ERROR.
 */
package com.gs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起请求：地址来自onRequestStart，网络在后台线程，结果只在界面还活着时回到主线程。
 * 服务器回答{"code":0,"data":...}时回调data(JSONObject或Boolean)，否则回调msg
 */
public class GSRequestTool {
	private static final String NET_ERROR = "网络连接失败，请检查网络";
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void startRequest(Context context, GSRequestInterface request) {
		startRequest(request);
	}

	public static void startRequest(final GSRequestInterface request) {
		final String url = request.onRequestStart();
		// A null address cancels before any thread work, so no callback runs.
		if (url == null) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Object data = null;
				String failure = null;
				try {
					// getURL returns null on any HTTP or connection failure, and read then throws,
					// so that case also ends in NET_ERROR.
					JSONObject answer = new JSONObject(read(RequestHelper.getURL(url)));
					if (answer.getInt("code") == 0) {
						data = answer.opt("data");
					} else {
						// A missing msg gives "", which is still non-null and so still reaches
						// onRequestFailed.
						failure = answer.optString("msg");
					}
				} catch (IOException | JSONException e) {
					failure = NET_ERROR;
				}
				final Object result = data;
				final String msg = failure;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery time, so a screen closed during the download drops
						// the result without a callback.
						if (!request.getActivityRunnable()) {
							return;
						}
						if (msg == null) {
							request.onRequestFinish(result);
						} else {
							request.onRequestFailed(msg);
						}
					}
				});
			}
		});
	}

	/** The whole stream as UTF-8 text; the stream is closed. */
	public static String read(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("no answer");
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
