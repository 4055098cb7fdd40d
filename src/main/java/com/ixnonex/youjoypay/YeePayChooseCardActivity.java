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
			finish();
		}
	}
}
