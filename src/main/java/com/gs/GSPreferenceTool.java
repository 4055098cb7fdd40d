/*
 * Stores strings in the private SharedPreferences file NAME. putString uses apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.gs;

import android.content.Context;

/**
 * SDK保存的账号信息
 */
public class GSPreferenceTool {
	private static final String NAME = "gs_sdk";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
