/*
 * Tests AppActivity's static services under Robolectric: clipboard, web page, network type, local
 * address, version name, relaunch, process kill and SecondActivity's layouts. It also checks that
 * an SDK screen plays the button sound.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.example.youjoyacountsystem.R;
import com.ixnonex.activity.ChooseLoginTypeActivity;
import com.ixnonex.activity.SecondActivity;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.yojoy.video.WebViewFee;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** The game's other services on AppActivity, and what every SDK screen shares. */
public class AppServicesTest extends AppTest {

	@Test
	public void copyToClipboardPutsTheText() {
		AppActivity.copyToClipboard("邀请码 8866");
		// The copy must be run on the main looper before the clipboard is read.
		ShadowLooper.idleMainLooper();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 8866", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void openAndroidWebViewShowsThePage() {
		AppActivity.openAndroidWebView("http://service.example/notice.html");
		// openAndroidWebView starts WebViewFee with the address; the test brings that screen up
		// from the started intent.
		WebViewFee page = launchStarted(WebViewFee.class);
		WebView webView = page.findViewById(org.cocos2dx.crazyChampion.R.id.webview);
		assertEquals("http://service.example/notice.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void networkAndVersionFacts() {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi gives true. Ethernet gives false even though it is connected, and so
		// does no active network at all.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(AppActivity.isWifi());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
				NetworkInfo.State.CONNECTED));
		assertFalse(AppActivity.isWifi());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(AppActivity.isWifi());

		assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
		assertEquals("1.0", game.getAppVersionName(game));
	}

	@Test
	public void goBackMySelfAndKill() {
		// GoBackMySelf must start AppActivity itself again.
		AppActivity.GoBackMySelf();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());

		// The kill runs through the main looper, so the looper is idled before the shadow is
		// asked.
		game.kill_activity();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void secondActivityShowsEachLayout() {
		int[] views = { R.id.has_account_login, R.id.acount_edit, R.id.account_rigester_button,
				R.id.account_rigester_sms_button, R.id.change_password_button };
		// Each num from 1 to 5 selects a layout, and views[num - 1] is a view that layout is
		// expected to contain.
		for (int num = 1; num <= views.length; num++) {
			Intent intent = new Intent(game, SecondActivity.class).putExtra("num", num);
			SecondActivity screen = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
			assertNotNull("num " + num, screen.findViewById(views[num - 1]));
		}
	}

	@Test
	public void sdkScreensPlayTheButtonSound() {
		initSdk();
		ChooseLoginTypeActivity chooser = Robolectric.buildActivity(ChooseLoginTypeActivity.class).setup().get();
		// Clears the sounds played during setup, so only the key press below counts.
		shadowOf(IxnoNexCommon.getInstance().getSoundTool()).clearPlayed();
		// press() moves the focus itself if the screen leaves the arrow unhandled; the register
		// tile must end up focused and the button sound must have played.
		press(chooser, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(chooser.findViewById(R.id.phone_rigester_account).hasFocus());
		assertTrue(shadowOf(IxnoNexCommon.getInstance().getSoundTool()).wasResourcePlayed(R.raw.button));
	}
}
