package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ixnonex.server.BackendServer;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The game launched through Start's own path, with the backend stand-in on loopback, and the
 * waits that a paused main looper needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;
	protected AppActivity game;
	private int mLuaMark;

	@Before
	public void launchGame() throws Exception {
		server = BackendServer.start();
		game = Start.launch();
		mLuaMark = Cocos2dxLuaJavaBridge.calls().size();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** InitSdk as the game calls it, until the SDK holds a session. */
	protected void initSdk() {
		AppActivity.InitSdk("1000");
		waitFor(() -> !"null".equals(IxnoNexCommon.getInstance().getSession()));
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds, for
	 * ten seconds at most.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The Lua calls the game received since the test started. */
	protected List<String> luaCalls() {
		List<String> calls = Cocos2dxLuaJavaBridge.calls();
		return calls.subList(mLuaMark, calls.size());
	}

	/** Waits for a Lua call whose text starts with the given prefix and returns it. */
	protected String awaitLua(String prefix) {
		String[] found = new String[1];
		waitFor(() -> {
			for (String call : luaCalls()) {
				if (call.startsWith(prefix)) {
					found[0] = call;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Brings up the activity that the app started last, as Android would. */
	protected static <T extends Activity> T launchStarted(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * A key of the remote, down then up, sent to the screen as Android sends it; an arrow the
	 * screen leaves unhandled moves the focus, as Android's ViewRootImpl does.
	 */
	protected static void press(Activity screen, int... keyCodes) {
		for (int keyCode : keyCodes) {
			if (!screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
				moveFocus(screen, keyCode);
			}
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			ShadowLooper.idleMainLooper();
		}
	}

	private static void moveFocus(Activity screen, int keyCode) {
		int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
				: keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
				: keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		View focused = screen.getWindow().getDecorView().findFocus();
		View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
		if (next != null) {
			next.requestFocus(direction);
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
