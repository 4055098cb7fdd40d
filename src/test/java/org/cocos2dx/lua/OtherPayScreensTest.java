package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gs.GSPreferenceTool;
import com.gs.GSThirdAccount;
import com.gs.GSThirdManager;
import com.gs.HandlerResultThirdActivity;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.youjoypay.AlipayWebViewActivity;
import com.ixnonex.youjoypay.CardPayMentNewActivity;
import com.ixnonex.youjoypay.HandleResultActivity;
import com.ixnonex.youjoypay.MoreNewSelectGatewayActivity;
import com.ixnonex.youjoypay.R;
import com.ixnonex.youjoypay.YZMActivity;
import com.ixnonex.youjoypay.YeePayChooseCardActivity;
import com.ixnonex.youjoypay.YeePayDespoitActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pay screens other than the gateway chooser and the QR screens, each started by its Intent
 * after InitSdk, a guest login and the game's Pay, driven by the remote; the waiting screen they
 * open; and the third-party helpers, all against the backend stand-in.
 */
public class OtherPayScreensTest extends AppTest {
	/** The keypad's keys in tag order: digits, D delete, N next line (get code), P pay. */
	private static final String KEYS = "123D4560789NP";
	/** A debit card of 工商银行 and the first 17 characters of an ID that ends in X. */
	private static final String CARD = "6222021234123417", ID17 = "11010519491231002";

