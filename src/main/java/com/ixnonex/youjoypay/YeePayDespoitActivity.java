/*
 * Collects a debit card number, ID number, owner name and phone number and submits them as a
 * payment request. Digits come from an on-screen keypad: YYKeyboardTool reports key presses to
 * onYYKeyDown and onYYKeyUp and highlight changes to onViewSelect and onViewUnSelect. onYYKeyUp
 * passes digits to addEditTextString, which edits whichever of the three numeric fields has focus;
 * the name field is typed with the system soft keyboard instead. The keypad's next key on the card
 * field runs getBankName, and the pay key runs DespoitPayNow, whose reply either moves focus to a
 * field after an error, waits for the outcome through RequestResultTool, or opens YZMActivity for
 * SMS confirmation. onResult stores masked copies of the entries and closes the screen.
 */
package com.ixnonex.youjoypay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.GSPreferenceTool;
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
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the keypad callback for YYKeyboardTool and as the RequestResultInterface that
 * RequestResultTool reports the final payment outcome to.
 */
public class YeePayDespoitActivity extends GSYJActivity implements YYKeyCallback, RequestResultInterface{
	private MyEditText yeepay_despoit_cardnum_et;
	private MyEditText yeepay_despoit_idcard_et;
	private MyEditText yeepay_despoit_usename_et;
	private MyEditText yeepay_despoit_phonenum_et;
	private TextView mSureTextView;
	private TextView mShowBankName;
	/**
	 * Set when the name field's NEXT action has already moved focus to the phone field; the next
	 * keypad next-key press on the phone field clears it and does nothing else.
	 */
	private boolean softFlag = false;
	/**
	 * True from onCreate until onDestroy; every getActivityRunnable in this class reports it, so
	 * request callbacks can tell whether the screen still exists.
	 */
	private boolean mAlive = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yeepay_despoit);
		mAlive = true;
	}

	@Override
	public void onInit() {
		super.onInit();
		yeepay_despoit_cardnum_et = findViewById(R.id.yeepay_despoit_cardnum_et);
		yeepay_despoit_idcard_et = findViewById(R.id.yeepay_despoit_idcard_et);
		yeepay_despoit_usename_et = findViewById(R.id.yeepay_despoit_usename_et);
		yeepay_despoit_phonenum_et = findViewById(R.id.yeepay_despoit_phonenum_et);
		// Length limits are 23 for the card number, which fits 19 digits plus the four spaces
		// addEditTextString inserts, 18 for the ID and 11 for the phone. The name field gets no
		// filter or keypad key listener because it is typed with the soft keyboard.
		initEditText(yeepay_despoit_cardnum_et, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u043f\ufffd\ufffd\ufffd", 23);
		initEditText(yeepay_despoit_idcard_et, "\ufffd\ufffd\ufffd\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd", 18);
		initEditText(yeepay_despoit_phonenum_et, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd", 11);
		//设置提示信息颜色
		yeepay_despoit_idcard_et.setHintTextColor(Color.rgb(137, 230, 177));
		yeepay_despoit_usename_et.setHintTextColor(Color.rgb(137, 230, 177));
		yeepay_despoit_phonenum_et.setHintTextColor(Color.rgb(137, 230, 177));
		//设置提示无力大小
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_cardnum_et, YeePayDespoitActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u043f\ufffd\ufffd\ufffd");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_idcard_et, YeePayDespoitActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_usename_et, YeePayDespoitActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		YYEdittextTools.changeMyEditTextHintSize(yeepay_despoit_phonenum_et, YeePayDespoitActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd");
		
		// The NEXT action is handled by the editor action listener below, which moves focus to the
		// phone field.
		yeepay_despoit_usename_et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		mSureTextView = findViewById(R.id.yeepay_despoit_sure_tv);
		mShowBankName = findViewById(R.id.yeepay_despoit_bankname_tv);
		mShowBankName.setVisibility(View.INVISIBLE);
		LinearLayout mCreditCardLinearLayout = findViewById(R.id.yeepay_despoit_linearlayout);
		// Registers this activity for the keypad views inside the layout; the onYY* and onView*
		// callbacks below are driven from here.
		YYKeyboardTool.getInstance().setCallback(mCreditCardLinearLayout, this);
		TextView textView = findViewById(R.id.yeepay_despoit_money_tv);
		textView.setText(""+IxnoNexCommon.getInstance().getPrice());
		// The pay key starts disabled and is enabled only by addEditTextString once all four
		// fields hold text.
		YYKeyboardTool.getInstance().setEnable(mSureTextView, false);
		// The card number field takes focus first, so the first keypad digits go there.
		YYEdittextTools.myEditTextFocus(yeepay_despoit_cardnum_et);
		
		yeepay_despoit_usename_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The focused look is dark text on the edit_1 background; the unfocused look is
				// green text on edit_2. The soft keyboard is forced open here because keypad
				// digits are not routed to this field.
				if(yeepay_despoit_usename_et.hasFocus()){
					yeepay_despoit_usename_et.setHintTextColor(Color.GRAY);
					yeepay_despoit_usename_et.setTextColor(Color.BLACK);
					ImgTool.adaptLowAPI(yeepay_despoit_usename_et, 
					new BitmapDrawable(getResources(),ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_1)));
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(yeepay_despoit_usename_et, InputMethodManager.SHOW_FORCED);
				}else{
					yeepay_despoit_usename_et.setTextColor(Constants.GSGreen);
					yeepay_despoit_usename_et.setHintTextColor(Color.rgb(137, 230, 177));
					ImgTool.adaptLowAPI(yeepay_despoit_usename_et, 
							new BitmapDrawable(getResources(),ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_2)));
				}
				
			}
		});
		
		yeepay_despoit_usename_et.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// D-pad up and down on ACTION_DOWN are consumed and move focus to the ID field or
				// the phone field. Every other event returns false, so the default handling still
				// runs.
				boolean b = false;
				Log.d("event", ""+keyCode);
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
						b = true;
						YYEdittextTools.myEdittextUnfocus(yeepay_despoit_usename_et);
						YYEdittextTools.myEditTextFocus(yeepay_despoit_phonenum_et);
					}
					else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						b = true;
						YYEdittextTools.myEdittextUnfocus(yeepay_despoit_usename_et);
						YYEdittextTools.myEditTextFocus(yeepay_despoit_idcard_et);
					}
				}
				else if(event.getAction() == KeyEvent.ACTION_UP){
					b = false;
				}
				else if(keyCode == KeyEvent.KEYCODE_BACK){
					b = false;
				}
				return b;
			}
		});
		
		yeepay_despoit_usename_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = true;  
				  // soft keyboard actions arrive without a key event
				  if(event != null && event.getAction()==KeyEvent.ACTION_DOWN){  
				      
				      Log.d("event", "event3");
				  }  
				  else if(actionId==EditorInfo.IME_ACTION_NEXT || actionId==KeyEvent.ACTION_DOWN){  
					  //收起软键盘   
					  YYEdittextTools.myEdittextUnfocus(yeepay_despoit_usename_et);
					  YYEdittextTools.myEditTextFocus(yeepay_despoit_phonenum_et);
					  softFlag=true;
					  
				      Log.d("event", "event5");
				  }  
				  else{  
				      if(event != null && event.getAction()==4){
				          Log.d("event", "event6");
				      }
				      flag=false;  
				  } 
				  return flag; 
			}
		});
		
		
		yeepay_despoit_phonenum_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the phone field gains focus its soft keyboard is hidden, because its digits
				// come from the keypad through addEditTextString.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			
				if(yeepay_despoit_phonenum_et.hasFocus()){
					yeepay_despoit_phonenum_et.setHintTextColor(Color.GRAY);
					yeepay_despoit_phonenum_et.setTextColor(Color.BLACK);
					ImgTool.adaptLowAPI(yeepay_despoit_phonenum_et, 
					new BitmapDrawable(getResources(),ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_1)));
					imm.hideSoftInputFromWindow(yeepay_despoit_phonenum_et.getWindowToken(), 0);
				}else{
					yeepay_despoit_phonenum_et.setTextColor(Constants.GSGreen);
					yeepay_despoit_phonenum_et.setHintTextColor(Color.rgb(137, 230, 177));
					ImgTool.adaptLowAPI(yeepay_despoit_phonenum_et, 
							new BitmapDrawable(getResources(),ImgTool.getBitmap(YeePayDespoitActivity.this, R.drawable.edit_2)));
				}
				
			}
		});
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;
	}

	@Override
	public void onButtonClick(View view){
		super.onButtonClick(view);
	}

	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
		if(v == yeepay_despoit_phonenum_et){
			
		}
	}
	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);
		if(v == yeepay_despoit_usename_et){
		}
	}
	
	@Override
	public void onYYKeyDown(View view) {
		// The view tag is the key's 1-based position on the keypad, and it indexes the
		// pressed-state images below. For example, tag 4 selects arrow_back_3. Tags outside 1 to
		// 13 leave the image unchanged.
		int index = (Integer)view.getTag();
		int [] mBitmapThree = {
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
			R.drawable.pay_now_2,
		};
		if(index > 0 && index <= mBitmapThree.length){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(this.getResources(),ImgTool.getBitmap(this, mBitmapThree[index - 1])));
		}
		
	}
	
	/**
	 * Highlighted-state images, shared by onViewSelect and onYYKeyUp, which restores a released
	 * key to its highlighted look.
	 */
	private int [] mBitmapTwo = {
        R.drawable.one_2,R.drawable.two_2,R.drawable.three_2,R.drawable.arrow_back_2,
        R.drawable.four_2,R.drawable.five_2,R.drawable.six_2,R.drawable.zero_2,
        R.drawable.seven_2,R.drawable.eight_2,R.drawable.nine_2,R.drawable.next_line_2,R.drawable.pay_now_3
	};
	
	@Override
	public void onViewSelect(View view) {

		int index = (Integer)view.getTag();
		if(index > 0 && index <= mBitmapTwo.length){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(this.getResources(),ImgTool.getBitmap(this, mBitmapTwo[index - 1])));
		}
	}

	@Override
	public void onViewUnSelect(View view) {
		// Normal-state images in the same tag order as the other two arrays.
		int [] mBitmapOne = {
		        R.drawable.one_1,R.drawable.two_1,R.drawable.three_1,R.drawable.arrow_back_1,
		        R.drawable.four_1,R.drawable.five_1,R.drawable.six_1,R.drawable.zero_1,
		        R.drawable.seven_1,R.drawable.eight_1,R.drawable.nine_1,R.drawable.next_line_1,R.drawable.pay_now_1
			};
		int index = (Integer)view.getTag();
		if(index > 0 && index <= mBitmapOne.length){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(this.getResources(),ImgTool.getBitmap(this, mBitmapOne[index - 1])));
		}
	}

	@Override
	public void onYYKeyUp(View view) {
		int index = (Integer)view.getTag();
		// Keypad tags map as follows: 1 to 3 give digits 1 to 3, 4 gives -1 (delete), 5 to 7 give
		// 4 to 6, 8 gives 0, 9 to 11 give 7 to 9, 12 is next and 13 is pay. Only tags below 12
		// reach addEditTextString.
		if(index > 0 && index <= 13){
			int appendValue = -1;
			switch (index) {
			case 1:
				appendValue = 1;
				break;
			case 2:
				appendValue = 2;
				break;
			case 3:
				appendValue = 3;
				break;
			case 4:
				appendValue = -1;
				break;
			case 5:
				appendValue = 4;
				break;
			case 6:
				appendValue = 5;
				break;
			case 7:
				appendValue = 6;
				break;
			case 8:
				appendValue = 0;
				break;
			case 9:
				appendValue = 7;
				break;
			case 10:
				appendValue = 8;
				break;
			case 11:
				appendValue = 9;
				break;
			case 12:
				// On the card field the next key runs the card check, and focus moves only if that
				// check returns a bank name.
				if(yeepay_despoit_cardnum_et.hasFocus()){
					getBankName();
				}
				else if(yeepay_despoit_idcard_et.hasFocus()){
					String card_numString = yeepay_despoit_idcard_et.getText().toString();
					// A 17-character ID gets "X" appended as its 18th character before focus moves
					// to the name field. For example, 17 digits become 17 digits plus "X".
					if (card_numString.length() == 17) {
						card_numString += "X";
					}
					yeepay_despoit_idcard_et.setText(card_numString);
					
					YYEdittextTools.myEdittextUnfocus(yeepay_despoit_idcard_et);
					YYEdittextTools.myEditTextFocus(yeepay_despoit_usename_et);
				}
				else if(yeepay_despoit_phonenum_et.hasFocus()){
					// This early return also skips restoring the key's highlighted image below.
					if(softFlag==true){
						softFlag=false;
						return;
					}
					// From the phone field the next key wraps focus back to the card number field.
					YYEdittextTools.myEditTextFocus(yeepay_despoit_cardnum_et);
					YYEdittextTools.myEdittextUnfocus(yeepay_despoit_phonenum_et);
				}
				break;
			case 13:
				DespoitPayNow();
				break;
			default:
				break;
			}
			ImgTool.adaptLowAPI(view, new BitmapDrawable(this.getResources(),ImgTool.getBitmap(this, mBitmapTwo[index - 1])));
			if(index < 12){
				addEditTextString(appendValue);
			}
		}
	}
	
	//储蓄卡支付
	private void DespoitPayNow(){
		// The server order number is read once when the request is built and sent as out_order_no.
		String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
		GSRequestTool.startRequest(YeePayDespoitActivity.this, new GSRequestInterface() {
			
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
			
			@Override
			public String onRequestStart() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("product_id", IxnoNexCommon.getInstance().getProductName());
				map.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
				// Spaces added for display are removed, so "1234 5678" is sent as "12345678".
				map.put("cardno", yeepay_despoit_cardnum_et.getText().toString().replace(" ", ""));
				map.put("idcard", yeepay_despoit_idcard_et.getText().toString());     //idcard
				map.put("owner", yeepay_despoit_usename_et.getText().toString());      //owner;
				map.put("phone", yeepay_despoit_phonenum_et.getText().toString());     //phone
				map.put("out_order_no", morder_server);
				
				return NetWorkUrlTool.initUrl(YeePayDespoitActivity.this,"pay/yeepay/debitPayRequest?", map);
			}
			
			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject)obj;
				// An error_code is parsed as an integer and picks the field to focus. 600020
				// selects the card number; 600021, 600095, 600119 and 600120 select the ID; 600022
				// and 601037 select the phone. In those cases the name field is made unfocusable.
				// 601036 makes the name field focusable again and focuses it. The server's
				// error_msg is then shown for every code.
				if(jsonObject.has("error_code")){
					try {
						String error_code = jsonObject.getString("error_code");
						switch (Integer.valueOf(error_code)) {
						case 600020:
							YYEdittextTools.myEditTextFocus(yeepay_despoit_cardnum_et);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_idcard_et);
							yeepay_despoit_usename_et.setFocusable(false);
							yeepay_despoit_usename_et.setFocusableInTouchMode(false);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_phonenum_et);
							break;
						case 600021:
						case 600095:
						case 600119:
						case 600120:
							YYEdittextTools.myEditTextFocus(yeepay_despoit_idcard_et);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							yeepay_despoit_usename_et.setFocusable(false);
							yeepay_despoit_usename_et.setFocusableInTouchMode(false);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_phonenum_et);
							break;
						case 600022:
						case 601037:
							YYEdittextTools.myEditTextFocus(yeepay_despoit_phonenum_et);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							yeepay_despoit_usename_et.setFocusable(false);
							yeepay_despoit_usename_et.setFocusableInTouchMode(false);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_idcard_et);
							break;
						case 601036:
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_idcard_et);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							yeepay_despoit_usename_et.setFocusable(true);
							yeepay_despoit_usename_et.setFocusableInTouchMode(true);
							YYEdittextTools.myEdittextUnfocus(yeepay_despoit_phonenum_et);
							yeepay_despoit_usename_et.requestFocus();
							break;
						default:
							break;
						}
						String error_msg = jsonObject.getString("error_msg");
						Toast.makeText(YeePayDespoitActivity.this, error_msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				else if(jsonObject.has("smsconfirm")){
					try {
						int smsCode =jsonObject.getInt("smsconfirm");
						String yeemorder = jsonObject.getString("orderid");
						if(smsCode == 0){
							showWaittingActivity(YeePayDespoitActivity.this, "yeepay");
							RequestResultTool.handleResult(yeemorder, YeePayDespoitActivity.this, YeePayDespoitActivity.this);
						}else{
							Intent it = new Intent();
							it.setClass(YeePayDespoitActivity.this, YZMActivity.class);
							it.putExtra("Phone",yeepay_despoit_phonenum_et.getText().toString());
							it.putExtra("Order", yeemorder);
							startActivityForResult(it,0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onRequestFailed(String hint) {
				Toast.makeText(YeePayDespoitActivity.this, hint, Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}
	
	//储蓄卡卡bin校验
	private void getBankName(){
		GSRequestTool.startRequest(YeePayDespoitActivity.this, new GSRequestInterface() {
			
			@Override
			public String onRequestStart() {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the card number, with display spaces stripped, is sent for the card check.
				map.put("cardno", yeepay_despoit_cardnum_et.getText().toString().replace(" ", ""));
				return NetWorkUrlTool.initUrl(YeePayDespoitActivity.this,"pay/yeepay/bankcardCheck?", map);
			}
			
			@Override
			public void onRequestFinish(Object obj) {
				if(obj instanceof JSONObject){
					JSONObject jsonObject = (JSONObject)obj;
					try {
						// An isvalid of 0 shows a toast and stops. Otherwise a non-empty bankname
						// is shown under the card field and focus moves on to the ID field. A
						// reply without isvalid, or one that fails to parse, falls through to the
						// toast below. A non-JSONObject reply is ignored.
						if(jsonObject.has("isvalid")){
							int state = jsonObject.getInt("isvalid");
							if(state == 0){
								Toast.makeText(YeePayDespoitActivity.this, "\ufffd\u0772\ufffd\u05a7\ufffd\u05b4\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
								return;
							}
							String bankname = jsonObject.getString("bankname");
							if(!bankname.equals("")){
								mShowBankName.setText(bankname+"\ufffd\ufffd\ufffd\uefe8");
								mShowBankName.setVisibility(View.VISIBLE);
								YYEdittextTools.myEditTextFocus(yeepay_despoit_idcard_et);
								YYEdittextTools.myEdittextUnfocus(yeepay_despoit_cardnum_et);
							}
							
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(YeePayDespoitActivity.this, "\ufffd\ufffd\ufffd\u0174\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onRequestFailed(String hint) {
				Toast.makeText(YeePayDespoitActivity.this, hint, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	
	
	public void addEditTextString(int append){
		// The pay key is disabled on every keypad digit and re-enabled at the end only if all four
		// fields are non-empty. Text typed into the name field does not re-run this check until
		// the next keypad digit.
		ImgTool.adaptLowAPI(mSureTextView, new BitmapDrawable(this.getResources(),ImgTool.getBitmap(this, R.drawable.pay_now_0_1)));
		YYKeyboardTool.getInstance().setEnable(mSureTextView, false);
		MyEditText meditText = null;
		if(yeepay_despoit_cardnum_et.hasFocus()){
			meditText = yeepay_despoit_cardnum_et;
		}else if(yeepay_despoit_idcard_et.hasFocus()){
			meditText = yeepay_despoit_idcard_et;
		}else if(yeepay_despoit_phonenum_et.hasFocus()){
			meditText = yeepay_despoit_phonenum_et;
		}
		if(meditText != null){
			String mstring = meditText.getText().toString();
			// A negative value deletes the last character and leaves an empty field unchanged; any
			// other value is appended as a digit.
			if(append < 0){
				if(mstring.length() > 0){
					mstring = mstring.substring(0, mstring.length()-1);
				}
			}else{
				mstring = meditText.getText().toString() + append;
			}
			
			if (meditText == yeepay_despoit_idcard_et) {
				// Appends past 18 ID characters or 11 phone digits are undone by keeping the old
				// text.
				if(mstring.length() > 18){
					mstring = meditText.getText().toString();
				}
			}else if(meditText ==  yeepay_despoit_phonenum_et){
				if(mstring.length() > 11){
					mstring = meditText.getText().toString();
				}
			}
			//卡号格式
			if(meditText == yeepay_despoit_cardnum_et){
				// The card number is shown in groups of four. After a digit brings the length to
				// 4, 9, 14 or 19, a space is appended, so "123" plus 4 becomes "1234 ". On delete,
				// a length of 5, 10, 15 or 20 left behind ends in such a space, so it is removed
				// too: "1234 5" becomes "1234".
				if (append < 0) {
					if(mstring.length() > 0 && (
					   mstring.length() == 5 || 
					   mstring.length() == 10 ||
					   mstring.length() == 15 ||
					   mstring.length() == 20)){
						mstring = mstring.substring(0, mstring.length()-1);
					}
				}else{
					// A 24th character is refused, which keeps at most 19 digits plus four spaces,
					// matching the 23-character filter.
					if(mstring.length() >= 24){
						mstring = meditText.getText().toString();
					}
					if( mstring.length() == 4 || 
						mstring.length() == 9 ||
						mstring.length() == 14 ||
						mstring.length() == 19){
						mstring += " ";
					}
				}
			}
			
			meditText.setText(mstring);
			// Keeps the cursor at the end, since setText would otherwise reset its position.
			meditText.setSelection(mstring.length());
			
			if(yeepay_despoit_cardnum_et.getText().length() > 0 && 
			   yeepay_despoit_idcard_et.getText().length() > 0 &&
			   yeepay_despoit_usename_et.getText().length() > 0&&
			   yeepay_despoit_phonenum_et.getText().length() > 0){
				ImgTool.adaptLowAPI(mSureTextView, new BitmapDrawable(this.getResources(),ImgTool.getBitmap(this, R.drawable.pay_now_1)));
				YYKeyboardTool.getInstance().setEnable(mSureTextView, true);
			}
		}
	}
	
	
	public void initEditText(MyEditText editText,String backString,int limit){
		
		// A limit of 0 installs no length filter.
		if(limit != 0){
			InputFilter[] filters = {new InputFilter.LengthFilter(limit)};
			editText.setFilters(filters);
		}
		
		
		// Key events on these fields are forwarded to YYKeyboardTool as key codes, which drives
		// the on-screen keypad. Every key except BACK is consumed, so the field itself never types
		// hardware key input.
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = true;
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				}else if(event.getAction() == KeyEvent.ACTION_UP){
					YYKeyboardTool.getInstance().okKeyUp(keyCode);
				}
				// hide the cursor while the left key is held
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					editText.setCursorVisible(false);
				}else if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					editText.setCursorVisible(true);
				}
				                  
                if(keyCode == KeyEvent.KEYCODE_BACK){
                   b = false;
                }
				return b;
			}
		});
		
	}
	
	
	
	
	@Override
	public void onResult() {
		
		hideWaittingActivity();
		// Stores the shown bank name and masked entries: the card number and ID keep their last 4
		// characters, the name keeps its first, and the phone keeps its first 3 and last 4. For
		// example, 13812345678 becomes 138****5678.
		GSPreferenceTool.putString(YeePayDespoitActivity.this, "bankname_cxk",mShowBankName.getText().toString());
		GSPreferenceTool.putString(YeePayDespoitActivity.this, "bankname_cxk_num",mask(yeepay_despoit_cardnum_et.getText().toString().replace(" ", ""), 0, 4));
		GSPreferenceTool.putString(YeePayDespoitActivity.this, "bankname_cxk_id_num",mask(yeepay_despoit_idcard_et.getText().toString(), 0, 4));     //idcard
		GSPreferenceTool.putString(YeePayDespoitActivity.this, "bankname_cxk_user_name",mask(yeepay_despoit_usename_et.getText().toString(), 1, 0));      //owner;
		GSPreferenceTool.putString(YeePayDespoitActivity.this, "bankname_cxk_phone_num",mask(yeepay_despoit_phonenum_et.getText().toString(), 3, 4));
		
		this.finish();
	}

	/**
	 * The text with every character but its first head and last tail starred, so that no full
	 * card, ID or phone number, nor the owner's name, is kept on the box.
	 */
	private static String mask(String text, int head, int tail) {
		StringBuilder masked = new StringBuilder(text);
		// Text no longer than head plus tail is returned unchanged, because the loop does not run.
		for (int i = head; i < text.length() - tail; i++) {
			masked.setCharAt(i, '*');
		}
		return masked.toString();
	}

	@Override
	public boolean getActivityRunnable() {
	
		// Besides this activity being alive, the result handling also requires
		// HandleResultActivity.statActivity to be set.
		return mAlive && (HandleResultActivity.statActivity != null);
	}

	@Override
	public void onFailed() {
		hideWaittingActivity();
	}
	
	@Override
	public void onBackPressed() {
	
		// After the default back handling, the card-type choice screen is opened again.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(YeePayDespoitActivity.this, YeePayChooseCardActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only YZMOK from the SMS confirmation screen closes this screen; any other result leaves
		// the form open.
		if(resultCode == YZMActivity.YZMOK){
			this.finish();
		}
	}
}
