/*
 * Tests WeChat QR sign-in from the login chooser, and the BindWeChat entry point, against
 * BackendServer. Each test reaches ChatLoginActivity, reads the QR off its image with showsQr to
 * get the wxqrcode_id, and then plays the phone through server.scanQr. The screen polls
 * thirdParty/wxmp/query until the scan, and the outcome is checked in the server's accounts, the
 * saved preferences, toasts and Lua calls. Further cases cover a session the server no longer
 * knows, a bind asked for before the session exists, a WeChat already owned by another account,
 * and polling after the screen is destroyed. The qualifier runs every test on a 1280x720 landscape
 * screen.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.youjoyacountsystem.R;
import com.gs.GSPreferenceTool;
import com.ixnonex.activity.ChatLoginActivity;
import com.ixnonex.activity.ChooseLoginTypeActivity;
import com.ixnonex.server.BackendServer;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexLoginAccount;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** WeChat QR login from the chooser, and BindWeChat, against the backend stand-in. */
@Config(qualifiers = "w1280dp-h720dp-land")
public class WeChatQrTest extends AppTest {
	/**
	 * The server encodes this URL into each QR image, so the text after it is the wxqrcode_id.
	 */
	private static final String SCAN_URL = "http://service.example/index.php/thirdParty/wxmp/scan?wxqrcode_id=";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void qrLoginFromTheChooser() {
		initSdk();
		chooseWeChat();
		ChatLoginActivity screen = launchStarted(ChatLoginActivity.class);
		String qrId = showsQr(screen);
		// At least two queries show the screen keeps polling an unscanned code.
		waitFor(() -> queries(qrId) >= 2);
		assertFalse("unscanned QR: the screen waits", screen.isFinishing());

		// The QR was requested with no one signed in, so this scan is a login: the server creates
		// or reuses the account for this unionid and signs it in on the QR's session.
		server.scanQr(qrId, "o-wx-login", "阿明");
		waitFor(screen::isFinishing);
		// The SDK's own session must now belong to the scanning account.
		String userId = server.sessionUser(IxnoNexCommon.getInstance().getSession());
		assertEquals("o-wx-login", server.account(Integer.parseInt(userId)).get("unionid"));
		waitFor(() -> luaCalls().contains("OnLoginCallBack(" + userId + "|1.0|1000|微信登录|weixin)"));
		assertEquals("weixin", IxnoNexCommon.getInstance().getAccountType());
		assertPreferences(screen, "o-wx-login", "阿明");
	}

	@Test
	public void bindWeChatAfterGuestLogin() {
		initSdk();
		AppActivity.GuestLogin();
		String guest = awaitLua("OnLoginCallBack(");
		String guestId = guest.substring("OnLoginCallBack(".length(), guest.indexOf('|'));
		File folder = tmp.getRoot();
		// The avatar is expected later in this folder as head.png.
		IxnoNexLoginAccount.setPN(folder.getPath(), "head.png");

		// Here the QR is requested by a signed-in guest, so the scan binds the unionid to that
		// guest account and the id stays the same.
		AppActivity.BindWeChat();
		ShadowLooper.idleMainLooper();
		ChatLoginActivity screen = launchStarted(ChatLoginActivity.class);
		String qrId = showsQr(screen);
		server.scanQr(qrId, "o-wx-bind", "小红");
		waitFor(screen::isFinishing);
		waitFor(() -> "微信绑定成功".equals(lastToast()));
		awaitLua("OnBindSuccessCallBack(");
		waitFor(() -> luaCalls().contains("OnLoginCallBack(" + guestId + "|1.0|1000|微信登录|weixin)"));
		assertEquals("o-wx-bind", server.account(Integer.parseInt(guestId)).get("unionid"));
		assertPreferences(screen, "o-wx-bind", "小红");

		File avatar = new File(folder, "head.png");
		waitFor(avatar::exists);
		Bitmap image = BitmapFactory.decodeFile(avatar.getPath());
		// The server's avatars are 64 pixels wide.
		assertEquals(64, image.getWidth());
		assertFalse(new File(folder, "shead.png").exists());
		// Owner-only access. It is waited for because the folder may be changed after the file
		// appears.
		waitFor(() -> "rwx------".equals(permissions(folder))); // the avatar folder is the app's own
	}

