/*
 * Confirms a bank payment with an SMS code typed on an on-screen keypad. onInit reads the phone
 * number and order number from the intent extras, or fixed values when Constants.DEBUG is set. It
 * cancels on missing or non-11-character input, otherwise it masks the phone number, shows the
 * price and wires the keypad. Keypad views carry Integer tags 1..13 that select digits, delete,
 * get code and pay. Key 12 starts a 60-second countdown thread feeding myHandler and requests an
 * SMS. Key 13 sends the order and typed code, then waits on RequestResultTool, whose onResult sets
 * YZMOK and finishes. mAlive gates the countdown thread and both requests.
 */
package com.ixnonex.youjoypay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.GSErrorTool;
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
 * 银行业务类
 */
public class YZMActivity extends GSYJActivity implements YYKeyCallback, RequestResultInterface {
    
    private static final String TAG = YZMActivity.class.getSimpleName();
    
    /**
     * Result codes for the caller: YZMOK is set in onResult, YZMFAIL on back press, and
     * RESULT_CANCELED is used when the input is rejected in onInit.
     */
    public static final int YZMOK = 1;
    public static final int YZMFAIL = 0;

    // 页面是否存活，供倒计时线程和请求判断
    private boolean mAlive = false;
    
    private TextView button_next;
    private TextView button_sure;
    
