package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.example.youjoyacountsystem.R;
import com.gs.GSPreferenceTool;
import com.ixnonex.activity.AccountLoginActivity;
import com.ixnonex.activity.BindActivity;
import com.ixnonex.activity.ChooseLoginTypeActivity;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account screens (login-type chooser, phone + SMS-code login, bind phone) driven with the remote. */
public class AccountScreensTest extends AppTest {

	/** The keypad's keys by tag - 1: digits, d delete, n next line, c get code, l login. */
	private static final String KEYS = "123d4560789ncl";

	@Test
	public void accountLoginForTwoAccounts() {
		initSdk();
		String[] phones = { "13800138000", "13912345678" };
		String[] users = new String[2];
		// Each round runs AccountLogin, picks an entry on the chooser, types the number and
		// presses c to get a code.
		for (int i = 0; i < 2; i++) {
			String phone = phones[i];
			AppActivity.AccountLogin();
			ChooseLoginTypeActivity chooser = launchStarted(ChooseLoginTypeActivity.class);
			// The first account through 账号登录, the second through 手机注册.
			chooser.findViewById(i == 0 ? R.id.has_account_login : R.id.phone_rigester_account).performClick();
			AccountLoginActivity screen = launchStarted(AccountLoginActivity.class);
			type(screen, KEYS, phone + "c");
			// The focus moving to password_edit shows the code request went through; the server
			// keeps the code for that phone.
			waitFor(() -> screen.findViewById(R.id.password_edit).isFocused());
			if (i == 0) {
				type(screen, KEYS, server.smsCode(phone) + "l");
			} else { // back to the number (上一行), and four of its digits deleted while the login is under way
				type(screen, KEYS, server.smsCode(phone) + "n");
				// l and four deletes are typed while this thread holds the server's monitor. The
				// account and stored number checked below must still be the full eleven digits.
				synchronized (server) {
					type(screen, KEYS, "ldddd");
				}
			}
			waitFor(() -> screen.isFinishing());
			// A successful login finishes both the login screen and the chooser.
			assertTrue(chooser.isFinishing());
			users[i] = server.sessionUser(IxnoNexCommon.getInstance().getSession());
			assertEquals(phone, server.account(Integer.parseInt(users[i])).get("phone"));
			assertEquals(phone, GSPreferenceTool.getString(game, "account", ""));
			// The callback holds uid, version 1.0, channel 1000, the phone and the type account.
			String call = "OnLoginCallBack(" + users[i] + "|1.0|1000|" + phone + "|account)";
			waitFor(() -> luaCalls().contains(call));
		}
		assertNotEquals(users[0], users[1]);
		AppActivity.GuestLogin(); // a tourist has no phone
		waitFor(() -> luaCalls().get(luaCalls().size() - 1).endsWith("|tourist)"));
		// A tourist's phone field is empty, so the call ends in "|1000||tourist)".
		assertTrue(luaCalls().get(luaCalls().size() - 1).endsWith("|1000||tourist)"));
	}

	@Test
	public void bindAccount() {
		initSdk();
		AppActivity.GuestLogin();
		awaitLua("OnLoginCallBack(");
		// The tourist's user id. Binding adds the phone to this same account and does not create a
		// new one.
		String user = IxnoNexCommon.getInstance().getUserId();
		AppActivity.BindAccount();
		BindActivity screen = launchStarted(BindActivity.class);
		type(screen, KEYS, "13700137000c");
		waitFor(() -> screen.findViewById(R.id.password_edit).isFocused());
		type(screen, KEYS, server.smsCode("13700137000") + "l");
		awaitLua("OnBindSuccessCallBack(");
		// The bound account is reported as a login again.
		waitFor(() -> luaCalls().stream().filter(c -> c.startsWith("OnLoginCallBack(" + user + "|")).count() == 2);
		assertTrue(screen.isFinishing());
		assertEquals("13700137000", server.account(Integer.parseInt(user)).get("phone"));
	}

	@Test
	public void wrongInputToastsAndFailedLoginRetries() {
		initSdk();
		AppActivity.AccountLogin();
		launchStarted(ChooseLoginTypeActivity.class).findViewById(R.id.has_account_login).performClick();
		AccountLoginActivity screen = launchStarted(AccountLoginActivity.class);
		// Ten digits, the code field (next line) and a code: login can be pressed but is refused.
		type(screen, KEYS, "1380013800n1234l");
		assertEquals("请输入正确的登陆信息", lastToast());
		assertEquals(0, logins());
		// Back to the number (上一行), the eleventh digit, get a code; the 1234 typed is wrong.
		type(screen, KEYS, "n0c");
		waitFor(() -> screen.findViewById(R.id.password_edit).isFocused());
		TextView getCode = screen.findViewById(R.id.login_rigester_text);
		// The get-code key shows a countdown of digits once a code has been sent.
		waitFor(() -> getCode.getText().toString().matches("\\d+"));
		type(screen, KEYS, "l");
		// Each failed login reports one error code to the server, so the number of reports counts
		// the attempts.
		waitFor(() -> server.errorCodes().size() == 1);
		assertEquals("验证码错误", lastToast());
		// Each failure retries a second later; the fourth resets the count and stops.
		for (int i = 2; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			int reports = i;
			waitFor(() -> server.errorCodes().size() == reports);
		}
		// Two more looper seconds, then a short real sleep so that a fifth attempt would show. The
		// reports stop at four, the last with an empty code, and an alert reports the failed
		// retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		sleep(300);
		assertEquals(Arrays.asList("1004", "1005", "1006", ""), server.errorCodes());
		assertEquals(4, logins());
		assertEquals("重新登录失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void chooserWithoutSessionRefusesWeChatLogin() {
		initSdk();
		// The state a failed session request leaves.
		IxnoNexCommon.getInstance().setSession("");
		AppActivity.AccountLogin();
		// This button leads to WeChat login. With session "" it only shows a toast and starts no
		// screen.
		launchStarted(ChooseLoginTypeActivity.class).findViewById(R.id.find_password).performClick();
		assertEquals("SDK初始化失败", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void sleep(long millis) {
		try {
			// Real time, not looper time, so the server's own threads can answer.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private long logins() {
		// Counts the login requests the server received, by their path prefix.
		return server.requests().stream().filter(r -> r.startsWith("v110/account/login?")).count();
	}
}
