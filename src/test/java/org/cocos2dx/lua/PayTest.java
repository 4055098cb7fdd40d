/*
 * Drives the game's Pay entry point through the gateway chooser to the WeChat and Alipay pay
 * screens, and checks each order the BackendServer records, how it is polled and how settling it
 * reaches the game. Each test first signs in as a guest with login(), which keeps the user id in
 * mUid; chooser() then calls Pay and returns the started chooser. Progress is read from the
 * server's request log: awaitOrder and awaitPolls count order/check requests rather than watching
 * the screens. The test settles each order itself with setOrderStatus, and the game then receives
 * OnPayCallBack().
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyl.account.ImgTool;
import com.ixnonex.youjoypay.AlipayActivity;
import com.ixnonex.youjoypay.MoreNewSelectGatewayActivity;
import com.ixnonex.youjoypay.R;
import com.ixnonex.youjoypay.WechatPayActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Pay(shopId) as the game calls it: the gateway chooser, then WeChat QR or Alipay, until the order settles. */
public class PayTest extends AppTest {
	/**
	 * The recorded Lua call with an empty argument. Paid and failed orders both produce this same
	 * string, so only the toast tells them apart.
	 */
	private static final String PAID = "OnPayCallBack()";
	/**
	 * Set by login() and expected after "1|" in the order's extra_params.
	 */
	private String mUid;

