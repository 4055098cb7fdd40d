/*
 * Builds a request URL from the sandbox server base, the path, the caller's parameters, and then
 * app id, channel, Android device id, session, platform and version. Each key and value is
 * URL-encoded as UTF-8, and the pairs are joined with '&'.
 */
package com.ixnonex.utils;

import android.content.Context;
import android.provider.Settings;

import com.ixnonex.model.config;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拼接请求地址：服务器地址 + 接口路径(以"?"结尾) + 参数，并带上应用、渠道、设备和会话
 */
public class NetWorkUrlTool {

	public static String initUrl(Context context, String path) {
		return initUrl(context, path, Collections.<String, String>emptyMap());
	}

	public static String initUrl(Context context, String path, Map<String, String> data) {
		IxnoNexCommon common = IxnoNexCommon.getInstance();
		// LinkedHashMap keeps the caller's keys first, in order. If the caller's map already has
		// one of the fixed names below, put overwrites that value but the key stays in its earlier
		// position.
		Map<String, String> params = new LinkedHashMap<String, String>(data);
		params.put("app_id", "" + common.getAppId());
		params.put("channel", "" + common.getAppChannel());
		params.put("device_id", "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		params.put("session", common.getSession());
		params.put("platform", "" + config.PLATFORM);
		params.put("version", "" + config.VERSION);
		// No separator is added after the path, so the path must end in '?'. For example, path
		// "app/session?" gives base + "app/session?app_id=...&channel=...".
		StringBuilder url = new StringBuilder(config.getSandBoxUrl()).append(path);
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				url.append('&');
			}
			first = false;
			url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty string, so a null session is sent as "session=" rather
			// than "session=null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
