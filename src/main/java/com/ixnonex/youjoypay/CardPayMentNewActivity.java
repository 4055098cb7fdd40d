package com.ixnonex.youjoypay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.gyl.account.ImgTool;
import com.ixnonex.activity.MyEditText;
import com.gyl.account.YYEdittextTools;
import com.gyl.account.YYKeyCallback;
import com.gyl.account.YYKeyboardTool;
import com.ixnonex.activity.GSYJActivity;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card-type radio buttons carry string tags "1" to "5", and keypad keys carry Integer tags 1 to
 * 13. Every image and type array below is indexed by tag-1.
 */
public class CardPayMentNewActivity extends GSYJActivity implements YYKeyCallback,RequestResultInterface{
	
	private TextView button_sure;
	private MyEditText cardpayment_write_cardnum,caardpayment_write_passwd;
	private boolean mAlive;
	/**
	 * Unfocused card-type images. The order must match the radio tags and the types array in
	 * getNowCardType.
	 */
	int[] imgIds = {
			R.drawable.ixnonex_yidong_0,
			R.drawable.ixnonex_liantong_0,
			R.drawable.ixnonex_dianxin_0,
			R.drawable.ixnonex_qbi_0,
			R.drawable.ixnonex_junwang_0
			};
	
	/**
	 * Keypad images for the selected state, in key-tag order. Keys are laid out as rows 1 2 3 back
	 * / 4 5 6 0 / 7 8 9 / next line / pay.
	 */
	private int[] mBitmapTwo= new int[]{
			
			R.drawable.one_2,
			R.drawable.two_2,
			R.drawable.three_2,
			R.drawable.arrow_back_2,
			
			R.drawable.four_2,
			R.drawable.five_2,
			R.drawable.six_2,
			R.drawable.zero_2,
			
			R.drawable.seven_2,
			R.drawable.eight_2,
			R.drawable.nine_2,
			
			R.drawable.next_line_2,
			R.drawable.pay_now_3
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cardpayment_new_last);
		
		int price  = IxnoNexCommon.getInstance().getPrice();
		
		// With a price of 20, only the liantong card stays visible. With a price of 10, every card
		// except liantong stays visible. Any other price shows them all.
		if (price == 20) {
			findViewById(R.id.youjoytvpay_cardtype_btn_yidong).setVisibility(View.GONE);
			findViewById(R.id.youjoytvpay_cardtype_btn_dianxin).setVisibility(View.GONE);
			findViewById(R.id.youjoytvpay_cardtype_btn_junwang).setVisibility(View.GONE);
			findViewById(R.id.youjoytvpay_cardtype_btn_qq).setVisibility(View.GONE);
		}else if (price == 10) {
			findViewById(R.id.youjoytvpay_cardtype_btn_liantong).setVisibility(View.GONE);
		}
		