	@Test
	public void wechatPaysAGoldProduct() throws Exception {
		login();
		MoreNewSelectGatewayActivity chooser = chooser("1");
		ImageView wechatIv = chooser.findViewById(R.id.newpay_choose_wechat_iv);
		ImageView alipayIv = chooser.findViewById(R.id.newpay_choose_alipay_iv);
		View wechatItem = chooser.findViewById(R.id.wechat_linearlayout);
		View alipayItem = chooser.findViewById(R.id.alipay_linearlayout);
		assertEquals(View.VISIBLE, wechatItem.getVisibility());
		assertEquals(View.VISIBLE, alipayItem.getVisibility());
		// Only WeChat and Alipay are offered here; the SMS, Yeepay and card entries stay hidden.
		for (int id : new int[] {R.id.smspay_linearlayout, R.id.yeepay_linearlayout, R.id.card_linearlayout}) {
			assertEquals(View.GONE, chooser.findViewById(id).getVisibility());
		}
		// The focused gateway shows its lit image on the highlight; moving on puts the other back.
		assertTrue(wechatIv.isFocused());
		assertShows(wechatIv, R.drawable.wechat_pay_1);
		assertTrue(wechatItem.getBackground() != null);
		// Focus starts on WeChat, so one right press lands on Alipay.
		press(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(alipayIv.isFocused());
		assertShows(alipayIv, R.drawable.alipay_1);
		assertShows(wechatIv, R.drawable.wechat_pay_0);
		assertNull(wechatItem.getBackground());
		assertTrue(alipayItem.getBackground() != null);
		// Left returns focus to WeChat, and centre then chooses it, which finishes the chooser.
		press(chooser, KeyEvent.KEYCODE_DPAD_LEFT);
		press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(chooser.isFinishing());

		WechatPayActivity wechat = launchStarted(WechatPayActivity.class);
		// The first order of this test, returned once the pay screen has begun polling it.
		String no = awaitOrder(1);
		Map<String, String> order = server.order(no);
		assertEquals("1", order.get("product_id"));
		assertEquals("1|" + mUid, order.get("extra_params"));
		// The QR must encode exactly the code_url that pay/WeixinQRCode/request returned, which
		// ends with the order number.
		assertEquals("weixin://wxpay/bizpayurl?pr=" + no, qrText(wechat.findViewById(R.id.wechat_code_new_last)));
		// Shop "1" is shown at price 6.
		assertEquals("6", ((TextView) wechat.findViewById(R.id.wechat_price_new_last)).getText().toString());

		// Three checks of an unpaid order (status 0) must leave the screen open.
		awaitPolls(no, 3);
		assertFalse(wechat.isFinishing());
		// Status 1 is paid. The screen closes only after the game has been told.
		server.setOrderStatus(no, 1);
		waitFor(() -> luaCalls().contains(PAID));
		assertTrue(wechat.isFinishing());
		assertEquals("订单支付成功", lastToast());
	}

	@Test
	public void alipayPaysAMonthCard() {
		login();
		MoreNewSelectGatewayActivity chooser = chooser("6");
		// From the initial WeChat focus, one right press selects Alipay.
		press(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(chooser.isFinishing());

		AlipayActivity alipay = launchStarted(AlipayActivity.class);
		String no = awaitOrder(1);
		assertEquals("6", server.order(no).get("product_id"));
		WebView page = alipay.findViewById(R.id.alipay_code_new_last);
		// The WebView must have loaded the qrcode_url from pay/alipayqrcoden/request, the server's
		// QR page for this order.
		assertEquals("http://service.example/index.php/pay/alipay/qrpage?order_no=" + no,
				shadowOf(page).getLastLoadedUrl());
		// Shop "6" is shown at price 30.
		assertEquals("30", ((TextView) alipay.findViewById(R.id.alipay_price_new_last)).getText().toString());

		awaitPolls(no, 3);
		assertFalse(alipay.isFinishing());
		server.setOrderStatus(no, 1);
		waitFor(() -> luaCalls().contains(PAID));
		assertTrue(alipay.isFinishing());
		assertNull("no toast for a product that is not gold", lastToast());
	}

	@Test
	public void backGoesToTheChooserAndAFailedOrUnknownPayTellsTheGame() throws Exception {
		login();
		// The chooser opens with WeChat focused, so centre alone picks it.
		press(chooser("1"), KeyEvent.KEYCODE_DPAD_CENTER);
		WechatPayActivity wechat = launchStarted(WechatPayActivity.class);
		awaitOrder(1);
		// Back finishes the pay screen. The next line expects the chooser to have been started
		// again.
		press(wechat, KeyEvent.KEYCODE_BACK);
		assertTrue(wechat.isFinishing());
		destroy(wechat);
		MoreNewSelectGatewayActivity chooser = launchStarted(MoreNewSelectGatewayActivity.class);
		press(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
		AlipayActivity alipay = launchStarted(AlipayActivity.class);
		// Each visit to a pay screen creates a new order, so this is the second one.
		awaitOrder(2);
		press(alipay, KeyEvent.KEYCODE_BACK);
		assertTrue(alipay.isFinishing());
		destroy(alipay);
		press(launchStarted(MoreNewSelectGatewayActivity.class), KeyEvent.KEYCODE_DPAD_CENTER);
		launchStarted(WechatPayActivity.class);
		String no = awaitOrder(3);
		// None of the three orders has been settled yet, so the game has not been called.
		assertFalse(luaCalls().contains(PAID));

		// Status 2 (failed) is also reported to the game through the same call, but with the
		// failure toast.
		server.setOrderStatus(no, 2);
		waitFor(() -> luaCalls().contains(PAID));
		assertEquals("订单支付失败", lastToast());
		int polls = polls(no);
		// Runs the screen's main-looper timers ahead by 3 seconds, then sleeps briefly so any
		// request they start can reach the server before the count is compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(200);
		assertEquals("a settled order is not polled again", polls, polls(no));

		// A shop id that is not in the product table ends the pay at once, without the chooser.
		AppActivity.Pay("99");
		// The first call came from the failed order. A second one shows the unknown shop id was
		// answered directly.
		waitFor(() -> Collections.frequency(luaCalls(), PAID) == 2);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void login() {
		initSdk();
		AppActivity.GuestLogin();
		String call = awaitLua("OnLoginCallBack(");
		// Takes the text between "OnLoginCallBack(" and the first '|', e.g.
		// "OnLoginCallBack(10001|1.0|...)" gives "10001".
		mUid = call.substring("OnLoginCallBack(".length(), call.indexOf('|'));
	}

	private MoreNewSelectGatewayActivity chooser(String shopId) {
		AppActivity.Pay(shopId);
		// Runs the main-thread work Pay posted, so the chooser's start is recorded before
		// launchStarted looks for it.
		ShadowLooper.idleMainLooper();
		return launchStarted(MoreNewSelectGatewayActivity.class);
	}

	/** Android destroys a screen that has finished. */
	private static void destroy(Activity screen) {
		// finish() only marks the screen; this runs its onDestroy as Android would afterwards.
		new Instrumentation().callActivityOnDestroy(screen);
	}

	/** Waits until the test's nth order is being polled, and returns its number. */
	private String awaitOrder(int nth) {
		// Requiring the exact count ensures a new order exists, not the previous test step's
		// order. Requiring at least one poll ensures the screen is already checking it.
		waitFor(() -> server.orderNos().size() == nth && polls(server.lastOrderNo()) > 0);
		return server.lastOrderNo();
	}

	private int polls(String orderNo) {
		int n = 0;
		for (String request : server.requests()) {
			// The trailing '&' keeps a longer order number that shares this prefix from being
			// counted, e.g. the check for ...0001 does not match ...00010.
			if (request.startsWith("order/check?order_no=" + orderNo + "&")) {
				n++;
			}
		}
		return n;
	}

	/** Lets the screens' clock run until the order has been checked that many times. */
	private void awaitPolls(String orderNo, int count) {
		waitFor(() -> polls(orderNo) >= count);
	}

	private static void assertShows(ImageView view, int drawable) {
		// Throws ClassCastException if the view's drawable is not a BitmapDrawable.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Compares pixels with the bitmap ImgTool loads for that drawable, not the resource id.
		assertTrue(shown.sameAs(ImgTool.getBitmap(view.getContext(), drawable)));
	}
}
