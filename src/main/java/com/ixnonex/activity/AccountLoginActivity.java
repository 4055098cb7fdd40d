/*
 * Runs a phone-number and SMS-code sign-in screen driven by a remote's D-pad and an on-screen
 * keypad kept by YYKeyboardTool, whose keys are told apart by Integer view tags 1 to 14. Keypad
 * events arrive through the YYKeyCallback methods, which redraw key images and, on key release,
 * edit whichever field has focus through addEditTextString. When the number reaches 11 digits the
 * get-code key is enabled; a successful code request starts a 60-second countdown and moves focus
 * to the code field. The login key then calls accountLogin, which stores the account and hands it
 * to IxnoNexCommon on success, or retries through a delayed handler message on failure. mAlive,
 * set in onCreate and cleared in onDestroy, gates the countdown thread and every request callback.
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
 * Key tags as onYYKeyUp reads them: 1 to 3 type 1 to 3, 4 deletes, 5 to 7 type 4 to 6, 8 types 0,
 * 9 to 11 type 7 to 9, 12 switches between the two fields, 13 requests a code and 14 logs in.
 */
public class AccountLoginActivity extends GSYJActivity implements YYKeyCallback,
        GSRequestInterface {

    /**
     * mAcountEdit holds the phone number of up to 11 digits; mPasswordEdit holds the SMS code of
     * up to 6 digits, which accountLogin sends as the code parameter.
     */
    private MyEditText mAcountEdit, mPasswordEdit;
    /**
     * mRigesterTV serves as the get-code key and shows the countdown seconds in its text;
     * mFindPasswordTV opens SecondActivity with num 5.
     */
    private TextView mRigesterTV, mFindPasswordTV;
    /**
     * mLoginSure is the login key, mNextLine the field-switching key, and mFirst the digit-1 key
     * that becomes the default keypad key after a field switch.
     */
    private Button mLoginSure, mNextLine, mFirst;
    /**
     * True from onCreate until onDestroy; read by the countdown thread and returned by every
     * getActivityRunnable in this class.
     */
    private boolean mAlive;
    /**
     * Set once a find-password handler has already purged the keyboard singleton, so onDestroy
     * does not purge it a second time.
     */
    private boolean mSkipFlag = false;
    private boolean mTextFirstRequest = false;

    /**
     * The keypad view that was current when onInit finished.
     */
    private View mEditNowView;
    /**
     * Cleared when the code countdown reaches 0.
     */
    private boolean is_choose = false;
    /**
     * Counts failed login attempts for the retry logic in accountLogin's onRequestFailed; the
     * trace there shows how it moves.
     */
    private int account_number = 0;

    /**
     * While true, the next key release is not forwarded to okKeyUp; every key release clears it
     * again.
     */
    private boolean down2up = false;

    // 登录失败后延时重试登录
     private Handler handler = new Handler() {

         @Override
         public void handleMessage(Message msg) {
             // Message 1000 is posted by accountLogin's failure callback with a one-second delay
             // and removed in onDestroy, so no retry starts once the activity is gone.
             switch (msg.what) {
             case 1000:
                  accountLogin();
                 break;


             default:
                 break;
             }
         }
     };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        Log.i("AccountLoginActivityOncreate:","u_id="+IxnoNexCommon.getInstance().getUserId());
        mAlive = true;
        // Registers this activity with IxnoNexCommon, the same registry that accountLogin later
        // asks to delete it by class name.
        IxnoNexCommon.getInstance().addActivity(this);
    }

    @Override
    public void onInit() {
        // keyView is the on-screen keypad container and editView holds the two input fields;
        // keypad buttons are looked up inside keyView and the fields inside editView.
        super.onInit();
        View keyView = findViewById(R.id.phone_call_button);
        View editView = findViewById(R.id.input_account_login);

        mLoginSure = keyView.findViewById(R.id.sure_enter_button);
        mNextLine = keyView.findViewById(R.id.button_next);

        ImgTool.adaptLowAPI(mNextLine, new BitmapDrawable(getResources(),
                ImgTool.getBitmap(this, R.drawable.next_line_1)));
        mFirst = keyView.findViewById(R.id.button_one);

        // The login key starts with the logining0_1 image, the one addEditTextString uses whenever
        // either field is empty.
        ImgTool.adaptLowAPI(mLoginSure, new BitmapDrawable(getResources(),
                ImgTool.getBitmap(this, R.drawable.logining0_1)));

        mAcountEdit = editView.findViewById(R.id.acount_edit);
        mPasswordEdit = editView.findViewById(R.id.password_edit);

        ImgTool.adaptLowAPI(mAcountEdit, new BitmapDrawable(getResources(),
                ImgTool.getBitmap(this, R.drawable.edit_1)));
        ImgTool.adaptLowAPI(mPasswordEdit, new BitmapDrawable(getResources(),
                ImgTool.getBitmap(this, R.drawable.edit_2)));

        // The 11- and 6-character filters match the limits addEditTextString enforces, so keypad
        // input and the fields share one ceiling.
        mAcountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                11) });
        // 此处添加密码只能输入6位

        mPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                6) });

        mPasswordEdit.setHintTextColor(Color.rgb(137, 230, 177));

        YYEdittextTools.changeMyEditTextHintSize(mAcountEdit, this, "请输入手机号");
        YYEdittextTools.changeMyEditTextHintSize(mPasswordEdit, this, "请输入收到的验证码");

        YYEdittextTools.changeMyEditTextSize(mAcountEdit, this);
        // Binds the keypad to this activity as its YYKeyCallback, so the onYYKeyDown, onYYKeyUp,
        // onViewSelect and onViewUnSelect methods below receive its events.
        YYKeyboardTool.getInstance().setCallback(keyView, this);

        // Login stays disabled until both fields hold text (see addEditTextString), and the
        // get-code key until the number has 11 digits (see onYYKeyUp).
        YYKeyboardTool.getInstance().setEnable(mLoginSure, false);
        controllEditText(mAcountEdit);
        controllEditText(mPasswordEdit);

        mRigesterTV = findViewById(R.id.login_rigester_text);

        YYKeyboardTool.getInstance().setEnable(mRigesterTV, false);

        mFindPasswordTV = findViewById(R.id.login_find_password_text);

        textViewChangeFocus(mFindPasswordTV);
        // Only the account field starts focusable, so keypad digits go to it; the code field
        // becomes focusable after a code is sent or the field-switch key is released.
        mAcountEdit.requestFocus();
        mAcountEdit.setFocusableInTouchMode(true);
        mAcountEdit.setFocusable(true);
        mPasswordEdit.setFocusable(false);
        mPasswordEdit.setFocusableInTouchMode(false);
        mFindPasswordTV.setFocusable(false);
        mFindPasswordTV.setFocusableInTouchMode(false);

        mEditNowView = YYKeyboardTool.getInstance().getNowView();

        mFindPasswordTV.setOnKeyListener(new View.OnKeyListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release opens the find-password screen; every key, BACK and D-pad
                // moves included, is consumed by returning true.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Intent intent = new Intent(AccountLoginActivity.this, SecondActivity.class).putExtra("num", 5);

                        // The activity is finished and the keyboard singleton is cleared before
                        // the find-password screen starts. mSkipFlag then stops onDestroy from
                        // clearing the keyboard again.
                        AccountLoginActivity.this.finish();
                        YYKeyboardTool.purge();
                        startActivity(intent);

                        mSkipFlag = true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Key listener for a text link: Enter or D-pad center on release opens the find-password
     * screen in the same way as the listener in onInit. On mFindPasswordTV, D-pad up makes it
     * unfocusable again; D-pad down on any view makes mFindPasswordTV focusable and focused. All
     * other keys return false so default handling goes on.
     */
    private void textViewChangeFocus(final TextView view) {
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Intent intent = new Intent(AccountLoginActivity.this, SecondActivity.class).putExtra("num", 5);
                    AccountLoginActivity.this.finish();
                    YYKeyboardTool.purge();
                    startActivity(intent);
                    mSkipFlag = true;
                } else if (view == mFindPasswordTV && keyCode == KeyEvent.KEYCODE_DPAD_UP
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mFindPasswordTV.setFocusable(false);
                    mFindPasswordTV
                            .setFocusableInTouchMode(false);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mFindPasswordTV.setFocusable(true);
                    mFindPasswordTV
                            .setFocusableInTouchMode(true);
                    mFindPasswordTV.requestFocus();
                } else { return false; }
                return true;
            }
        });
    }

    /**
     * Redraws YYKeyboardTool's current keypad view with the focused or unfocused drawable for its
     * tag, choosing by whether view has focus. Example: tag 9 focused gives seven_1, unfocused
     * gives seven_2. Tag 4 and any tag outside the switch leave res at -1, and that value is still
     * passed to ImgTool.getBitmap.
     */
    private void showBetterFace(View view) {
        // The Integer cast requires every keypad view to carry an Integer tag; a view without a
        // tag makes the unboxing throw NullPointerException.
        int num = (Integer) YYKeyboardTool.getInstance().getNowView().getTag();
        int res = -1;
        if (view.hasFocus()) {
            switch (num) {
                case 1:
                    res = R.drawable.one_1;
                    break;
                case 2:
                    res = R.drawable.two_1;
                    break;
                case 3:
                    res = R.drawable.three_1;
                    break;
                case 5:
                    res = R.drawable.four_1;
                    break;
                case 6:
                    res = R.drawable.five_1;
                    break;
                case 7:
                    res = R.drawable.six_1;
                    break;
                case 8:
                    res = R.drawable.zero_1;
                    break;
                case 9:
                    res = R.drawable.seven_1;
                    break;
                case 10:
                    res = R.drawable.eight_1;
                    break;
                case 11:
                    res = R.drawable.nine_1;
                    break;
                case 12:
                    res = R.drawable.next_line_1;
                    break;
                case 13:
                    res = R.drawable.code5;
                    mRigesterTV.setTextColor(Color.WHITE);
                    break;
                case 14:
                    res = R.drawable.logining0;
                    break;
            }
        }else {
            switch (num) {
                case 1:
                    res = R.drawable.one_2;
                    break;
                case 2:
                    res = R.drawable.two_2;
                    break;
                case 3:
                    res = R.drawable.three_2;
                    break;
                case 5:
                    res = R.drawable.four_2;
                    break;
                case 6:
                    res = R.drawable.five_2;
                    break;
                case 7:
                    res = R.drawable.six_2;
                    break;
                case 8:
                    res = R.drawable.zero_2;
                    break;
                case 9:
                    res = R.drawable.seven_2;
                    break;
                case 10:
                    res = R.drawable.eight_2;
                    break;
                case 11:
                    res = R.drawable.nine_2;
                    break;
                case 12:
                    res = R.drawable.next_line_2;
                    break;
                case 13:
                    res = R.drawable.code7;
                    mRigesterTV.setTextColor(Color.WHITE);
                    break;
                case 14:
                    res = R.drawable.logining1;
                    break;
            }
        }

        ImgTool.adaptLowAPI(
                YYKeyboardTool.getInstance().getNowView(),
                new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                        res)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mAlive ends the countdown loop within about a second and makes
        // getActivityRunnable report false to requests still under way.
        mAlive = false;
        // Drops a queued retry login so it cannot run after destruction.
        handler.removeMessages(1000);
        if (!mSkipFlag) {
            YYKeyboardTool.purge();
        }
    }

    /**
     * edit_1 and edit_2 are the same pair onInit gives the account and code fields at start, so
     * focus changes which field looks active.
     */
    @Override
    public void onButtonFocus(View v) {
        super.onButtonFocus(v);
        if (v == mAcountEdit || v == mPasswordEdit) {
            ImgTool.adaptLowAPI(
                    v,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.edit_1)));
        }
    }

    @Override
    public void onButtonUnFocus(View v) {
        super.onButtonUnFocus(v);
        if (v == mAcountEdit || v == mPasswordEdit) {
            ImgTool.adaptLowAPI(
                    v,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.edit_2)));

        }
    }

    /**
     * Routes hardware key events on a field to YYKeyboardTool, so D-pad moves drive the on-screen
     * keypad rather than the text field.
     */
    public void controllEditText(final MyEditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    YYKeyboardTool.getInstance().okKeyDown(keyCode);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (!down2up){
                    YYKeyboardTool.getInstance().okKeyUp(keyCode);
                    }
                    down2up = false;
                }
                // The cursor is hidden while D-pad left is held and shown again on its release.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                    editText.setCursorVisible(false);
                } else if ((event.getAction() == KeyEvent.ACTION_UP)
                        && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                    editText.setCursorVisible(true);
                }

                // After any D-pad move, the cursor goes to the end of the focused field and that
                // field becomes YYKeyboardTool's binding view, which keeps keypad input attached
                // to the field that has focus.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (mAcountEdit.hasFocus()) {
                        mAcountEdit.setSelection(mAcountEdit.getText().length());
                        YYKeyboardTool.getInstance().setmBindingView(
                                mAcountEdit);

                    } else if (mPasswordEdit.hasFocus()) {
                        mPasswordEdit.setSelection(mPasswordEdit.getText()
                                .length());
                        YYKeyboardTool.getInstance().setmBindingView(
                                mPasswordEdit);

                    }
                }
                // Every key except BACK is consumed, so the EditText never edits itself from the
                // remote; BACK is passed on so the activity can still handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    @Override
    public boolean getActivityRunnable() {
        return mAlive;
    }

    /**
     * The activity's own GSRequestInterface methods do nothing; each request in this class passes
     * its own anonymous implementation to GSRequestTool.startRequest.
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
     * Draws the pressed (_3) image for the key with the given tag.
     */
    @Override
    public void onYYKeyDown(View view) {
        int tag = (Integer) view.getTag();
        // Indexed by tag - 1 for tags 1 to 11; entry 3 is the delete key (tag 4), so tag 5 maps to
        // four_3 and tag 8 to zero_3.
        int[] mBitmapThree = new int[] { R.drawable.one_3, R.drawable.two_3,
                R.drawable.three_3, R.drawable.arrow_back_3,
                R.drawable.four_3, R.drawable.five_3, R.drawable.six_3,
                R.drawable.zero_3, R.drawable.seven_3, R.drawable.eight_3,
                R.drawable.nine_3 };

        if (tag > 0 && tag < 12) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            mBitmapThree[tag - 1])));
        }
        // Tag 12's image depends on the focused field: next_line while the account field has
        // focus, shangyihang while the code field has it; with neither focused the image is left
        // unchanged.
        if (tag == 12) {
            if (mAcountEdit.hasFocus()){
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(),ImgTool.getBitmap(this,
                                R.drawable.next_line_3)));
            }else if (mPasswordEdit.hasFocus()){
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(),ImgTool.getBitmap(this,
                                R.drawable.shangyihang_2)));
            }
        }

        if (tag == 13) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.code8)));
        }
        if (tag == 14) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.logining2)));
        }
    }

    /**
     * Draws the selected (_2) image when the keypad highlight moves onto a key; tag 13 also turns
     * the get-code key's text white.
     */
    @Override
    public void onViewSelect(View view) {
        int tag = (Integer) view.getTag();
        if (tag > 0 && tag < 12) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            mBitmapTwo[tag - 1])));
        }
        if (tag == 12) {
            if (mAcountEdit.hasFocus()){
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(),ImgTool.getBitmap(this,
                                R.drawable.next_line_2)));
            }else if (mPasswordEdit.hasFocus()){
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(),ImgTool.getBitmap(this,
                                R.drawable.shangyihang_1)));
            }

        }

        if (tag == 13) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.code7)));
            mRigesterTV.setTextColor(Color.WHITE);
        }
        if (tag == 14) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.logining1)));
        }
    }

    /**
     * Restores the resting (_1) image when the highlight leaves a key; tag 13 turns the get-code
     * key's text black again, undoing onViewSelect.
     */
    @Override
    public void onViewUnSelect(View view) {
        int[] mBitmapOne = new int[] { R.drawable.one_1, R.drawable.two_1,
                R.drawable.three_1, R.drawable.arrow_back_1,
                R.drawable.four_1, R.drawable.five_1, R.drawable.six_1,
                R.drawable.zero_1, R.drawable.seven_1, R.drawable.eight_1,
                R.drawable.nine_1 }; // 未选中时不高亮显示
        int tag = (Integer) view.getTag();
        if (tag > 0 && tag < 12) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            mBitmapOne[tag - 1])));
        }

        if (tag == 12) {
            if (mAcountEdit.hasFocus()){
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(),ImgTool.getBitmap(this,
                                R.drawable.next_line_1)));
            }else if (mPasswordEdit.hasFocus()){
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(),ImgTool.getBitmap(this,
                                R.drawable.shangyihang_0)));
            }
        }

        if (tag == 13) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.code5)));
            mRigesterTV.setTextColor(Color.BLACK);
        }

        if (tag == 14) {
            ImgTool.adaptLowAPI(
                    view,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.logining0)));
        }

    }

    /**
     * Selected-state images indexed by tag - 1, shared by onViewSelect and onYYKeyUp; the order
     * matches mBitmapThree and the resting array in onViewUnSelect.
     */
    int[] mBitmapTwo = new int[] { R.drawable.one_2, R.drawable.two_2,
            R.drawable.three_2, R.drawable.arrow_back_2, R.drawable.four_2,
            R.drawable.five_2, R.drawable.six_2, R.drawable.zero_2,
            R.drawable.seven_2, R.drawable.eight_2, R.drawable.nine_2 };

    /**
     * Acts on a keypad key release: digit and delete keys edit the focused field, tag 12 swaps
     * fields, 13 requests a code and 14 logs in. Afterwards the default keypad key is moved toward
     * the next step of the flow.
     */
    @Override
    public void onYYKeyUp(View view) {
        int tag = (Integer) view.getTag();
        // -1 means delete; addEditTextString removes the last character for any negative value.
        int appendValue = -1;
        if (tag > 0 && tag <= 14) {
            // Tags map to digits by their keypad position: tag 6 gives 6 - 1 = 5, tag 10 gives 10
            // - 2 = 8, and tag 8 gives 0.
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
                    appendValue = tag - 1;
                    break;
                case 8:
                    appendValue = 0;
                    break;
                case 9:
                case 10:
                case 11:
                    appendValue = tag - 2;
                    break;
                case 12:
                    // Switching fields flips which one is focusable, because keypad digits go to
                    // the focused field and only a focusable field can take focus; the switch
                    // key's image then shows the way back.
                    if (mAcountEdit.hasFocus()) {
                        mPasswordEdit.setFocusable(true);
                        mPasswordEdit.setFocusableInTouchMode(true);
                        mPasswordEdit.requestFocus();
                        mAcountEdit.setFocusable(false);
                        mAcountEdit.setFocusableInTouchMode(false);
                        ImgTool.adaptLowAPI(
                                view,
                                new BitmapDrawable(getResources(),
                                        ImgTool.getBitmap(this,
                                                R.drawable.shangyihang_0)));
                        // In both directions mFirst becomes the default keypad key and is drawn
                        // selected with one_2.
                        YYKeyboardTool.getInstance().setmDefView(mFirst);
                        ImgTool.adaptLowAPI(
                                mFirst,
                                new BitmapDrawable(getResources(),
                                        ImgTool.getBitmap(this,
                                                R.drawable.one_2)));
                    } else if (mPasswordEdit.hasFocus()) {
                        mAcountEdit.setFocusable(true);
                        mAcountEdit.setFocusableInTouchMode(true);
                        mAcountEdit.requestFocus();
                        mPasswordEdit.setFocusable(false);
                        mPasswordEdit.setFocusableInTouchMode(false);
                        ImgTool.adaptLowAPI(
                                view,
                                new BitmapDrawable(getResources(),
                                        ImgTool.getBitmap(this,
                                                R.drawable.next_line_1)));
                        YYKeyboardTool.getInstance().setmDefView(mFirst);
                        ImgTool.adaptLowAPI(
                                mFirst,
                                new BitmapDrawable(getResources(),
                                        ImgTool.getBitmap(this,
                                                R.drawable.one_2)));
                    }
                    break;
                case 13:
                    getCodeMore();
                    break;
                case 14:
                    // Exactly 11 number digits and at least one code digit are required; otherwise
                    // only a toast is shown and no request starts.
                    if (mAcountEdit.getText().toString().length() == 11
                            && mPasswordEdit.getText().toString().length() > 0) {
                        accountLogin();
                    } else {
                        Toast.makeText(this, "请输入正确的登陆信息",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
            // Only tags 1 to 11 reach this block, so mBitmapTwo[tag - 1] stays within its 11
            // entries.
            if (tag < 12) {
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(), ImgTool.getBitmap(
                                this, mBitmapTwo[tag - 1])));
                addEditTextString(appendValue);
                // 手机号输入满11位后启用获取验证码按钮
                if (mAcountEdit.getText().toString().length() >= 11
                        && mAcountEdit.hasFocus()) {

                    // With 11 digits in the focused account field, the old highlighted key is
                    // reset and the get-code key becomes the enabled default, so the next Enter
                    // requests a code.
                    View pastView = YYKeyboardTool.getInstance().getNowView();

                    changeNowViewImg(pastView);

                    YYKeyboardTool.getInstance().setmDefView(mRigesterTV);
                    ImgTool.adaptLowAPI(
                            mRigesterTV,
                            new BitmapDrawable(getResources(), ImgTool
                                    .getBitmap(this, R.drawable.code7)));
                    YYKeyboardTool.getInstance().setEnable(mRigesterTV,
                            true);

                    YYKeyboardTool.getInstance().setmBindingView(mAcountEdit);

                    mRigesterTV.setTextColor(Color.WHITE);

                } else if (mAcountEdit.getText().toString().length() > 0
                        && mPasswordEdit.getText().toString().length() > 0) {
                    // With both fields filled, login is enabled; once the code has at least 4
                    // digits it also becomes the default key. Example: typing the fourth code
                    // digit while the code field has focus moves the highlight to login.
                    YYKeyboardTool.getInstance().setEnable(mLoginSure,
                            true);

                    if (mAcountEdit.getText().toString().length() > 0
                            && mPasswordEdit.getText().toString().length() >= 4) {

                        View pastView = YYKeyboardTool.getInstance()
                                .getNowView();

                        changeNowViewImg(pastView);

                        YYKeyboardTool.getInstance().setmDefView(mLoginSure);
                        ImgTool.adaptLowAPI(
                                mLoginSure,
                                new BitmapDrawable(getResources(), ImgTool
                                        .getBitmap(this, R.drawable.logining1)));

                        YYKeyboardTool.getInstance().setmBindingView(
                                mPasswordEdit);

                        mLoginSure.setTextColor(Color.WHITE);

                    }

                }

            }

            // Keys 13 and 14 go back to their selected image after release, matching onViewSelect.
            if (tag == 13) {
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(), ImgTool.getBitmap(
                                this, R.drawable.code7)));
            }
            if (tag == 14) {
                ImgTool.adaptLowAPI(
                        view,
                        new BitmapDrawable(getResources(), ImgTool.getBitmap(
                                this, R.drawable.logining1)));
            }
        }
    }

    /**
     * Starts the code countdown on mRigesterTV: values 60 down to 1 show the seconds left and keep
     * the key disabled; 0 restores the label, re-enables the key and calls setCode(false) and
     * setDown(), the counterparts of the setCode(true) and setUp() calls made when the code was
     * sent.
     */
    public void getYZM(final TextView view) {
        // This Handler binds to the Looper of the thread calling getYZM, so the countdown thread's
        // messages are handled there and not on the worker thread.
        showWaitMinutes(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what > 0 && msg.what <= 60) {
                    mRigesterTV.setVisibility(View.VISIBLE);
                    mRigesterTV.setText(msg.what + "");
                    YYKeyboardTool.getInstance().setEnable(mRigesterTV,
                            false);
                } else if (msg.what == 0) {
                    mRigesterTV.setText("获取验证码");
                    YYKeyboardTool.getInstance().setCode(false);
                    is_choose = false;
                    YYKeyboardTool.getInstance().setEnable(mRigesterTV,
                            true);
                    YYKeyboardTool.getInstance().setDown();
                }
            }

        });
    }

    /**
     * This counts from 60 down to 0, one message per second, on a background thread, and stops
     * as soon as the activity is destroyed.
     */
    private void showWaitMinutes(final Handler handler) {
        // 61 messages are sent, carrying 60, 59 and so on down to 0, about one second apart; if
        // mAlive turns false the loop stops early and the 0 message that resets the key is never
        // sent.
        new Thread() {
            @Override
            public void run() {
                if (mAlive) {
                    for (int i = 60; i >= 0 && mAlive; i--) {
                        Message message = new Message();
                        message.what = i;
                        handler.sendMessage(message);
                        // An interrupt only cuts short that one wait; the loop goes on.
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the server to send a login code to the number in the account field; onRequestFinish
     * acts only on a Boolean result, so any other result type is ignored.
     */
    private void getCodeMore() {
        GSRequestTool.startRequest(this, new GSRequestInterface() {

            @Override
            public String onRequestStart() {

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("phonenumber", mAcountEdit.getText().toString());

                return NetWorkUrlTool.initUrl(AccountLoginActivity.this,
                        "v110/account/sendLoginCode?", paramMap);
            }

            @Override
            public void onRequestFinish(Object obj) {

                if (obj instanceof Boolean) {
                    boolean success = (Boolean) obj;
                    // On true, the countdown starts and the field-switch key shows its
                    // previous-line image, because the code field is about to take focus.
                    if (success) {
                        getYZM(mRigesterTV);
                        mRigesterTV.setTextColor(Color.WHITE);
                        YYKeyboardTool.getInstance().setCode(true);
                        YYKeyboardTool.getInstance().setUp();
                        ImgTool.adaptLowAPI(
                                mNextLine,
                                new BitmapDrawable(getResources(), ImgTool
                                        .getBitmap(
                                                AccountLoginActivity.this,
                                                R.drawable.shangyihang_0)));

                        // 获到验证码之后就把焦点给mPasswordedit
                        mAcountEdit.setFocusable(false);
                        mAcountEdit.setFocusableInTouchMode(false);
                        mPasswordEdit.setFocusable(true);
                        mPasswordEdit.setFocusableInTouchMode(true);

                        mPasswordEdit.requestFocus();
                        YYKeyboardTool.getInstance().setmBindingView(
                                mPasswordEdit);

                    } else {
                        // On false, focus stays on the number field so it can be corrected.
                        Toast.makeText(AccountLoginActivity.this,
                                "获取验证码失败,请检查手机号是否有误", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestFailed(String msg) {
                Toast.makeText(AccountLoginActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean getActivityRunnable() {
                return mAlive;
            }
        });
    }

    /**
     * Binds the phone number with the code field's text, sent as both password and code; on a JSON
     * reply it stores the account in preferences and reports it to IxnoNexCommon.
     */
    private void submitCode() {
        GSRequestTool.startRequest(this, new GSRequestInterface() {

            @Override
            public String onRequestStart() {

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("phonenumber", mAcountEdit.getText().toString());
                paramMap.put("password", mPasswordEdit.getText().toString());
                paramMap.put("code", mPasswordEdit.getText().toString());

                return NetWorkUrlTool.initUrl(AccountLoginActivity.this,
                        "v110/user/BindPhonenumber?", paramMap);
            }

            @Override
            public void onRequestFinish(Object obj) {

                // getInt throws JSONException if a field is missing or not a number; the catch
                // then leaves preferences untouched and no login is reported.
                if (obj instanceof JSONObject) {
                    try {
                        String user_id = String
                                .valueOf(((JSONObject) obj).getInt("user_id"));
                        String gold = String.valueOf((((JSONObject) obj)
                                .getInt("gold")));
                        String type = String.valueOf((((JSONObject) obj)
                                .getInt("type")));


                        GSPreferenceTool.putString(AccountLoginActivity.this, "account", mAcountEdit.getText().toString());
                        GSPreferenceTool.putString(AccountLoginActivity.this, "password", mPasswordEdit.getText().toString());
                        GSPreferenceTool.putString(AccountLoginActivity.this, "accounttype", "account");


                        if (IxnoNexCommon.getInstance().ismBindFlag() == true){

                            IxnoNexCommon.getInstance().setmBindFlag(false);   //登陆成功之后将绑定标志位置为false
                        }else{
                            IxnoNexCommon.getInstance().deleteActivity(ChooseLoginTypeActivity.class.getName()); //关闭前面的登陆方式窗口
                        }

                        IxnonexAccount ixnonexAccount = new IxnonexAccount(
                                user_id,
                                gold,
                                mAcountEdit.getText().toString(),
                                 type

                        );

                        IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onRequestFailed(String msg) {
                Toast.makeText(AccountLoginActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean getActivityRunnable() {
                return mAlive;
            }
        });
    }

    /**
     * Requests a bind code for the number and shows the result's text in a toast.
     */
    private void getCode() {
        GSRequestTool.startRequest(this, new GSRequestInterface() {

            @Override
            public String onRequestStart() {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("phonenumber", mAcountEdit.getText().toString());
                return NetWorkUrlTool.initUrl(AccountLoginActivity.this,
                        "v110/user/sendBindCode?", paramMap);
            }

            @Override
            public void onRequestFinish(Object obj) {
                Toast.makeText(AccountLoginActivity.this,
                        "成功获取验证码" + obj.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailed(String msg) {
                Toast.makeText(AccountLoginActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean getActivityRunnable() {
                return mAlive;
            }
        });

    }

    /**
     * Resets a keypad view to its resting image, indexed by tag - 1. The array covers only tags 1
     * to 13, with tag 12 giving next_line_1 and tag 13 giving logining0, so the view's tag must
     * lie in that range.
     */
    private void changeNowViewImg(View pastview) {
        int[] mBitmapOne = new int[] { R.drawable.one_1, R.drawable.two_1,
                R.drawable.three_1, R.drawable.arrow_back_1, R.drawable.four_1,
                R.drawable.five_1, R.drawable.six_1, R.drawable.zero_1,
                R.drawable.seven_1, R.drawable.eight_1, R.drawable.nine_1,
                R.drawable.next_line_1, R.drawable.logining0 };
        int num = (Integer) pastview.getTag() - 1;
        int resId = mBitmapOne[num];
        ImgTool.adaptLowAPI(
                pastview,
                new BitmapDrawable(getResources(), ImgTool.getBitmap(this, resId)));
    }

    /**
     * 给editext增加字符串
     *
     * @param append
     *            要增加的字符
     */
    public void addEditTextString(int append) {
        // The code field is checked first; with neither field focused, the key press does nothing.
        MyEditText editText = null;
        if (mPasswordEdit.hasFocus()) {
            editText = mPasswordEdit;
        } else if (mAcountEdit.hasFocus()) {
            editText = mAcountEdit;
        }
        if (editText == null) {
            return;
        }
        String str = editText.getText().toString();
        // A negative value deletes the last character, and deleting from an empty field leaves it
        // empty; a digit 0 to 9 is appended as its decimal text.
        if (append < 0) {
            if (str.length() > 0) {
                str = str.substring(0, str.length() - 1);
            }
        } else {
            str = editText.getText().toString() + append;
        }
        // Over-long results are dropped without touching the field, so a 12th number digit or a
        // 7th code digit is ignored. Example: 1234567890 plus 5 gives 11 characters and is kept;
        // one more digit would give 12 and return here.
        if (editText == mAcountEdit) {
            if (str.length() > 11) {
                return;
            }
        }
        if (editText == mPasswordEdit) {
            if (str.length() > 6) {
                return;

            }
        }

        editText.setText(str);
        editText.setSelection(str.length());
        // Login is enabled and drawn active only while both fields are non-empty; a delete that
        // empties either field disables it again.
        if (mPasswordEdit.getText().length() > 0
                && mAcountEdit.getText().length() > 0) {
            ImgTool.adaptLowAPI(
                    mLoginSure,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.logining0)));

            YYKeyboardTool.getInstance().setEnable(mLoginSure, true);

        } else {
            ImgTool.adaptLowAPI(
                    mLoginSure,
                    new BitmapDrawable(getResources(), ImgTool.getBitmap(this,
                            R.drawable.logining0_1)));

            YYKeyboardTool.getInstance().setEnable(mLoginSure, false);

        }


    }

    /**
     * Called by the login key and by the handler's retry message, so each retry reads the number
     * again here and the code field again at request start.
     */
    public void accountLogin() {
        // The number that signs in, read once: the field may change while the login is under way.
        final String phone = mAcountEdit.getText().toString();
        GSRequestTool.startRequest(this, new GSRequestInterface() {

            @Override
            public String onRequestStart() {

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("phonenumber", phone);
                paramMap.put("code", mPasswordEdit.getText().toString());

                return NetWorkUrlTool.initUrl(AccountLoginActivity.this,
                        "v110/account/login?", paramMap);
            }

            @Override
            public void onRequestFinish(Object obj) {

                // Only a JSONObject result counts as success; user_id, gold and type are read as
                // ints and kept as strings, and a missing or non-numeric field throws
                // JSONException, so nothing is stored and no login is reported.
                if(obj instanceof JSONObject){
                    try {
                        String user_id = String.valueOf(((JSONObject) obj)
                                .getInt("user_id"));
                        String gold = String.valueOf((((JSONObject) obj)
                                .getInt("gold")));
                        String type = String.valueOf((((JSONObject) obj)
                                .getInt("type")));

                        GSPreferenceTool.putString(AccountLoginActivity.this, "account", phone);
                        // substring(0,8) takes the first 8 digits of the phone number that signed in.
                        GSPreferenceTool.putString(AccountLoginActivity.this, "password", phone.substring(0,8));

                        IxnonexAccount ixnonexAccount = new IxnonexAccount(
                                user_id,
                                gold,
                                phone,
                                type
                        );
                        // The account type string account is stored both in preferences and in
                        // IxnoNexCommon.
                        GSPreferenceTool.putString(AccountLoginActivity.this, "accounttype", "account");
                        IxnoNexCommon.getInstance().setmPhoneNum(phone);
                        IxnoNexCommon.getInstance().setAccountType("account");

                        IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount);

                        // On success both this activity and the login-type chooser are closed
                        // through IxnoNexCommon, after youleLoginSuccess has been told about the
                        // account.
                        IxnoNexCommon.getInstance().deleteActivity(ChooseLoginTypeActivity.class.getName()); //关闭前面的登陆方式窗口
                        IxnoNexCommon.getInstance().deleteActivity(AccountLoginActivity.class.getName());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            // Retry trace from account_number 0: the first failure sends 1004, shows a toast and
            // schedules a retry; the second sends 1005; the third sends 1006, shows a dialog and
            // still schedules a retry, leaving the counter at 3; the next failure schedules
            // nothing, resets the counter to 0 and sends an empty error code.
            @Override
            public void onRequestFailed(String msg) {

                String eString = "";


                if (account_number<3)
                {
                    handler.sendEmptyMessageDelayed(1000, 1000);

                    if (account_number == 0)
                    {
                        eString = "1004";

                        // An empty session string selects the SDK-initialisation message in place
                        // of the server's msg.
                        if (IxnoNexCommon.getInstance().getSession().equals(""))
                        {

                            Toast.makeText(AccountLoginActivity.this, "SDK初始化存在问题尝试重新登录", Toast.LENGTH_SHORT).show();

                        }else
                        {

                            Toast.makeText(AccountLoginActivity.this, msg, Toast.LENGTH_SHORT).show();

                        }
                    }else if(account_number == 1)
                    {

                        eString = "1005";

                    }else
                    {

                        eString = "1006";
                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountLoginActivity.this);

                        builder.setTitle("提示");
                        builder.setMessage("重新登录失败");
                        builder.setPositiveButton("确定",null);
                        builder.show();
                    }


                    account_number++;
                }else
                {

                    account_number = 0;
                }



                // sendError runs on every failure, including the one that ends the retries with an
                // empty code.
                GSErrorTool.sendError(eString, AccountLoginActivity.this);

            }

            @Override
            public boolean getActivityRunnable() {
                return mAlive;
            }
        });
    }

}