    private String morder_server;
    private TextView yee_pay_sms_phone_num;
    private MyEditText yeepay_auth_code_et;
    private TextView yeepay_sms_minutes;
    /**
     * When true, selecting key 12 shows get_code_null instead of the normal selected image.
     */
    private boolean mFlag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.activity_yeepay_sms);
	mAlive = true;
    }

    @Override
    public void onInit() {
	super.onInit();
	
	// 获得电话号码和订单号
	Intent intent = getIntent();
	// Collects every missing extra, so both checks run and send their errors before the activity
	// finishes once.
	boolean isWrong = false;
	String phoneNum = "";
	if(Constants.DEBUG){
	    phoneNum = "12345678910";
	    morder_server = "1234567890";
	}else{
	    Bundle bundle = intent.getExtras();
	    if (bundle != null) {
		if (bundle.containsKey("Phone")) {
		    phoneNum = intent.getStringExtra("Phone");
		} else {
		    isWrong = true;
		    Toast.makeText(this, "手机号错误，请重试", Toast.LENGTH_SHORT).show();
		    GSErrorTool.sendError("银行卡手机号验证时读取手机号失败", YZMActivity.this);
		}
		if (bundle.containsKey("Order")) {
		    morder_server = intent.getStringExtra("Order");
		} else {
		    isWrong = true;
		    Toast.makeText(this, "手机号错误，请重试", Toast.LENGTH_SHORT).show();
		    GSErrorTool.sendError("银行卡手机号验证时读取订单号失败", YZMActivity.this);
		}
	    } else {
		// With no extras at all, the activity cancels without a toast or error report.
		isWrong = true;
	    }
	    if (isWrong) {
		setResult(RESULT_CANCELED);
		finish();
		return;
	    }
	}
	// Masks the middle digits. For example, "12345678910" becomes "123" + "****" + "8910" =
	// "123****8910". The DEBUG number is 11 characters, so it also passes.
	if (phoneNum.length() != 11) {
	    Toast.makeText(this, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
	    setResult(RESULT_CANCELED);
	    finish();
	} else {
	    phoneNum = phoneNum.substring(0, 3) + "****"
		    + phoneNum.substring(7);
	    yee_pay_sms_phone_num = this.findViewById(R.id.yee_pay_sms_phone_num);
	    yee_pay_sms_phone_num.setText(phoneNum);
	    
	    TextView moneyTv = this.findViewById(R.id.yeepay_sms_money_tv);
	    if(Constants.DEBUG){
		moneyTv.setText("100");
	    }else{
		moneyTv.setText(""+IxnoNexCommon.getInstance().getPrice());
	    }
	    
	    LinearLayout yeepay_sms_linearlayout = findViewById(R.id.yeepay_sms_linearlayout);
	    YYKeyboardTool.getInstance().setCallback(yeepay_sms_linearlayout,this);
	    yeepay_auth_code_et = findViewById(R.id.yeepay_auth_code_et);
	    // Forwards raw key events to the keyboard tool, hides the cursor while DPAD_LEFT is held,
	    // and consumes every key except BACK, so BACK still reaches onBackPressed.
	    yeepay_auth_code_et.setOnKeyListener(new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		    if(event.getAction()==KeyEvent.ACTION_DOWN){
			YYKeyboardTool.getInstance().okKeyDown(keyCode);
		    }else if(event.getAction() == KeyEvent.ACTION_UP){
			YYKeyboardTool.getInstance().okKeyUp(keyCode);
		    }
		    if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			yeepay_auth_code_et.setCursorVisible(false);
		    }else if(event.getAction()==KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			yeepay_auth_code_et.setCursorVisible(true);
		    }
		    if(keyCode == KeyEvent.KEYCODE_BACK){
		    	return false;
		    }
		    return true;
		}
	    });
	    
	    button_next = findViewById(R.id.yeepay_sms_next_tv);
	    button_sure = findViewById(R.id.yeepay_sms_sure_tv);
	    
	}
    }

    /**
     * 标记页面已销毁，使倒计时线程和请求停止
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	mAlive = false;
    }
    
    @Override
    public void onButtonFocus(View v) {
	super.onButtonFocus(v);
    }

    @Override
    public void onButtonUnFocus(View v) {
	super.onButtonUnFocus(v);
    }

    /**
     * Pressed-state images indexed by tag - 1, in keypad order: 1, 2, 3, delete, 4, 5, 6, 0, 7, 8,
     * 9, get code, pay.
     */
    private int[] mBitmapThree={R.drawable.one_3,R.drawable.two_3,R.drawable.three_3,R.drawable.arrow_back_3,R.drawable.four_3,R.drawable.five_3
	    ,R.drawable.six_3,R.drawable.zero_3,R.drawable.seven_3,R.drawable.eight_3,R.drawable.nine_3,R.drawable.get_code_3,R.drawable.pay_now_2};
    
    @Override
    public void onYYKeyDown(View v) {
	// The view tag must be an Integer; tags outside 1..13 change nothing.
	int index = (Integer) v.getTag();
	if (index > 0 && index <= 13) {
	    ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, mBitmapThree[index - 1])));
	}
    }
    
    /**
     * Selected-state images, in the same tag order as mBitmapThree.
     */
    private int[] mBitmapTwo = {R.drawable.one_2, R.drawable.two_2,
	    R.drawable.three_2, R.drawable.arrow_back_2, R.drawable.four_2,
	    R.drawable.five_2, R.drawable.six_2, R.drawable.zero_2,
	    R.drawable.seven_2, R.drawable.eight_2, R.drawable.nine_2,
	    R.drawable.get_code_2 ,R.drawable.pay_now_3
    };
    @Override
    public void onViewSelect(View v) {
	int index = (Integer) v.getTag();
	if (index > 0 && index <= 13) {
	    if (index == 12) {
		if (mFlag) {
		    ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_null)));
		} else {
		    ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, mBitmapTwo[index - 1])));
		}
	    } else {
		ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, mBitmapTwo[index - 1])));
	    }
	}
    }

    @Override
    public void onViewUnSelect(View v) {
	// Unselected-state images in the same tag order; key 12 may then be redrawn below with red
	// text.
	int[] mBitmapOne = { R.drawable.one_1, R.drawable.two_1, R.drawable.three_1, R.drawable.arrow_back_1, R.drawable.four_1, R.drawable.five_1,
		R.drawable.six_1, R.drawable.zero_1, R.drawable.seven_1, R.drawable.eight_1, R.drawable.nine_1,
	R.drawable.get_code_1 ,R.drawable.pay_now_1};
	int index = (Integer) v.getTag();
	if (index > 0 && index <= 13) {
	    ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, mBitmapOne[index - 1])));
	}
	if (index == 12) {
	    TextView button = (TextView) v;
	    if (button.getText() != "") {
		// 修改文字颜色
		ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(),
			ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_null)));
		button.setTextColor(Color.RED);
	    }
	}
    }

    @Override
    public void onYYKeyUp(View v) {
	int index = (Integer) v.getTag();
	// -1 tells addEditTextString to delete the last digit instead of appending one.
	int num = -1;
	if (index > 0 && index <= 13) {
	    // Maps the 3-column keypad layout to digits. For example, tag 6 gives 6 - 1 = 5, tag 10
	    // gives 10 - 2 = 8, tag 8 gives 0 and tag 4 is delete.
	    switch (index) {
	    case 4:
		num = -1;
		break;
	    case 8:
		num = 0;
		break;
	    case 1:
	    case 2:
	    case 3:
		num = index;
		break;
	    case 5:
	    case 6:
	    case 7:
		num = index - 1;
		break;
	    case 9:
	    case 10:
	    case 11:
		num = index - 2;
		break;
	    case 12:
		// The masked phone label must be non-empty. The key is then disabled before the countdown
		// and SMS request start, and myHandler enables it again at 0.
		if (!yee_pay_sms_phone_num.getText().toString().equals("")) {
		    // 禁用按钮
		    YYKeyboardTool.getInstance().setEnable(v,false);
		    startTimer();
		    // 发送HTTP请求 接受验证码
		    getCodeRequest();
		    // 修改背景
		    ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_2)));

		} else {
		    Toast.makeText(YZMActivity.this, "输入手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		    YYKeyboardTool.getInstance().setEnable(v,true);
		}
		break;
	    // The pay key sends the typed code for confirmation.
	    case 13:
		DespoitPayNow();
	    default:
		break;
	    }
	    // Every valid key returns to its selected image after release.
	    ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, mBitmapTwo[index - 1])));
	    // Only tags 1..11 edit the code field; get code and pay leave it alone.
	    if (index < 12) {
		addEditTextString(num);
	    }
	}
    }

    /**
     * Edits the SMS code field only while it has focus. A negative num removes the last character,
     * and an empty field is left as is. Any other num is appended unless the text is already
     * longer than 11 characters, so the field stops at 12 digits.
     */
    public void addEditTextString(int num) {
	MyEditText editText = null;
	if (yeepay_auth_code_et.hasFocus()) {
	    editText = yeepay_auth_code_et;
	}

	if (editText != null) {
	    String str = editText.getText().toString();
	    if (num < 0) {
		if (str.length() <= 0) {
		    return;
		}
		str = str.substring(0, str.length() - 1);
	    } else {
		if (editText == yeepay_auth_code_et && str.length() > 11) {
		    return;
		}
		str = editText.getText().toString() + num;
	    }
	    editText.setText(str);
	    // Keeps the cursor after the last digit so the next key press appends.
	    editText.setSelection(str.length());
	}
    }
    /**
     * msg.what 1..60 shows the seconds left on the get-code key. 0 restores the word 获取验证码, its
     * white text, the image and enables the key again.
     */
    private Handler myHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
        if (msg.what > 0 && msg.what <= 60) {
        // 倒计时中，修改背景
        if (YYKeyboardTool.getInstance().getNowView() == button_next ) {
            ImgTool.adaptLowAPI(button_next, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_blue_null_0)));
            button_next.setTextColor(Color.WHITE);
        } else {
            ImgTool.adaptLowAPI(button_next, new BitmapDrawable(getResources(),ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_null)));
            // 禁用按钮
            YYKeyboardTool.getInstance().setEnable(button_next,false);
            button_next.setTextColor(Color.RED);
        }
        button_next.setText(msg.what + "");
        } else if (msg.what == 0) {
        button_next.setText("获取验证码");
        button_next.setTextColor(Color.WHITE);
        if (YYKeyboardTool.getInstance().getNowView() == button_next ) {
            ImgTool.adaptLowAPI(button_next, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_2)));
        } else {
            ImgTool.adaptLowAPI(button_next, new BitmapDrawable(getResources(), ImgTool.getBitmap(YZMActivity.this, R.drawable.get_code_1)));
        }
        // 重新启用获取验证码按钮
        YYKeyboardTool.getInstance().setEnable(button_next,true);
        }
        // Runs after every message, so the text size is readjusted whether the key shows a number
        // or the words.
        YYEdittextTools.changeTextSize(button_next,YZMActivity.this);
        }
    };

    /**
     * Sends 61 messages, from 60 down to 0, about one second apart. It stops early once mAlive is
     * false, so a destroyed page gets no further updates.
     */
    private void startTimer() {
        Thread timerThread = new Thread() {
            public void run() {
                for (int ct = 60; ct >= 0; ct--) {
                    // 页面存活时才发送倒计时消息
                    if (mAlive) {
                	// 设置周期性Message
                	Message msg = new Message();
                	msg.what = ct;
                	// 向外传递线程中改变后的ct值 记录
                	myHandler.sendMessage(msg);
                	try {
                	    sleep(1000);
                	} catch (InterruptedException e) {
                	    e.printStackTrace();
                	}
                    } else {
                	break;
                    }
                }
            }
        };
        timerThread.start();
    }

    /**
     * Asks the server to send the SMS code for the order; the response body is ignored and only a
     * failure is shown.
     */
    private void getCodeRequest() {
	GSRequestTool.startRequest(YZMActivity.this, new GSRequestInterface() {

	    @Override
	    public String onRequestStart() {
		// 访问[pay/SMSPay/sendValidateCode]接口
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_no", morder_server);
		return NetWorkUrlTool.initUrl(YZMActivity.this, "pay/SMSPay/sendValidateCode?", map);
	    }

	    @Override
	    public void onRequestFinish(Object obj) {
		
	    }

	    @Override
	    public boolean getActivityRunnable() {
		return mAlive;
	    }

	    @Override
	    public void onRequestFailed(String msg) {
		Toast.makeText(YZMActivity.this, msg, Toast.LENGTH_SHORT).show();
	    }

	});

    }
    
    /**
     * Sends the order and typed code for confirmation. An error_code in the reply shows error_msg.
     * Otherwise the waiting screen appears and the order number is handed to RequestResultTool,
     * which calls onResult or onFailed.
     */
    private void DespoitPayNow() {
	GSRequestTool.startRequest(YZMActivity.this, new GSRequestInterface() {

	    @Override
	    public String onRequestStart() {
		// 访问[pay/yeepay/confirmPay]接口
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_no", morder_server);
		map.put("validatecode", yeepay_auth_code_et.getText().toString());
		return NetWorkUrlTool.initUrl(YZMActivity.this, "pay/yeepay/confirmPay?", map);
	    }

	    @Override
	    public void onRequestFinish(Object obj) {
		JSONObject jsonObject = (JSONObject) obj;
		String string_error_msg = "";
		if (jsonObject.has("error_code")) {
		    try {
			string_error_msg = jsonObject.getString("error_msg");
			
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		} else {
		    showWaittingActivity(YZMActivity.this, "yeepay");
		    RequestResultTool.handleResult(morder_server, YZMActivity.this, YZMActivity.this);
		}
		if (string_error_msg != "") {
		    Toast.makeText(YZMActivity.this, string_error_msg, Toast.LENGTH_SHORT).show();
		}
	    }

	    @Override
	    public boolean getActivityRunnable() {
		return mAlive;
	    }

	    @Override
	    public void onRequestFailed(String msg) {
		Toast.makeText(YZMActivity.this, msg, Toast.LENGTH_SHORT).show();
	    }

	});

    }


    /**
     * Reports success to the caller, removes the waiting screen and closes this one.
     */
    @Override
    public void onResult() {
	setResult(YZMOK);
	hideWaittingActivity();
	finish();
    }

    /**
     * Only removes the waiting screen, so the user can enter the code and pay again.
     */
    @Override
    public void onFailed() {
	hideWaittingActivity();
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	setResult(YZMFAIL);
    }

    /**
     * Reports runnable only while this page lives and HandleResultActivity.statActivity is
     * non-null.
     */
    @Override
    public boolean getActivityRunnable() {
	return (mAlive && HandleResultActivity.statActivity!=null);
    }
}
