/*
 * Stand-in for the engine's ExitApp helper, which is handed the game's activity so that the
 * native side can close it later. The native side is not part of this project: it logs the call.
 */
package org.ExitApp;

import android.app.Activity;
import android.util.Log;

public class ExitApp {
	public static void sync(Activity activity) {
		Log.i("ExitApp", "sync " + activity.getClass().getName());
	}
}
