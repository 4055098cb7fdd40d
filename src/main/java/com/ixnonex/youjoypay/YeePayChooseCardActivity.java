/*
 * Shows the bank-card type choice, where a click on the debit-card tile opens
 * YeePayDespoitActivity. Clicks on any other id do nothing here beyond the superclass handling.
 */
package com.ixnonex.youjoypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnonex.activity.GSYJActivity;

/**
 * 选择银行卡类型：储蓄卡进入储蓄卡支付
 */
public class YeePayChooseCardActivity extends GSYJActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yeepay_cardtype_choose);
	}

	@Override
	public void onButtonClick(View v) {
		super.onButtonClick(v);
		if (v.getId() == R.id.yeepay_fast_despoitcard) {
			Intent intent = new Intent();
			intent.setClass(this, YeePayDespoitActivity.class);
			startActivity(intent);
			// Finishing here means Back on the debit screen does not return to this chooser.
			finish();
		}
	}

	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
		// Focus on any button, whatever v is, highlights the debit-card tile; losing focus clears
		// it, because resource 0 removes the background.
		findViewById(R.id.despoit_card_ll).setBackgroundResource(R.drawable.pay_big_bg);
	}

	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
		findViewById(R.id.despoit_card_ll).setBackgroundResource(0);
	}
}
