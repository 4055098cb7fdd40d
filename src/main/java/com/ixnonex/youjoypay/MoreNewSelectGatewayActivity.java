package com.ixnonex.youjoypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gyl.account.ImgTool;
import com.ixnonex.activity.GSYJActivity;

public class MoreNewSelectGatewayActivity extends GSYJActivity {

	private static final String TAG = "MoreNewSelectGatewayActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectgateway_last);
		
		View czkView = findViewById(R.id.card_linearlayout);
		View smsView = findViewById(R.id.smspay_linearlayout);
		View yeeView = findViewById(R.id.yeepay_linearlayout);
		// Only the WeChat and Alipay entries stay visible.
		smsView.setVisibility(View.GONE);
		czkView.setVisibility(View.GONE);
		yeeView.setVisibility(View.GONE);
	}

	@Override
	public void onButtonClick(View v)
	{
		super.onButtonClick(v);
		String tag=(String)v.getTag();
		// Tag "1" opens WeChat Pay and "2" opens Alipay. This screen finishes for any tag, even
		// one that starts nothing.
		if(tag.equals("1"))
		{
			Intent intent=new Intent();
			intent.setClass(this, WechatPayActivity.class);
			startActivity(intent);
		}
		else if(tag.equals("2"))
		{
			Intent intent=new Intent();
			intent.setClass(this, AlipayActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
		refreshItem(v, false);
	}
	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
		refreshItem(v, true);
	}
	/**
	 * Tags "1" to "5" index the three parallel arrays below. Other tags are ignored, and a
	 * non-numeric tag throws NumberFormatException.
	 */
	public void refreshItem(View v, boolean visible){
		String tagStr = (String) v.getTag();
		if (tagStr != null) {
			int tag = Integer.valueOf(tagStr);
			if (tag-1 >= 0 && tag-1 <= 4) {
				int[] imgIds = new int[]{
						R.drawable.wechat_pay_0,
						R.drawable.alipay_0,
						R.drawable.sms_pay_0,
						R.drawable.yeepay_0,
						R.drawable.card_pay_0
				};
				int[] imgIds2 = new int[]{
						R.drawable.wechat_pay_1,
						R.drawable.alipay_1,
						R.drawable.sms_pay_1,
						R.drawable.yeepay_1,
						R.drawable.card_pay_1
				};
				int[] layoutId = new int[]{
						R.id.wechat_linearlayout,
						R.id.alipay_linearlayout,
						R.id.smspay_linearlayout,
						R.id.yeepay_linearlayout,
						R.id.card_linearlayout
				};
				LinearLayout layout = findViewById(layoutId[tag-1]);
				// Focus swaps in the _1 image and the highlighted background. Unfocus clears the
				// background with resource 0 and restores the _0 image.
				if (visible) {
					
					((ImageView)v).setImageBitmap(ImgTool
							.getBitmap(this, imgIds2[tag-1]));
					layout.setBackgroundResource(R.drawable.pay_big_bg);
				}else {
					layout.setBackgroundResource(0);
					((ImageView)v).setImageBitmap(ImgTool
							.getBitmap(this, imgIds[tag-1]));
				}
			}
		}
	}
}
