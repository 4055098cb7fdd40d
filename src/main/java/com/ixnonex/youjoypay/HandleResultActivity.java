/*
 * Shows the pay-result waiting layout and, while it is alive, publishes itself in a static field
 * that other code can check.
 */
package com.ixnonex.youjoypay;

import android.app.Activity;
import android.os.Bundle;

/**
 * 等待支付结果的界面。它活着时statActivity指向它，支付界面据此继续轮询订单
 */
public class HandleResultActivity extends Activity {
	public static HandleResultActivity statActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpay_result);
		statActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points here, so a newer instance created before this
		// one is destroyed stays registered.
		if (statActivity == this) {
			statActivity = null;
		}
	}
}
