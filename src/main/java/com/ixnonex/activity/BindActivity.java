/*
 * Binds a phone number to the account using a code sent by SMS, with all input coming from an
 * on-screen keypad whose buttons are told apart by integer view tags 1 to 14. YYKeyboardTool
 * reports press, release, select and unselect of those buttons to the four callbacks here, which
 * swap button images. onYYKeyUp turns digit tags into characters for addEditTextString, moves
 * focus between the phone and code fields, or starts getCode or submitCode. A successful getCode
 * starts a 60-second countdown thread that posts to a Handler. mAlive is true from onCreate until
 * onDestroy; each request's getActivityRunnable returns it, and the countdown loop checks it.
 */
package com.ixnonex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.youjoyacountsystem.R;
import com.gs.GSErrorTool;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gyl.account.ImgTool;
import com.gyl.account.YYEdittextTools;
import com.gyl.account.YYKeyCallback;
import com.gyl.account.YYKeyboardTool;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's own GSRequestInterface methods are empty; each network call below passes its own
 * anonymous implementation instead.
 */
public class BindActivity extends GSYJActivity implements YYKeyCallback,GSRequestInterface {
	private MyEditText mAcountEdit;
	private TextView mRigesterTV;
	private TextView mFindPasswordTV;
	private View mEditNowView;
	private Button mFirst;
	private Button mNextLine;
	private Button mLoginSure;
	private MyEditText mPasswordEdit;
	/**
	 * Set in onCreate and cleared in onDestroy; the countdown thread and every request callback
	 * read it.
	 */
	private boolean mAlive;
	/**
	 * Set when leaving for the find-password screen, which has already purged YYKeyboardTool, so
	 * onDestroy does not purge it a second time.
	 */
	private boolean mSkipFlag = false;

