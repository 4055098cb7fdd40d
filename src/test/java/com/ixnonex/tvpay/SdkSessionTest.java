package com.ixnonex.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gs.GSErrorTool;
import com.gs.GSPreferenceTool;
import com.ixnonex.activity.ChatLoginActivity;
import com.ixnonex.third.IxnonexManager;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppTest;
import org.junit.Test;

/** InitSdk, GuestLogin, ChangeAccount and error reports, as the game calls them. */
public class SdkSessionTest extends AppTest {
	private final IxnoNexCommon sdk = IxnoNexCommon.getInstance();

	@Test
	public void initSdkKeepsChannelAndTheServersSession() {
		initSdk();
		assertEquals(1000, sdk.getAppChannel());
		assertTrue(sdk.getThirdManager() instanceof IxnonexManager);
		assertTrue(server.requests().get(0).startsWith("app/session?"));
		// A session fresh from InitSdk has no user on the server until a login.
		assertNull(server.sessionUser(sdk.getSession()));
		assertNotEquals("", sdk.getSession());
	}

	@Test
	public void guestLoginAnswersTheGameWithTheTouristAccount() {
		AppActivity.InitSdk("1000"); // the tourist login waits for the session
		AppActivity.GuestLogin();
		String call = awaitLua("OnLoginCallBack(");
		String uid = server.sessionUser(sdk.getSession());
		assertTrue(call, call.startsWith("OnLoginCallBack(" + uid + "|1.0|1000|"));
		assertTrue(call, call.endsWith("|tourist)"));
		// Type "0" is how the server records this tourist account.
		assertEquals("0", server.account(Integer.parseInt(uid)).get("type"));

		AppActivity.GuestLogin();
		// A second GuestLogin must produce a second callback, identical to the first.
		waitFor(() -> luaCalls().size() == 2);
		assertEquals("the same device keeps its tourist", call, luaCalls().get(1));
	}

	@Test
	public void changeAccountForgetsTheUserAndABindWaitsForTheFreshSession() {
		initSdk();
		AppActivity.GuestLogin();
		awaitLua("OnLoginCallBack(");
		String oldSession = sdk.getSession();
		GSPreferenceTool.putString(game, "account", "13800000000");
		GSPreferenceTool.putString(game, "unionid", "u1");

		AppActivity.ChangeAccount();
		AppActivity.BindWeChat();
		// The session reads the string "null" until ChangeAccount's new one arrives; this wait
		// ends on that new session.
		waitFor(() -> !"null".equals(sdk.getSession()));
		assertNotEquals(oldSession, sdk.getSession());
		assertNull(server.sessionUser(sdk.getSession()));
		// Both the user id and the stored phone and unionid are cleared to empty strings, not
		// removed.
		assertEquals("", sdk.getUserId());
		assertEquals("", GSPreferenceTool.getString(game, "account", "x"));
		assertEquals("", GSPreferenceTool.getString(game, "unionid", "x"));
		// The bind starts an activity only after the fresh session is in, and that activity must
		// be the chat login screen.
		waitFor(() -> org.robolectric.Shadows.shadowOf(game).peekNextStartedActivity() != null);
		launchStarted(ChatLoginActivity.class);
	}

	@Test
	public void errorReportsReachTheServer() {
		initSdk();
		GSErrorTool.sendError("1021", game);
		waitFor(() -> server.errorCodes().contains("1021"));
	}

	@Test
	public void failedRequestsLeaveAnEmptySessionAndFailTheLogin() {
		int port = server.port();
		// With the server stopped and HTTP sent through a proxy at its closed port, every request
		// fails.
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		AppActivity.InitSdk("1000");
		// A failed session request leaves the empty string, not "null", so this wait ends without
		// a session.
		waitFor(() -> "".equals(sdk.getSession()));

		AppActivity.GuestLogin();
		assertEquals("OnLoginFailedCallBack()", awaitLua("OnLoginFailed"));
	}
}
