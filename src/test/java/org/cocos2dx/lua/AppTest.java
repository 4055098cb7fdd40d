package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.gyl.account.YYKeyboardTool;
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
		// A new server for each test, started before the game so that the game's requests have
		// somewhere to go.
		server = BackendServer.start();
		game = Start.launch();
		// The Lua calls are one list for the whole process. The mark makes luaCalls() see only the
		// calls made in this test.
		mLuaMark = Cocos2dxLuaJavaBridge.calls().size();
	}

	/**
	 * Lets the requests still under way answer within this test (until the stand-in has heard
	 * nothing new for a tenth of a second), so that none lands in the next test, then stops it.
	 */
	@After
	public void stopServer() throws InterruptedException {
		// -1 forces at least one round. The loop ends when a 100 ms round adds no request, or
		// after 30 rounds (about 3 s).
		int heard = -1;
		for (int i = 0; i < 30 && heard != server.requests().size(); i++) {
			heard = server.requests().size();
			Thread.sleep(100);
			// Idling between rounds lets answers posted to the main looper send their follow-up
			// requests.
			ShadowLooper.idleMainLooper();
		}
		server.stop();
	}

	/** InitSdk as the game calls it, until the SDK holds a session. */
	protected void initSdk() {
		AppActivity.InitSdk("1000");
		// The SDK holds the text "null" until the session request has answered.
		waitFor(() -> !"null".equals(IxnoNexCommon.getInstance().getSession()));
	}

	/**
	 * Runs the main looper, its clock a tenth of a second ahead each round (so the screens' timed
	 * polls run), until the condition holds, for ten seconds at most.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten seconds of real time, not looper time, because the server answers on its own
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round moves the paused looper's clock 100 ms, so a one-second poll runs after
			// ten rounds.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// A short real sleep gives background threads time between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The Lua calls the game received since the test started. */
	protected List<String> luaCalls() {
		List<String> calls = Cocos2dxLuaJavaBridge.calls();
		// The view is taken fresh on each call because the list keeps growing.
		return calls.subList(mLuaMark, calls.size());
	}

	/** Waits for a Lua call whose text starts with the given prefix and returns it. */
	protected String awaitLua(String prefix) {
		// The one-element array lets the lambda hand the match back; the earliest matching call
		// wins.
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

	/** Waits for the app to start an activity and brings it up, as Android would. */
	protected static <T extends Activity> T launchStarted(Class<T> expected) {
		// peek leaves the intent queued and get then takes it off, so each started activity is
		// brought up only once.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails if the app started a different screen first.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * A key of the remote, down then up, sent to the screen as Android sends it; an arrow the
	 * screen leaves unhandled moves the focus, as Android's ViewRootImpl does.
	 */
	protected static void press(Activity screen, int... keyCodes) {
		for (int keyCode : keyCodes) {
			// A down the screen does not handle moves the focus, as ViewRootImpl would; the up is
			// always sent.
			if (!screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
				moveFocus(screen, keyCode);
			}
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			// Idling after each key lets posted work, such as focus changes and clicks, run before
			// the next key.
			ShadowLooper.idleMainLooper();
		}
	}

	private static void moveFocus(Activity screen, int keyCode) {
		// Keys other than arrows give 0 and move nothing.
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

	/**
	 * Types on the screen's on-screen keypad with the remote: for each character, the arrows move
	 * the selection onto its key (keyOrder names the keys in tag order), then OK presses it.
	 */
	protected static void type(Activity screen, String keyOrder, String keys) {
		for (char c : keys.toCharArray()) {
			// The tag is the character's position in keyOrder plus one: in "123d4560789ncl", 'c'
			// gives 13.
			int tag = keyOrder.indexOf(c) + 1;
			// At most 12 arrow presses per character. Rows are the pad's children and keys are
			// their children, so now.getParent().getParent() is the pad.
			for (int i = 0; i < 12 && (Integer) YYKeyboardTool.getInstance().getNowView().getTag() != tag; i++) {
				View now = YYKeyboardTool.getInstance().getNowView();
				ViewGroup pad = (ViewGroup) now.getParent().getParent();
				View key = pad.findViewWithTag(tag);
				// The row difference decides first (down or up). Only within the target's row does
				// the column decide (right or left).
				int row = pad.indexOfChild((View) key.getParent()) - pad.indexOfChild((View) now.getParent());
				int column = ((ViewGroup) key.getParent()).indexOfChild(key)
						- ((ViewGroup) now.getParent()).indexOfChild(now);
				press(screen, row > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : row < 0 ? KeyEvent.KEYCODE_DPAD_UP
						: column > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
			}
			// Fails here if a disabled key or a skipped row kept the selection off the target.
			assertEquals("key " + c, tag, YYKeyboardTool.getInstance().getNowView().getTag());
			press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** The text of the QR code an image view shows, or null while it shows none. */
	protected static String qrText(ImageView view) {
		// The view must hold a BitmapDrawable. Its pixels are read as ARGB ints, the form
		// RGBLuminanceSource takes.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
		} catch (ReaderException e) {
			// An image with no readable code, a blank one for instance, gives null.
			return null;
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