		mAlive = true;
	}
	
	@Override
	public void onInit() {
		super.onInit();
		
		TextView card_payment_money=findViewById(R.id.card_payment_money);
		
		card_payment_money.setText(""+IxnoNexCommon.getInstance().getPrice());
		
		cardpayment_write_cardnum=findViewById(R.id.cardpayment_write_cardnum);
		caardpayment_write_passwd=findViewById(R.id.caardpayment_write_passwd);
		
		cardpayment_write_cardnum.setHintTextColor(Color.rgb(137,230,177));
		caardpayment_write_passwd.setHintTextColor(Color.rgb(137,230,177));
		
		YYEdittextTools.changeMyEditTextHintSize(cardpayment_write_cardnum, this, "请输入充值卡卡号");
		YYEdittextTools.changeMyEditTextHintSize(caardpayment_write_passwd,this, "请输入充值卡密码");
		
		// Both fields get a key listener that routes hardware keys to the custom keyboard.
		controllEditText(cardpayment_write_cardnum);
		controllEditText(caardpayment_write_passwd);
		button_sure = findViewById(R.id.card_payment_sure_tv);
		
		LinearLayout card_payment_linearlayout=findViewById(R.id.card_payment_linearlayout);
		YYKeyboardTool.getInstance().setCallback(card_payment_linearlayout, this);
		mCardRightView =findViewById(R.id.youjoytvpay_cardtype_btn_qq);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;
	}
	
	@Override
	public void onButtonClick(View v) {
		super.onButtonClick(v);
		String tag = (String) v.getTag();
		// The tag must be a numeric string, or this throws NumberFormatException. Tags 1 to 5 are
		// card types: picking one moves input to the card number field.
		int tagVal = new Integer(tag);
		if (tagVal >= 1 && tagVal <=5)
		{
			cardpayment_write_cardnum.requestFocus();
		}
	}
	
	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
		String tag = (String) v.getTag();
		int tagVal = new Integer(tag);
		// Each focused card type shows its _1 image, and the custom keyboard pauses so arrow keys
		// move between cards.
		if (tagVal >= 1 && tagVal <=5) {
			int[] imgIds = {
					R.drawable.ixnonex_yidong_1,
					R.drawable.ixnonex_liantong_1,
					R.drawable.ixnonex_dianxin_1,
					R.drawable.ixnonex_qbi_1,
					R.drawable.ixnonex_junwang_1
					};
			
			
			
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool
					.getBitmap(this, imgIds[tagVal-1])));
			
			
			YYKeyboardTool.getInstance().pause();
		}else if (tagVal == 6 || tagVal == 7) {
			RadioGroup group = findViewById(R.id.youjoytvpay_cardtype_group);
			if (group.getCheckedRadioButtonId() == View.NO_ID) {
				group.getChildAt(0).requestFocus();
			}else {
				YYKeyboardTool.getInstance().resume();
				View checkedView = findViewById(group.getCheckedRadioButtonId());
				int radioTag = new Integer((String)checkedView.getTag());
				if (radioTag >= 1 && radioTag <= 5 ) {
					int[] imgIds = {
							R.drawable.ixnonex_yidong_2,
							R.drawable.ixnonex_liantong_2,
							R.drawable.ixnonex_dianxin_2,
							R.drawable.ixnonex_qbi_2,
							R.drawable.ixnonex_junwang_2
							};
					ImgTool.adaptLowAPI(checkedView, new BitmapDrawable(getResources(), ImgTool
							.getBitmap(this, imgIds[radioTag-1])));
				}
			}
		}
	}
	
	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
		String tag = (String) v.getTag();
		int tagVal = new Integer(tag);
		// Restores the unfocused _0 image for a card type.
		if (tagVal >= 1 && tagVal <=5) {
			ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool
					.getBitmap(this, imgIds[tagVal-1])));
		}
	}
	
	
	@Override
	public void onYYKeyDown(View view) {
		int tag = (Integer) view.getTag();
		int[] mBitmapThree= new int[]{
				R.drawable.one_3,
				R.drawable.two_3,
				R.drawable.three_3,
				R.drawable.arrow_back_3,
				R.drawable.four_3,
				R.drawable.five_3,
				R.drawable.six_3,
				R.drawable.zero_3,
				R.drawable.seven_3,
				R.drawable.eight_3,
				R.drawable.nine_3,
				R.drawable.next_line_3,
				R.drawable.pay_now_2
				};
		// Pressed-state image. The tag is an Integer here, unlike the String tags on the card
		// buttons.
		if (tag > 0 && tag <= mBitmapThree.length) {
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool
					.getBitmap(this, mBitmapThree[tag-1])));
		}
	}
	
	@Override
	public void onViewSelect(View view) {
		int tag = (Integer) view.getTag();
		if (tag > 0 && tag <= mBitmapTwo.length) {
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool
					.getBitmap(this, mBitmapTwo[tag-1])));
		}
	}
	
	@Override
	public void onViewUnSelect(View view) {
		
		
		int[] mBitmapOne= new int[]{
				
				R.drawable.one_1,
				R.drawable.two_1,
				R.drawable.three_1,
				R.drawable.arrow_back_1,
				
				R.drawable.four_1,
				R.drawable.five_1,
				R.drawable.six_1,
				R.drawable.zero_1,
				
				R.drawable.seven_1,
				R.drawable.eight_1,
				R.drawable.nine_1,
				
				R.drawable.next_line_1,
				R.drawable.pay_now_1
		};
		
		int tag = (Integer) view.getTag();
		if (tag > 0 && tag <= mBitmapOne.length) {
			
			
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool
					.getBitmap(this, mBitmapOne[tag-1])));
		}
	}
	@Override
	public void onYYKeyUp(View view) {
		int tag = (Integer) view.getTag();
		int appendValue = -1;
		// Maps a key tag to a digit. For example, tag 5 gives 4, tag 8 gives 0 and tag 9 gives 7.
		// A value of -1 deletes the last character.
		if (tag > 0 && tag <= mBitmapTwo.length) {
			switch (tag) {
			case 1:
			case 2:
			case 3:
				appendValue = tag;
				break;
			case 4:
				appendValue = -1;
				break;
			case 5:
			case 6:
			case 7:
				appendValue = tag-1;
				break;
			case 8:
				appendValue = 0;
				break;
			case 9:
			case 10:
			case 11:
				appendValue = tag-2;
				break;
			case 12:
				// "Next line" moves from the card number field to the password field. From the
				// password field, it unchecks the card type and returns focus to it, which reopens
				// card selection.
				if (cardpayment_write_cardnum.hasFocus()) {
					caardpayment_write_passwd.setFocusableInTouchMode(true);
					caardpayment_write_passwd.setFocusable(true);
					caardpayment_write_passwd.requestFocus();
				}else if (caardpayment_write_passwd.hasFocus()) {
					RadioGroup group = findViewById(R.id.youjoytvpay_cardtype_group);
					int nowChechButton = group.getCheckedRadioButtonId();
					if (nowChechButton != View.NO_ID) {
						RadioButton button = findViewById(nowChechButton);
						int radioTag = new Integer((String) button.getTag());
						button.setChecked(false);
						ImgTool.adaptLowAPI(button,
								new BitmapDrawable(getResources(), ImgTool
										.getBitmap(this, imgIds[radioTag - 1])));
						group.check(View.NO_ID);
						button.requestFocus();
					}
					// Returns early, so the key keeps its pressed image instead of going back to
					// the selected one.
					return;
				}
				break;
			case 13:
				requestPay();
				break;

			default:
				break;
			}
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(), ImgTool
					.getBitmap(this, mBitmapTwo[tag-1])));
			// Tags 12 and 13 are actions, not characters, so they must not reach
			// addEditTextString.
			if (tag < 12) {
				addEditTextString(appendValue);
			}
		}
	}
	
	/**
	 * Disables pay first and re-enables it only when both fields are non-empty, so pay is never
	 * left active after a deletion empties a field. Nothing happens when neither field has focus.
	 */
	public void addEditTextString(int append)
	{
		ImgTool.adaptLowAPI(button_sure, new BitmapDrawable(getResources(), ImgTool
				.getBitmap(this, R.drawable.pay_now_0_1)));
		YYKeyboardTool.getInstance().setEnable(button_sure, false);
		MyEditText editText = null;
		if (cardpayment_write_cardnum.hasFocus()) {
			editText = cardpayment_write_cardnum;
		}else if (caardpayment_write_passwd.hasFocus()) {
			editText = caardpayment_write_passwd;
		}
		if (editText != null) {
			String text = editText.getText().toString();
			// Deleting from an empty field is a no-op.
			if (append < 0) {
				if (text.length() > 0)
				{
					text = text.substring(0, text.length()-1);
				}
			}
			else
			{
				text = editText.getText().toString() + append;
			}
			editText.setText(text);
			editText.setSelection(text.length());
			
			if (cardpayment_write_cardnum.getText().length() > 0 && caardpayment_write_passwd.getText().length() > 0) {
				ImgTool.adaptLowAPI(button_sure, new BitmapDrawable(getResources(), ImgTool
						.getBitmap(this, R.drawable.pay_now_1)));
				YYKeyboardTool.getInstance().setEnable(button_sure, true);
			}
		}
	}
	
	public void controllEditText(final MyEditText editText) {
		editText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				}
				else if(event.getAction() == KeyEvent.ACTION_UP)
				{
					YYKeyboardTool.getInstance().okKeyUp(keyCode);
				}
				// The cursor is hidden while the left key is held.
				if (event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
					editText.setCursorVisible(false);
				}else if (event.getAction()==KeyEvent.ACTION_UP&&keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
					editText.setCursorVisible(true);
				}
				// Consumes every key except BACK, so the fields are edited only through the custom
				// keyboard, while BACK can still leave the screen.
				return keyCode == KeyEvent.KEYCODE_BACK ? false : true;
			}
		});
	}
	
	
	
	
	public void requestPay(){
		
		// A null result means no card type is checked or the checked tag is out of range.
		final String cardType = getNowCardType();

		if (cardType == null) {
			Toast.makeText(this, "请选择卡类", Toast.LENGTH_SHORT).show();
			return;
		}
		 final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
		final CardPayMentNewActivity activity = this;
		GSRequestTool.startRequest(this,new GSRequestInterface() {
			
			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject=(JSONObject)obj;
				if(jsonObject.has("r1_Code"))
				{
					try {
						int status=jsonObject.getInt("r1_Code");
						String msg="";
						// Status 1 hands off to the result polling only when an order number is
						// present. Otherwise no message is shown.
						if(status==1){
							if(jsonObject.has("r6_Order"))
							{
								String card_order_no=jsonObject.getString("r6_Order");
								showWaittingActivity(activity, "card");
								RequestResultTool.handleResult(card_order_no, activity, activity);
							}
						}else if(status==2||status==7){
							msg="卡付卡密无效";
						}else if(status==11){
							msg="订单号重复";
						}else if(status==25){
							msg="卡号或密码错误";
						}else{
							msg="请检查后重新支付";
						}
						// An empty message means success, so no toast is shown.
						if(!msg.equals(""))
						{
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public boolean getActivityRunnable() {
				// Lets the request tool drop the callback once onDestroy has run.
				return mAlive;
			}
			
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", IxnoNexCommon.getInstance().getProductName());
				map.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
				map.put("out_order_no", morder_server);
				map.put("card_type", cardType);
				map.put("card_value", ""+IxnoNexCommon.getInstance().getProductPrice(IxnoNexCommon.getInstance().getProductName()));
				map.put("card_no", cardpayment_write_cardnum.getText().toString());
				map.put("card_password", caardpayment_write_passwd.getText().toString());
				// The card number and password are sent as query parameters of this URL.
				return NetWorkUrlTool.initUrl(activity,"pay/YeepayCard/request?", map);
			}
		});
	}
	
	
	public String getNowCardType(){
		// Indexed by the radio tag minus one, in the same order as imgIds.
		String[] types = new String[]{
				"SZX",
				"UNICOM",
				"TELECOM",
				"QQCARD",
				"JUNNET",
		};
		RadioGroup group = findViewById(R.id.youjoytvpay_cardtype_group);
		int nowCheckedButton = group.getCheckedRadioButtonId();
		RadioButton button = findViewById(nowCheckedButton);
		// no card type checked yet
		if (button == null) {
			return null;
		}
		int nowTag = new Integer((String) button.getTag());
		if (nowTag >= 1 && nowTag <= types.length) {
			return types[nowTag-1];
		}else {
			return null;
		}
	}

	public void onResult() {
		hideWaittingActivity();
		finish();
	}

	public boolean getActivityRunnable() {
		// Result callbacks apply only while this activity is alive and
		// HandleResultActivity.statActivity is set.
		return mAlive&&HandleResultActivity.statActivity!=null;
	}

	public void onFailed() {
		hideWaittingActivity();
	}

	private View mCardRightView = null;
    
	@Override
	public void onBackPressed() {
	
		// The super call finishes this screen, and the gateway selection screen is then started
		// again in its place.
		super.onBackPressed();
		Intent intent = new Intent();
			intent.setClass(this, MoreNewSelectGatewayActivity.class);
		startActivity(intent);
	}
}
