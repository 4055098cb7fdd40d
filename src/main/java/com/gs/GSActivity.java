/*
 * Opens and closes the screen that waits for a payment result. showWaittingActivity starts
 * HandleResultActivity with the payment type as the "type" extra. hideWaittingActivity finishes
 * the instance held in HandleResultActivity.statActivity, and does nothing when that is null.
 */
package com.gs;

import android.app.Activity;
import android.content.Intent;

import com.ixnonex.youjoypay.HandleResultActivity;

/**
 * SDK界面的基类：显示和关闭等待支付结果的界面
 */
public class GSActivity extends Activity {

	/**
	 * 打开等待界面，type为支付方式(如"card"、"yeepay")
	 */
	public void showWaittingActivity(Activity activity, String type) {
		Intent intent = new Intent(activity, HandleResultActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	public void hideWaittingActivity() {
		if (HandleResultActivity.statActivity != null) {
			HandleResultActivity.statActivity.finish();
		}
	}
}