	@Test
	public void phoneCardPays() {
		initSdk();
		guestPays("2"); // 10 yuan: every card type but liantong
		// open() brings the screen up directly, without going through the gateway chooser.
		CardPayMentNewActivity card = open(CardPayMentNewActivity.class);
		assertEquals(View.GONE, card.findViewById(R.id.youjoytvpay_cardtype_btn_liantong).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.youjoytvpay_cardtype_btn_yidong).getVisibility());
		assertEquals("10", text(card, R.id.card_payment_money));
		press(card, KeyEvent.KEYCODE_DPAD_CENTER); // checks the focused yidong card, on to its number
		// 17 digits of card number, N to the password field, 18 digits of password, then P to pay.
		type(card, KEYS, "12345678901234567N123456789012345678P");
		HandleResultActivity waiting = awaitWaitingScreen();
		String order = server.lastOrderNo();
		// The yidong type reaches the server as card_type "SZX".
		assertEquals("SZX", server.order(order).get("card_type"));
		assertEquals("12345678901234567", server.order(order).get("card_no"));
		// Status 1 finishes the card screen and the waiting screen with a success toast, and the
		// game gets OnPayCallBack.
		settle(order, 1, card::isFinishing);
		assertTrue(waiting.isFinishing());
		assertEquals("订单支付成功", lastToast());
		awaitLua("OnPayCallBack");
	}

	@Test
	public void phoneCardAnswersAFailedOrder() {
		initSdk();
		guestPays("3"); // 20 yuan: liantong only
		CardPayMentNewActivity card = open(CardPayMentNewActivity.class);
		for (int id : new int[] {R.id.youjoytvpay_cardtype_btn_yidong, R.id.youjoytvpay_cardtype_btn_dianxin,
				R.id.youjoytvpay_cardtype_btn_qq, R.id.youjoytvpay_cardtype_btn_junwang}) {
			assertEquals(View.GONE, card.findViewById(id).getVisibility());
		}
		press(card, KeyEvent.KEYCODE_DPAD_CENTER);
		// 15 digits of number and 19 of password for the liantong card.
		type(card, KEYS, "123456789012345N1234567890123456789P");
		HandleResultActivity waiting = awaitWaitingScreen();
		// Status 2 closes only the waiting screen; the card screen stays open with a failure
		// toast.
		settle(server.lastOrderNo(), 2, waiting::isFinishing);
		assertFalse(card.isFinishing());
		assertEquals("订单支付失败", lastToast());
		// Next line unchecks the card type; the fields then send the focus back to the card types,
		// so no key reaches pay: the screen's own check answers a pay without a type.
		type(card, KEYS, "N");
		card.requestPay();
		assertEquals("请选择卡类", lastToast());
		// Back finishes the card screen and reopens the gateway chooser.
		press(card, KeyEvent.KEYCODE_BACK);
		assertTrue(card.isFinishing());
		launchStarted(MoreNewSelectGatewayActivity.class);
	}

	@Test
	public void debitCardPaysAfterSmsConfirmationOnceAndThenWithoutIt() {
		initSdk();
		guestPays("2");
		press(open(YeePayDespoitActivity.class), KeyEvent.KEYCODE_BACK); // back: the card types
		YeePayChooseCardActivity types = launchStarted(YeePayChooseCardActivity.class);
		// The tile is highlighted while focused; otherwise its background is null.
		assertNotNull("the focused tile is highlighted", types.findViewById(R.id.despoit_card_ll).getBackground());
		press(types, KeyEvent.KEYCODE_DPAD_CENTER);
		YeePayDespoitActivity debit = launchStarted(YeePayDespoitActivity.class);
		assertEquals("10", text(debit, R.id.yeepay_despoit_money_tv));
		type(debit, KEYS, "6299021234123417N"); // no bank has this prefix: stays on the number
		waitFor(() -> lastToast() != null);
		// The number is shown in groups of four, each followed by a space: 16 digits give 20
		// characters.
		assertEquals("6299 0212 3412 3417 ", text(debit, R.id.yeepay_despoit_cardnum_et));
		assertEquals(View.INVISIBLE, debit.findViewById(R.id.yeepay_despoit_bankname_tv).getVisibility());
		// Twenty deletes, one per shown character, empty the field before the real card is typed.
		type(debit, KEYS, "D".repeat(20) + CARD + "N");
		waitFor(() -> debit.findViewById(R.id.yeepay_despoit_bankname_tv).getVisibility() == View.VISIBLE);
		assertTrue(text(debit, R.id.yeepay_despoit_bankname_tv).startsWith("工商银行"));
		type(debit, KEYS, ID17 + "N"); // 17 digits: next line adds the X
		assertEquals(ID17 + "X", text(debit, R.id.yeepay_despoit_idcard_et));
		// The name is typed with letter keys straight into the field. DOWN then leaves it for the
		// phone field, which uses the keypad.
		press(debit, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N,
				KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_DPAD_DOWN);
		type(debit, KEYS, "13800138000P"); // a new card: an SMS code is sent and the SMS screen opens
		waitFor(() -> app().peekNextStartedActivity() != null);
		Intent smsIntent = app().getNextStartedActivity();
		String order = server.lastOrderNo();
		// The SMS screen receives the phone and the order number as the extras "Phone" and
		// "Order".
		assertEquals("13800138000", smsIntent.getStringExtra("Phone"));
		assertEquals(order, smsIntent.getStringExtra("Order"));
		ActivityController<YZMActivity> smsScreen = Robolectric.buildActivity(YZMActivity.class, smsIntent).setup();
		YZMActivity sms = smsScreen.get();
		// Shown masked: only the first three and the last four digits remain.
		assertEquals("138****8000", text(sms, R.id.yee_pay_sms_phone_num));
		type(sms, KEYS, "N"); // get code, with nothing typed: sent again, and the key counts down
		waitFor(() -> text(sms, R.id.yeepay_sms_next_tv).matches("\\d+"));
		waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("pay/SMSPay/sendValidateCode?order_no=" + order)));
		type(sms, KEYS, "1P"); // "1" is not the code
		awaitToast("验证码错误");
		// D removes the wrong "1" before the real code is typed.
		type(sms, KEYS, "D" + server.smsCode("13800138000") + "P");
		HandleResultActivity smsWaiting = awaitWaitingScreen();
		settle(order, 1, sms::isFinishing);
		assertTrue(smsWaiting.isFinishing());
		assertEquals(YZMActivity.YZMOK, shadowOf(sms).getResultCode());
		smsScreen.destroy(); // ends the countdown
		// The debit screen gets YZMOK as the reply from the SMS screen it started, and finishes.
		shadowOf(debit).receiveResult(smsIntent, YZMActivity.YZMOK, null);
		assertTrue(debit.isFinishing());

		YeePayDespoitActivity again = open(YeePayDespoitActivity.class); // the card is verified now
		type(again, KEYS, CARD + "N");
		waitFor(() -> again.findViewById(R.id.yeepay_despoit_bankname_tv).getVisibility() == View.VISIBLE);
		type(again, KEYS, ID17 + "N");
		press(again, KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N,
				KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_DPAD_DOWN);
		type(again, KEYS, "13800138000P");
		HandleResultActivity waiting = awaitWaitingScreen(); // no SMS this time
		settle(server.lastOrderNo(), 1, again::isFinishing);
		assertTrue(waiting.isFinishing());
		// the box keeps none of the card's data whole
		assertEquals("************3417", GSPreferenceTool.getString(again, "bankname_cxk_num", ""));
		assertEquals("**************002X", GSPreferenceTool.getString(again, "bankname_cxk_id_num", ""));
		assertEquals("z****", GSPreferenceTool.getString(again, "bankname_cxk_user_name", ""));
		assertEquals("138****8000", GSPreferenceTool.getString(again, "bankname_cxk_phone_num", ""));
	}

	@Test
	public void smsScreenWithoutItsOrderOrWithAShortPhoneCancels() {
		// Without the "Order" extra the SMS screen cancels, shows a toast and reports the missing
		// order to the server.
		YZMActivity noOrder = Robolectric.buildActivity(YZMActivity.class,
				new Intent(game, YZMActivity.class).putExtra("Phone", "13800138000")).setup().get();
		assertTrue(noOrder.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noOrder).getResultCode());
		assertEquals("手机号错误，请重试", lastToast());
		waitFor(() -> server.errorCodes().contains("银行卡手机号验证时读取订单号失败"));
		// A ten-digit phone is refused even when an order is given.
		YZMActivity shortPhone = Robolectric.buildActivity(YZMActivity.class, new Intent(game, YZMActivity.class)
				.putExtra("Phone", "1380013800").putExtra("Order", "GS1")).setup().get();
		assertTrue(shortPhone.isFinishing());
		assertEquals("手机号格式错误，请重新输入", lastToast());
	}

	@Test
	public void alipayPageLoadsTheServersHtmlAndPolls() {
		initSdk(); // nobody signed in yet: the server refuses the order
		open(AlipayWebViewActivity.class);
		awaitToast("请先登录");
		guestPays("2");
		AlipayWebViewActivity alipay = open(AlipayWebViewActivity.class);
		WebView web = alipay.findViewById(R.id.wb_ali);
		// The page is loaded with loadDataWithBaseURL from the server's HTML, which names the
		// order.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String order = server.lastOrderNo();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("订单号 " + order));
		settle(order, 1, alipay::isFinishing);
	}

	@Test
	public void thirdPartyOrderIsRetriedOnceThenCreatedReportedAndPolled() {
		initSdk(); // nobody signed in: the order fails, is tried once more and reported as 1021
		GSThirdManager manager = IxnoNexCommon.getInstance().getThirdManager();
		manager.createOrderByName(manager.getName());
		awaitToast("请先登录");
		waitFor(() -> !server.errorCodes().isEmpty());
		assertEquals(Arrays.asList("1021"), server.errorCodes());
		// Two createOrder requests: the first one and its single retry.
		assertEquals(2, server.requests().stream().filter(r -> r.startsWith("pay/ixnonex/createOrder?")).count());
		guestPays("2");
		manager.createOrderByName(manager.getName());
		// The manager keeps the order number the server created.
		waitFor(() -> manager.getOrder().equals(server.lastOrderNo()));
		String order = manager.getOrder();
		assertEquals("2", server.order(order).get("product_id"));
		// sendOrderResult records a third-party order number on the order; an unknown order is
		// answered with 订单不存在.
		manager.sendOrderResult(order, "T-1");
		waitFor(() -> "T-1".equals(server.order(order).get("third_order_no")));
		manager.sendOrderResult("GS0", "T-2");
		awaitToast("订单不存在");
		// getResult opens HandlerResultThirdActivity, and it must finish once the order is
		// settled.
		manager.getResult(order);
		HandlerResultThirdActivity result = launchStarted(HandlerResultThirdActivity.class);
		settle(order, 1, result::isFinishing);
	}

	@Test
	public void leTvTouristIsBoundToTheLeTvAccountBeforePaying() {
		// Channel 1011, unlike 1000, binds the tourist to a LeTV account before paying.
		AppActivity.InitSdk("1011");
		waitFor(() -> !"null".equals(IxnoNexCommon.getInstance().getSession()));
		AppActivity.GuestLogin();
		awaitLua("OnLoginCallBack");
		int tourist = Integer.parseInt(IxnoNexCommon.getInstance().getUserId());
		// An empty third-party id is refused with a toast.
		GSThirdAccount.getAccount("", game, "leshi");
		awaitToast("third_user_id 不能为空失败");
		GSThirdAccount.getAccount("letv-7", game, "leshi");
		waitFor(() -> app().peekNextStartedActivity() != null); // bound: the pay goes on
		launchStarted(MoreNewSelectGatewayActivity.class);
		// The tourist's record holds the user id of the new LeTV account, which carries letv-7.
		String leTvUser = server.account(tourist).get("third_user_id");
		assertEquals("letv-7", server.account(Integer.parseInt(leTvUser)).get("third_user_id"));
		GSThirdAccount.checkBind("letv-7", game); // taken by the LeTV account itself
		awaitToast("该乐视账号已经被绑定过，请登陆乐视账号进行支付");
	}

	/** A guest login and the game's Pay for that shop item, which opens the gateway chooser. */
	private void guestPays(String shopId) {
		AppActivity.GuestLogin();
		awaitLua("OnLoginCallBack");
		AppActivity.Pay(shopId);
		// The chooser's intent is taken off the queue, so later waits see only newly started
		// screens.
		waitFor(() -> app().peekNextStartedActivity() != null);
		assertEquals(MoreNewSelectGatewayActivity.class.getName(),
				app().getNextStartedActivity().getComponent().getClassName());
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(game, screen)).setup().get();
	}

	/**
	 * Runs the main looper a task at a time until a screen starts the waiting screen, and brings
	 * it up at once, as Android does before the first answer of the order check can arrive.
	 */
	private static HandleResultActivity awaitWaitingScreen() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// The looper runs one task at a time, not in 100 ms steps. Otherwise the first order check
		// could run before the waiting screen exists, and with statActivity still null the polling
		// would not go on.
		while (app().peekNextStartedActivity() == null) {
			if (System.currentTimeMillis() > end) {
				fail("no waiting screen");
			}
			// When the looper is idle, wait in real time for the server's answer to post more
			// work.
			if (looper.isIdle()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				looper.runOneTask();
			}
		}
		return launchStarted(HandleResultActivity.class);
	}

	/** After the first check of the order, settles it; the next check (a second later) sees it. */
	private void settle(String order, int status, BooleanSupplier done) {
		// The "&" after the number keeps order GS1 from matching a check for GS10.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("order/check?order_no=" + order + "&")));
		// The status is set between two checks, so the next check's answer is the first to see it.
		server.setOrderStatus(order, status);
		waitFor(done);
	}

	private static void awaitToast(String text) {
		waitFor(() -> text.equals(lastToast()));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}
}