	@Test
	public void bindWaitsForTheSession() {
		// handle() is synchronized on this same server, so every request InitSdk sends blocks
		// until this block ends.
		synchronized (server) { // the session's answer is held until the bind has been asked for
			AppActivity.InitSdk("1000");
			AppActivity.BindWeChat();
			ShadowLooper.idleMainLooper();
			// Without a session, BindWeChat must not open the QR screen yet.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		}
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		showsQr(launchStarted(ChatLoginActivity.class));
		String session = IxnoNexCommon.getInstance().getSession();
		// The QR request must carry the session that arrived after the hold.
		assertTrue(server.requests().stream().anyMatch(
				r -> r.startsWith("thirdParty/wxmp/qrcode?") && r.contains("session=" + session)));
	}

	@Test
	public void failedQrRequestToastsItsMessageAndCloses() throws Exception {
		initSdk();
		server.stop();
		server = BackendServer.start(); // a restarted server no longer knows the SDK's session
		chooseWeChat();
		ChatLoginActivity screen = launchStarted(ChatLoginActivity.class);
		waitFor(() -> screen.isFinishing() && "会话无效".equals(lastToast()));
		// The request failed with 1001, so the server created no QR code.
		assertTrue(server.qrIds().isEmpty());
	}

	@Test
	public void bindRefusedForAWeChatOfAnotherAccount() throws Exception {
		// Leaves o-wx-taken bound to a different account, so the bind below is refused with the
		// server's 3002 message.
		signInOnAnotherBox("o-wx-taken");
		initSdk();
		AppActivity.GuestLogin();
		awaitLua("OnLoginCallBack(");
		AppActivity.BindWeChat();
		ShadowLooper.idleMainLooper();
		ChatLoginActivity screen = launchStarted(ChatLoginActivity.class);
		server.scanQr(showsQr(screen), "o-wx-taken", "别人");
		waitFor(() -> screen.isFinishing() && "该微信已绑定其他账号".equals(lastToast()));
		assertFalse(luaCalls().toString().contains("OnBindSuccessCallBack"));
		// A refused bind saves no unionid.
		assertNull(GSPreferenceTool.getString(screen, "unionid", null));
	}

	@Test
	public void pollingEndsWithTheScreen() throws InterruptedException {
		initSdk();
		chooseWeChat();
		// Built through a controller with the started intent so that the test can drive the screen
		// all the way to destroyed.
		ActivityController<ChatLoginActivity> controller = Robolectric.buildActivity(ChatLoginActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ChatLoginActivity screen = controller.get();
		String qrId = showsQr(screen);
		press(screen, KeyEvent.KEYCODE_BACK);
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		server.scanQr(qrId, "o-wx-late", "迟到");
		// Ten rounds of one looper second plus a short real sleep give any poll still scheduled
		// time to run, and to fail the checks below.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(50);
		}
		assertNull(GSPreferenceTool.getString(screen, "unionid", null));
		assertFalse(luaCalls().toString().contains("OnLoginCallBack"));
	}

	/** The game opens the chooser; the player moves down to the WeChat button and presses OK. */
	private void chooseWeChat() {
		AppActivity.AccountLogin();
		ShadowLooper.idleMainLooper();
		ChooseLoginTypeActivity chooser = launchStarted(ChooseLoginTypeActivity.class);
		// Two down presses move from the first button to WeChat.
		press(chooser, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Waits until the screen shows a QR code, reads it as the phone would, returns its id. */
	private String showsQr(ChatLoginActivity screen) {
		ImageView image = screen.findViewById(R.id.iv_imaegView);
		String[] text = new String[1];
		// The one-element array lets the lambda hand the decoded text out. Waiting stops at the
		// first non-null read.
		waitFor(() -> (text[0] = qrText(image)) != null);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The progress indicator must be hidden once the code is shown.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.pb).getVisibility());
		assertTrue(text[0], text[0].startsWith(SCAN_URL));
		return text[0].substring(SCAN_URL.length());
	}

	private long queries(String qrId) {
		return server.requests().stream()
				.filter(r -> r.startsWith("thirdParty/wxmp/query?wxqrcode_id=" + qrId + "&")).count();
	}

	private static String permissions(File file) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void assertPreferences(Activity context, String unionid, String nickname) {
		assertEquals(unionid, GSPreferenceTool.getString(context, "unionid", null));
		assertEquals("weixin", GSPreferenceTool.getString(context, "accounttype", null));
		assertEquals(nickname, GSPreferenceTool.getString(context, "extra_name", null));
		assertEquals("http://service.example/index.php/thirdParty/wxmp/avatar?unionid=" + unionid,
				GSPreferenceTool.getString(context, "avatar_url", null));
	}

	/** Another TV box signs in by scanning its own QR code with that WeChat. */
	private void signInOnAnotherBox(String unionid) throws Exception {
		// A session under another device_id, then a QR requested without a user, so scanning it
		// signs in (and creates, if needed) the account owning that unionid.
		String session = get("app/session?device_id=other-box&app_id=1016").getString("session");
		String qrId = get("thirdParty/wxmp/qrcode?session=" + session).getString("wxqrcode_id");
		server.scanQr(qrId, unionid, "别人");
	}

	private static JSONObject get(String path) throws Exception {
		// A plain URL, routed to the server through the proxy properties that
		// BackendServer.start() set.
		try (InputStream in = new URL("http://service.example/index.php/" + path).openStream();
				Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter reads the whole body at once. A failure envelope has no "data",
			// so getJSONObject throws.
			return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data");
		}
	}
}
