/*
 * Waits for the result of a third-party payment. It polls the order passed as "order_no" through
 * RequestResultTool, and closes on either result. mAlive lets the poller stop delivering once the
 * screen is destroyed.
 */
package com.gs;

import android.app.Activity;
import android.os.Bundle;

import com.ixnonex.youjoylib.R;

/**
 * 第三方支付后等待结果：轮询"order_no"订单，有结果时关闭
 */
public class HandlerResultThirdActivity extends Activity implements RequestResultInterface {
	private boolean mAlive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpay_third_result);
		// Set before polling starts, so the first answer is not dropped.
		mAlive = true;
		RequestResultTool.handleResult(getIntent().getStringExtra("order_no"), this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here, so any later result is dropped.
		mAlive = false;
	}

	@Override
	public void onResult() {
		finish();
	}

	@Override
	public void onFailed() {
		finish();
	}

	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}
}
