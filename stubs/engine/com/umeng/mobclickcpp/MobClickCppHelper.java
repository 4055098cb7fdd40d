/*
 * Stand-in for Umeng's analytics helper (an outside SDK with a native library). It loads no
 * library and sends nothing; it logs the two calls the game makes.
 */
package com.umeng.mobclickcpp;

import android.app.Activity;
import android.util.Log;

public class MobClickCppHelper {
	public static void loadLibrary() {
		Log.i("MobClickCppHelper", "loadLibrary");
	}

	public static void init(Activity activity) {
		Log.i("MobClickCppHelper", "init " + activity.getClass().getName());
	}
}
