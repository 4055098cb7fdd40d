/*
 * Stand-in for the game's native library (libcocos2dlua), which answers AppActivity's two native
 * methods. Under Robolectric it answers as this release build: a landscape TV game, debug off
 * (BuildConfig.DEBUG).
 */
package org.cocos2dx.lua;

import org.cocos2dx.crazyChampion.BuildConfig;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

	@Implementation
	protected static boolean nativeIsLandScape() {
		return true;
	}

	@Implementation
	protected static boolean nativeIsDebug() {
		return BuildConfig.DEBUG;
	}
}
