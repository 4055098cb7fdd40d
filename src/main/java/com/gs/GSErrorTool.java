/*
 * Sends an error code to the server through GSRequestTool, using the "error/report?" address with
 * the code as a parameter. A reply is ignored; a failure is only logged with the code.
 */
package com.gs;

import android.content.Context;
import android.util.Log;

import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 把错误码报给服务器
 */
public class GSErrorTool {
	public static void sendError(final String code, final Context context) {
		GSRequestTool.startRequest(context, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> data = new HashMap<String, String>();
				data.put("code", code);
				return NetWorkUrlTool.initUrl(context, "error/report?", data);
			}

			@Override
			public void onRequestFinish(Object obj) {
			}

			@Override
			public void onRequestFailed(String msg) {
				Log.e("GSErrorTool", code + ": " + msg);
			}

			@Override
			public boolean getActivityRunnable() {
				// Always true, so the failure log runs even when no screen is open.
				return true;
			}
		});
	}
}