	private boolean mTextFirstRequest=false;
	private boolean is_choose=false;
	/**
	 * Counts consecutive failures in accountLogin; it runs 0, 1, 2, 3 and goes back to 0 on the
	 * failure after that.
	 */
	private int account_number=0;
	/**
	 * Checked and then cleared on every key-up in controllEditText; while true, that key-up is not
	 * forwarded to okKeyUp.
	 */
	private boolean down2up=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        mAlive=true;
        // Registers with the same IxnoNexCommon registry whose deleteActivity is later called with
        // this class's name after a successful bind.
        IxnoNexCommon.getInstance().addActivity(this);
	}

	@Override
	public void onInit() {
		super.onInit();
		
		// keyView holds the keypad buttons and editView holds the two input fields; every button
		// lookup below is scoped to one of them.
		View keyView=findViewById(R.id.phone_call_button);
		View editView=findViewById(R.id.input_account_login);
		mLoginSure=keyView.findViewById(R.id.sure_enter_button);
		mNextLine=keyView.findViewById(R.id.button_next);
		
		
		ImgTool.adaptLowAPI(mNextLine,
				new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
						R.drawable.next_line_1)));
		mFirst=keyView.findViewById(R.id.button_one);
		ImgTool.adaptLowAPI(mLoginSure,
				new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.logining0_1)));
		mAcountEdit=editView.findViewById(R.id.acount_edit);
		mPasswordEdit=editView.findViewById(R.id.password_edit);
		ImgTool.adaptLowAPI(mAcountEdit,
				new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.edit_1)));
		ImgTool.adaptLowAPI(mPasswordEdit,
				new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.edit_2)));

		// These caps of 11 phone digits and 6 code digits are the same limits addEditTextString
		// checks before it sets the text.
		mAcountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		mPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		mPasswordEdit.setHintTextColor(Color.rgb(137, 230, 177));
		YYEdittextTools.changeMyEditTextHintSize(mAcountEdit, this,"请输入手机号");
		YYEdittextTools.changeMyEditTextHintSize(mPasswordEdit, this,"请输入收到的验证码");
		YYEdittextTools.changeMyEditTextSize(mAcountEdit,this);
		// Makes this activity the receiver of keypad callbacks. The confirm button starts disabled
		// until both fields have text.
		YYKeyboardTool.getInstance().setCallback(keyView,this);
		YYKeyboardTool.getInstance().setEnable(mLoginSure, false);
		
		controllEditText(mAcountEdit);

        controllEditText(mPasswordEdit);
		
		mRigesterTV=findViewById(R.id.login_rigester_text);
		// The code-request button stays disabled until onYYKeyUp sees 11 phone digits.
		YYKeyboardTool.getInstance().setEnable(mRigesterTV, false);
		mFindPasswordTV=findViewById(R.id.login_find_password_text);
		// This sets a listener on the find-password text that the setOnKeyListener call below
		// replaces on the same view.
		textViewChangeFocus(mFindPasswordTV);
		// At first only the phone field can take focus. The code field and the find-password text
		// cannot, so D-pad movement cannot land on them until tag 12 or a successful getCode
		// changes this.
		mAcountEdit.requestFocus();
		mAcountEdit.setFocusableInTouchMode(true);
		mAcountEdit.setFocusable(true);
		mPasswordEdit.setFocusable(false);
		mPasswordEdit.setFocusableInTouchMode(false);
		mFindPasswordTV.setFocusable(false);
		mFindPasswordTV.setFocusableInTouchMode(false);
		mEditNowView=YYKeyboardTool.getInstance().getNowView();
		// Confirm on key release opens SecondActivity with extra num 5. Returning true for every
		// key consumes all key events on this view.
		mFindPasswordTV.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER||keyCode == KeyEvent.KEYCODE_ENTER)&&event.getAction()==KeyEvent.ACTION_UP){//如果按下是确认键
					Intent intent=new Intent(BindActivity.this, SecondActivity.class).putExtra("num", 5);
					// Finishes and purges before starting the next screen; mSkipFlag then stops
					// onDestroy from purging again.
					finish();
					YYKeyboardTool.purge();
					startActivity(intent);
    			    mSkipFlag=true;
				}
				return true;
			}
			
		});
		
	}
	
	/**
	 * Confirm opens the find-password screen. Up removes focusability from the find-password
	 * text, and down makes it focusable and focused. It returns false for any other key so normal
	 * handling continues.
	 */
	private void textViewChangeFocus(final TextView view){
		view.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag=false;
				if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER||keyCode == KeyEvent.KEYCODE_ENTER)&&event.getAction()==KeyEvent.ACTION_UP){//如果按下是确认键
					Intent intent=new Intent(BindActivity.this, SecondActivity.class).putExtra("num", 5);
					finish();
					YYKeyboardTool.purge();
					
					startActivity(intent);
    			    mSkipFlag=true;
					flag=true;
				}else if(view==mFindPasswordTV&&keyCode==KeyEvent.KEYCODE_DPAD_UP&&event.getAction()==KeyEvent.ACTION_DOWN){
					mFindPasswordTV.setFocusable(false);
					mFindPasswordTV.setFocusableInTouchMode(false);
					flag=true;
				}else if(keyCode== KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction()==KeyEvent.ACTION_DOWN){
					mFindPasswordTV.setFocusable(true);
					mFindPasswordTV.setFocusableInTouchMode(true);
					mFindPasswordTV.requestFocus();
					flag=true;
				}
				return flag;
			}
			
		});
	}
	
	
	/**
	 * Picks a focused image (_1) or an unfocused image (_2) for the keypad's current view by its
	 * tag, following the keypad order 1,2,3,back,4,5,6,0,7,8,9,next line,code,login. Tag 4 and any
	 * tag outside 1 to 14 leave res at -1.
	 */
	private void showBetterFace(View view){
		int num=(Integer) YYKeyboardTool.getInstance().getNowView().getTag();
		int res=-1;
		if(view.hasFocus()){
			switch (num) {
			case 1:
				res=R.drawable.one_1;
				break;
			case 2:
				res=R.drawable.two_1;
				break;
			case 3:
				res=R.drawable.three_1;
				break;
			case 4:
				break;
			case 5:
				res=R.drawable.four_1;
				break;
			case 6:
				res=R.drawable.five_1;
				break;
			case 7:
				res=R.drawable.six_1;
				break;
			case 8:
				res=R.drawable.zero_1;
				break;
			case 9:
				res=R.drawable.seven_1;
				break;
			case 10:
				res=R.drawable.eight_1;
				break;
			case 11:
				res=R.drawable.nine_1;
				break;
			case 12:
				res=R.drawable.next_line_1;
				break;
			case 13:
				res=R.drawable.code5;
				mRigesterTV.setTextColor(Color.WHITE);
				break;
			case 14:
				res=R.drawable.logining0;
				break;
			}
		}else{
			switch (num) {
			case 1:
				res=R.drawable.one_2;
				break;
			case 2:
				res=R.drawable.two_2;
				break;
			case 3:
				res=R.drawable.three_2;
				break;
			case 4:
				break;
			case 5:
				res=R.drawable.four_2;
				break;
			case 6:
				res=R.drawable.five_2;
				break;
			case 7:
				res=R.drawable.six_2;
				break;
			case 8:
				res=R.drawable.zero_2;
				break;
			case 9:
				res=R.drawable.seven_2;
				break;
			case 10:
				res=R.drawable.eight_2;
				break;
			case 11:
				res=R.drawable.nine_2;
				break;
			case 12:
				res=R.drawable.next_line_2;
				break;
			case 13:
				res=R.drawable.code7;
				mRigesterTV.setTextColor(Color.WHITE);
				break;
			case 14:
				res=R.drawable.logining1;
				break;
			}
		}
		ImgTool.adaptLowAPI(YYKeyboardTool.getInstance().getNowView(), new BitmapDrawable(getResources(),ImgTool.getBitmap(this, res)));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing mAlive ends the countdown loop at its next check and makes pending request
		// callbacks report the activity as no longer running.
		mAlive=false;
		if(!mSkipFlag)
		YYKeyboardTool.purge();
	}

	@Override
	public void onButtonFocus(View v) {
		super.onButtonFocus(v);
			// Only the two input fields are redrawn here. They use edit_1 when focused and edit_2
			// when not, the same as their starting images in onInit.
			if(v==mAcountEdit||v==mPasswordEdit){
				ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.edit_1)));
			}
	}

	@Override
	public void onButtonUnFocus(View v) {
		super.onButtonUnFocus(v);

			if(v==mAcountEdit||v==mPasswordEdit){
				ImgTool.adaptLowAPI(v, new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.edit_2)));
			}

	}
	/**
	 * Every hardware key on an input field goes to the keypad tool: key-down to okKeyDown and
	 * key-up to okKeyUp. The listener returns true for everything except BACK, so the field never
	 * handles keys itself and all text arrives through addEditTextString. BACK returns false so it
	 * still reaches the activity.
	 */
	public void controllEditText(final MyEditText editText){
		editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if(event.getAction()==KeyEvent.ACTION_DOWN){
					YYKeyboardTool.getInstance().okKeyDown(keyCode);
				}else if(event.getAction()==KeyEvent.ACTION_UP){
					if(!down2up){
						YYKeyboardTool.getInstance().okKeyUp(keyCode);
					}
					down2up=false;
				}

				// The cursor is hidden while left is held and shown again on release.
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
					editText.setCursorVisible(false);
				}else if(event.getAction()==KeyEvent.ACTION_UP&&keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
					editText.setCursorVisible(true);
				}
				// After any D-pad key, the caret moves to the end of whichever field has focus,
				// and that field is bound to the keypad as the target for input.
				if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT||keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
					if(mAcountEdit.hasFocus()){
						mAcountEdit.setSelection(mAcountEdit.getText().length());
						YYKeyboardTool.getInstance().setmBindingView(mAcountEdit);
					}else
					if(mPasswordEdit.hasFocus()){
						mPasswordEdit.setSelection(mPasswordEdit.getText().length());
						YYKeyboardTool.getInstance().setmBindingView(mPasswordEdit);
					}
				}
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					return false;
				}
				return true;
			}
		});
	}
	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}

	/**
	 * The request tool calls this to get the URL. Returning null from the activity's own
	 * implementation means it is not used as a real request.
	 */
	@Override
	public String onRequestStart() {
		return null;
	}

	@Override
	public void onRequestFinish(Object obj) {
		
	}

	@Override
	public void onRequestFailed(String msg) {
		
	}

	/**
	 * Shows the pressed (_3) image. Digit and back tags index the array at tag-1; for example tag
	 * 5 gives index 4, four_3. Tag 12's image depends on the focused field, because that key moves
	 * focus to the other field.
	 */
	@Override
	public void onYYKeyDown(View view) {
		int tag = (Integer) view.getTag();
		int[] mBitmapThree={R.drawable.one_3,R.drawable.two_3,R.drawable.three_3,R.drawable.arrow_back_3,R.drawable.four_3,R.drawable.five_3,R.drawable.six_3,R.drawable.zero_3,R.drawable.seven_3,R.drawable.eight_3,R.drawable.nine_3};
		if(tag>0&&tag<12){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, mBitmapThree[tag-1])));
		}

		if(tag==12){
			if(mAcountEdit.hasFocus()){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.next_line_3)));
			}else if(mPasswordEdit.hasFocus()){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.shangyihang_2)));
			}
		}
		if(tag==13){
			ImgTool.adaptLowAPI(view,new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.code8)));
		}
		if(tag==14){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, R.drawable.logining2)));
		}
	}

	/**
	 * Selected-state images in keypad order. It is a field because both onViewSelect and onYYKeyUp
	 * use it to restore a button after release.
	 */
	int []mBitmapTwo={R.drawable.one_2,R.drawable.two_2,R.drawable.three_2,R.drawable.arrow_back_2,R.drawable.four_2,R.drawable.five_2,R.drawable.six_2,R.drawable.zero_2,R.drawable.seven_2,R.drawable.eight_2,R.drawable.nine_2};
	@Override
	public void onViewSelect(View view) {
		int tag = (Integer) view.getTag();
		if(tag>0&&tag<12){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, mBitmapTwo[tag-1])));
		}
		
		if(tag==12){
			if(mAcountEdit.hasFocus()){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.next_line_2)));
			}else if(mPasswordEdit.hasFocus()){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.shangyihang_1)));
			}
		}
		if(tag==13){
			ImgTool.adaptLowAPI(view,new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.code7)));
			mRigesterTV.setTextColor(Color.WHITE);
		}
		if(tag==14){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.logining1)));
		}
	}

	@Override
	public void onViewUnSelect(View view) {
		int []mBitmapOne={R.drawable.one_1,R.drawable.two_1,R.drawable.three_1,R.drawable.arrow_back_1,R.drawable.four_1,R.drawable.five_1,R.drawable.six_1,R.drawable.zero_1,R.drawable.seven_1,R.drawable.eight_1,R.drawable.nine_1};
		int tag = (Integer) view.getTag();
		if(tag>0&&tag<12){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, mBitmapOne[tag-1])));
		}
		if(tag==12){
			if(mAcountEdit.hasFocus()){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.next_line_1)));
			}else if(mPasswordEdit.hasFocus()){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.shangyihang_0)));
			}
		}
		if(tag==13){
			ImgTool.adaptLowAPI(view,new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.code5)));
			mRigesterTV.setTextColor(Color.BLACK);
		}
		if(tag==14){
			ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.logining0)));
		}
	}
	
	@Override
	public void onYYKeyUp(View view) {
		int tag=(Integer)view.getTag();
		int appendValue = -1;
		if(tag>0&&tag<=14){
			switch (tag) {
			case 1:
			case 2:
			case 3:
				appendValue=tag;
				break;
			// Back key: -1 makes addEditTextString delete the last character.
			case 4:
				appendValue=-1;
				break;
			case 5:
			case 6:
			case 7:
				// Shifts past the back key in the layout; for example tag 6 gives digit 5.
				appendValue=tag-1;
				break;
			case 8:
				appendValue=0;
				break;
			case 9:
			case 10:
			case 11:
				// Shifts past the back and zero keys; for example tag 10 gives digit 8.
				appendValue=tag-2;
				break;
			case 12:
				// The other field is made focusable before requestFocus, since focus cannot move
				// to a non-focusable view; only then is the old field made non-focusable. The
				// keypad's default view is reset to the "1" key.
				if(mAcountEdit.hasFocus()){
					mPasswordEdit.setFocusable(true);
					mPasswordEdit.setFocusableInTouchMode(true);
					mPasswordEdit.requestFocus();
					mAcountEdit.setFocusable(false);
					mAcountEdit.setFocusableInTouchMode(false);
					ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
							ImgTool.getBitmap(this, R.drawable.shangyihang_0)));
					YYKeyboardTool.getInstance().setmDefView(mFirst);
					ImgTool.adaptLowAPI(mFirst, new BitmapDrawable(getResources(),
							ImgTool.getBitmap(this, R.drawable.one_2)));
				}else if(mPasswordEdit.hasFocus()){
					mAcountEdit.setFocusable(true);
					mAcountEdit.setFocusableInTouchMode(true);
					mAcountEdit.requestFocus();
					mPasswordEdit.setFocusable(false);
					mPasswordEdit.setFocusableInTouchMode(false);
					ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),
							ImgTool.getBitmap(this, R.drawable.next_line_1)));
					YYKeyboardTool.getInstance().setmDefView(mFirst);
					ImgTool.adaptLowAPI(mFirst, new BitmapDrawable(getResources(),
							ImgTool.getBitmap(this, R.drawable.one_2)));
				}
				break;
			case 13:
				getCode();
				break;
			case 14:
				// Submits only with exactly 11 phone digits and a non-empty code; otherwise it
				// shows a toast.
				if(mAcountEdit.getText().toString().length()==11&&mPasswordEdit.getText().toString().length()>0) {
					submitCode();
				}else{
					Toast.makeText(this,"请输入正确的登陆信息",Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Covers tags 1 to 11, the digits and back, which are the only tags that edit text.
			// Example: 11 phone digits with the phone field focused moves the default highlight to
			// the code-request button, enables it and whitens its text. Otherwise, once both
			// fields have text the confirm button is enabled, and from 4 code characters on the
			// highlight moves to it.
			if(tag<12) {
				Log.i("tag小于111",""+tag);
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, mBitmapTwo[tag-1])));
				addEditTextString(appendValue);
				if(mAcountEdit.getText().toString().length() >= 11 && mAcountEdit.hasFocus()) {
					View pastView = YYKeyboardTool.getInstance().getNowView();
					changeNowViewImg(pastView);
					YYKeyboardTool.getInstance().setmDefView(mRigesterTV);
					ImgTool.adaptLowAPI(mRigesterTV, new BitmapDrawable(getResources(), ImgTool.getBitmap(this, R.drawable.code7)));
					YYKeyboardTool.getInstance().setEnable(mRigesterTV, true);
					YYKeyboardTool.getInstance().setmBindingView(mAcountEdit);
					mRigesterTV.setTextColor(Color.WHITE);
				}else if(mAcountEdit.getText().toString().length() > 0 && mPasswordEdit.getText().toString().length() > 0){
					YYKeyboardTool.getInstance().setEnable(mLoginSure, true);
					if(mAcountEdit.getText().toString().length() > 0 && mPasswordEdit.getText().toString().length() >= 4) {
						View pastView = YYKeyboardTool.getInstance().getNowView();
						changeNowViewImg(pastView);
						YYKeyboardTool.getInstance().setmDefView(mLoginSure);
						ImgTool.adaptLowAPI(mLoginSure, new BitmapDrawable(getResources(),
								ImgTool.getBitmap(this, R.drawable.logining1)));
						YYKeyboardTool.getInstance().setmBindingView(mPasswordEdit);
						mLoginSure.setTextColor(Color.WHITE);
					}
				}
			}

			// After release, the code and confirm buttons go back to their selected image.
			if(tag==13){
				ImgTool.adaptLowAPI(view,new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.code7)));
			}
			if(tag==14){
				ImgTool.adaptLowAPI(view, new BitmapDrawable(getResources(),ImgTool.getBitmap(this,R.drawable.logining1)));
			}

		}
	}
	
	public void getYZM(final TextView responseView) {
		// The no-argument Handler binds to the looper of the thread that calls getYZM, so messages
		// from the countdown thread run there. Counts 60 to 1 show the seconds left and keep the
		// button disabled. 0 restores its label, re-enables it and calls setCode(false) and
		// setDown().
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what > 0 && msg.what <= 60) {
					mRigesterTV.setVisibility(View.VISIBLE);
					mRigesterTV.setText(msg.what + "");
					YYKeyboardTool.getInstance().setEnable(mRigesterTV, false);
				} else if (msg.what == 0) {
					mRigesterTV.setText("获取验证码");
					YYKeyboardTool.getInstance().setCode(false);
					is_choose=false;
					YYKeyboardTool.getInstance().setEnable(mRigesterTV, true);
					YYKeyboardTool.getInstance().setDown();
				}
			}
		};

		showWaitMinutes(handler);
	}

	//每秒发送一次倒计时，从60到0，页面销毁即停止
	private void showWaitMinutes(final Handler handler) {
		new Thread() {

			@Override
			public void run() {
				if(mAlive){
					// Sends up to 61 messages, 60 down to 0, one second apart. mAlive is checked
					// again each pass, so after onDestroy no further messages are sent and the
					// reset for 0 does not happen. An interrupt is printed and the loop goes on.
					for (int i = 60; i >= 0 && mAlive; i--) {
						Message message = new Message();
						message.what = i;
						handler.sendMessage(message);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			};

		}.start();
	}

	/**
	 * Requests a login code for the phone number and shows the raw result or the failure message
	 * as a toast.
	 */
	private void getCodeMore() {
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", mAcountEdit.getText().toString());
				return NetWorkUrlTool.initUrl(BindActivity.this,
						"v110/account/sendLoginCode?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				Toast.makeText(BindActivity.this,""+obj.toString(),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(BindActivity.this,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}


	private void getCode() {
		// Asks the server to send a bind code to the entered phone number. Only a Boolean result
		// is acted on; any other result type is ignored.
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", mAcountEdit.getText().toString());
				return NetWorkUrlTool.initUrl(BindActivity.this,
						"v110/user/sendBindCode?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				if (obj instanceof  Boolean) {
					boolean success=(Boolean)obj;
					// On success it starts the countdown and moves focus to the code field. It
					// sets the next-line key to shangyihang_0, matching the image tag 12 leaves
					// when focus is on the code field.
					if(success) {
						getYZM(mRigesterTV);
						mRigesterTV.setTextColor(Color.WHITE);
						YYKeyboardTool.getInstance().setCode(true);
						YYKeyboardTool.getInstance().setUp();
						ImgTool.adaptLowAPI(mNextLine,
								new BitmapDrawable(getResources(), ImgTool.getBitmap(BindActivity.this,
										R.drawable.shangyihang_0)));
						mAcountEdit.setFocusable(false);
						mAcountEdit.setFocusableInTouchMode(false);
						mPasswordEdit.setFocusable(true);
						mPasswordEdit.setFocusableInTouchMode(true);
						mPasswordEdit.requestFocus();
						YYKeyboardTool.getInstance().setmBindingView(mPasswordEdit);
					}else{
						Toast.makeText(BindActivity.this,"获取验证码失败,请检查手机号是否有误",Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(BindActivity.this,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	/**
	 * Resets the previous highlight to its unselected image at index tag-1; for example tag 12
	 * gives index 11, next_line_1.
	 */
	private void changeNowViewImg(View pastview){
		int []mBitmapOne={R.drawable.one_1,R.drawable.two_1,R.drawable.three_1,R.drawable.arrow_back_1,R.drawable.four_1,R.drawable.five_1,R.drawable.six_1,R.drawable.zero_1,R.drawable.seven_1,R.drawable.eight_1,R.drawable.nine_1,R.drawable.next_line_1,R.drawable.logining0};
		int tag = (Integer) pastview.getTag();
		tag-=1;
		ImgTool.adaptLowAPI(pastview,new BitmapDrawable(getResources(),ImgTool.getBitmap(this,mBitmapOne[tag])));
	}

	/**
	 * A negative append deletes the last character and does nothing on an empty field. Any other
	 * append adds that digit. A result longer than 11 for the phone field or 6 for the code field
	 * is dropped, leaving the text as it was.
	 */
	public void addEditTextString(int append){
		MyEditText editText=null;
		// The code field is checked first; if neither field has focus, nothing changes.
		if(mPasswordEdit.hasFocus()){
			editText = mPasswordEdit;
		}else if(mAcountEdit.hasFocus()){
			editText = mAcountEdit;
		}

		if(editText!=null){
			String s=editText.getText().toString();
			if(append<0){
				if(s.length()>0){
					s=s.substring(0, s.length()-1);
				}
			}else{
				// Example: a 10-digit phone entry plus 5 gives 11 characters and is accepted; a
				// 12th digit fails the length check below.
				s=editText.getText().toString()+append;
			}
			if((editText!=mAcountEdit||s.length()<=11)&&(editText!=mPasswordEdit||s.length()<=6))
			{
				editText.setText(s);
				editText.setSelection(s.length());
				// After each accepted edit, the confirm button is enabled (logining0) when both
				// fields are non-empty and disabled (logining0_1) when either is empty.
				if(mPasswordEdit.getText().length()>0&&mAcountEdit.getText().length()>0) {
					ImgTool.adaptLowAPI(mLoginSure, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, R.drawable.logining0)));
					YYKeyboardTool.getInstance().setEnable(mLoginSure,true);
				}else{
					ImgTool.adaptLowAPI(mLoginSure, new BitmapDrawable(getResources(),ImgTool.getBitmap(this, R.drawable.logining0_1)));
					YYKeyboardTool.getInstance().setEnable(mLoginSure,false);
				}
			}
		}
	}

	/**
	 * Logs in with the phone number and code. On a JSON result it saves the account in
	 * preferences, builds an IxnonexAccount, reports login success and removes the chooser and
	 * this activity from the registry.
	 */
	public void accountLogin(){
		GSRequestTool.startRequest(this,new GSRequestInterface(){
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();

				map.put("phonenumber", mAcountEdit.getText().toString());
				map.put("code", mPasswordEdit.getText().toString());
				return NetWorkUrlTool.initUrl(BindActivity.this,
						"v110/account/login?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				if (obj instanceof  JSONObject) {
					try {
						String user_id= String.valueOf(((JSONObject)obj).getInt("user_id"));
						String gold=String.valueOf(((JSONObject)obj).getInt("gold"));
						String type=String.valueOf(((JSONObject)obj).getInt("type"));
						GSPreferenceTool.putString(BindActivity.this,"account",mAcountEdit.getText().toString());
						GSPreferenceTool.putString(BindActivity.this,"password",mPasswordEdit.getText().toString().substring(0,8));
						IxnonexAccount ixnonexAccount=new IxnonexAccount(user_id,gold,mAcountEdit.getText().toString(),type);
						GSPreferenceTool.putString(BindActivity.this,"accounttype","account");
						IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount);
						IxnoNexCommon.getInstance().setmPhoneNum(mAcountEdit.getText().toString());
						IxnoNexCommon.getInstance().IsBind();
						IxnoNexCommon.getInstance().deleteActivity(ChooseLoginTypeActivity.class.getName());
						IxnoNexCommon.getInstance().deleteActivity(BindActivity.class.getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				String error="";
				// Each of the first three consecutive failures schedules message 1000 one second
				// later, which runs submitCode. account_number 0 reports error 1004 and a toast: a
				// fixed text when the session is empty, otherwise the server message. 1 reports
				// 1005. 2 reports 1006 and shows a dialog. The fourth failure resets the counter
				// and sends an empty error code.
				if(account_number<3){
					handler.sendEmptyMessageDelayed(1000,1000);
					if(account_number==0){
						error="1004";
						if(IxnoNexCommon.getInstance().getSession().equals("")){
							Toast.makeText(BindActivity.this,"SDK初始化存在问题尝试重新登录",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(BindActivity.this,msg,Toast.LENGTH_SHORT).show();
						}
					}else if(account_number==1){
						error="1005";
					}else{
						error="1006";
						AlertDialog.Builder builder=new AlertDialog.Builder(BindActivity.this);
						builder.setTitle("提示");
						builder.setMessage("重新登录失败");
						builder.setPositiveButton("确定",null);
						builder.show();
					}
					account_number++;
				}else{
					account_number=0;
				}
				GSErrorTool.sendError(error,BindActivity.this);
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	/**
	 * Binds the phone number with the entered code. The int fields user_id, gold and type are read
	 * first, so a missing one throws JSONException before anything is stored or registered.
	 */
	private void submitCode() {
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", mAcountEdit.getText().toString());
				map.put("code",mPasswordEdit.getText().toString());
				return NetWorkUrlTool.initUrl(BindActivity.this,
						"v110/user/BindPhonenumber?", map);
			}
			
			@Override
			public void onRequestFinish(Object obj) {
				
				if (obj instanceof  JSONObject) {
					try {
						String user_id= String.valueOf(((JSONObject)obj).getInt("user_id"));
						String gold=String.valueOf(((JSONObject)obj).getInt("gold"));
						String type=String.valueOf(((JSONObject)obj).getInt("type"));
						GSPreferenceTool.putString(BindActivity.this,"account",mAcountEdit.getText().toString());
						GSPreferenceTool.putString(BindActivity.this,"password",mAcountEdit.getText().toString().substring(0,8));
						GSPreferenceTool.putString(BindActivity.this,"accounttype","account");
						// Clears the bind flag when it is set.
						if(IxnoNexCommon.getInstance().ismBindFlag()){
							IxnoNexCommon.getInstance().setmBindFlag(false);
						}else{
							IxnoNexCommon.getInstance().deleteActivity(ChooseLoginTypeActivity.class.getName());
						}
						IxnoNexCommon.getInstance().IsBind();
						IxnoNexCommon.getInstance().deleteActivity(ChooseLoginTypeActivity.class.getName());
						IxnoNexCommon.getInstance().deleteActivity(BindActivity.class.getName());
						// Login success is reported last, after the preferences are saved and the
						// activities are removed from the registry.
						IxnonexAccount ixnonexAccount=new IxnonexAccount(user_id,gold,mAcountEdit.getText().toString(),type);
						IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(BindActivity.this,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	/**
	 * Built when the activity is constructed, on the main thread, so it runs there. Only message
	 * 1000, sent with a delay by accountLogin failures, does anything: it calls submitCode.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					submitCode();
					break;
			}
		}
	};
}
