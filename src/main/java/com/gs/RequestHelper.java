/*
 * Opens an HTTP GET with a 5 s connect and a 20 s read timeout. It returns the body stream only
 * for status 200, and null for any other status or an I/O error. The caller must close the stream.
 */
package com.gs;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * 打开地址的内容，失败时返回null。须在后台线程调用
	 */
	public static InputStream getURL(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any other status, such as 404, gives null, which GSRequestTool.read turns into an
			// IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			Log.e("RequestHelper", url, e);
			return null;
		}
	}
}
