/*
 * Stand-in for the cocos2d-x Lua bridge (the engine and its Lua state are not part of this
 * project). Each call is logged and recorded as "function(argument)" so that the calls the
 * game's Lua side would receive can be read back.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	private static final List<String> sCalls = new ArrayList<String>();

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
		synchronized (sCalls) {
			sCalls.add(luaFunctionName + "(" + value + ")");
		}
		// Fixed 0; the engine returns the Lua result.
		return 0;
	}

	/** The calls received so far, oldest first. */
	public static List<String> calls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}
}
