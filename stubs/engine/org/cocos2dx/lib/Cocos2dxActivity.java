/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project).
 * It gives the game's activity what the project calls: runOnGLThread, which here runs the
 * task on a single "GLThread" of its own, as the engine runs it on its GL render thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
	private static Handler sGLHandler;

	public void runOnGLThread(Runnable runnable) {
		synchronized (Cocos2dxActivity.class) {
			if (sGLHandler == null) {
				HandlerThread glThread = new HandlerThread("GLThread");
				glThread.start();
				sGLHandler = new Handler(glThread.getLooper());
			}
		}
		sGLHandler.post(runnable);
	}
}
