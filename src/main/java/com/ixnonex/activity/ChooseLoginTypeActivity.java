/*
 * Shows a menu of three login choices, gives every focusable view click and focus listeners, and
 * swaps button images as focus moves. On the first onStart, initView walks the whole window decor
 * tree: it turns image and text backgrounds into bitmaps through ImgTool and sets the normal
 * images of three known buttons. onFocusChange swaps those buttons between their focused and
 * normal images and plays a sound. onClick opens AccountLoginActivity for the first two buttons
 * and opens ChatLoginActivity for the third only when the shared session is non-empty.
 */
package com.ixnonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.youjoyacountsystem.R;
import com.gs.GSPreferenceTool;
import com.gyl.account.ImgTool;
import com.ixnonex.tvpay.IxnoNexCommon;

/**
 * 选择登录方式的界面
 */
public class ChooseLoginTypeActivity extends Activity implements
		View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * 标记是否需要Init标记
	 */
	private boolean mNeedInit = true;
	/**
	 * 活着标记
	 */
	private boolean mAlive;
	/**
	 * 账号类型
	 */
	private String mType;
	/**
	 * 当第一次调用界面时进行的操作
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlive = true;
		// The preference lookup falls back to the given default when no accounttype value is
		// stored.
		mType = GSPreferenceTool.getString(this, "accounttype", "游客");
		setContentView(R.layout.choose_login_type);
		/**
		 * 将类放入管理列表Android中调用方法
		 * **/
		IxnoNexCommon.getInstance().addActivity(this);
	}

	/**
	 * 首次启动时初始化界面上的控件
	 **/
	protected void onStart() {
		super.onStart();
		
		// onStart runs again every time the screen returns to the foreground; mNeedInit limits the
		// tree walk and image rebuilding to the first time.
		if (mNeedInit) {
			Window win = getWindow();
			View decorView = win.getDecorView();
			initView(decorView);
			mNeedInit = false;
		}
	}

	/**
	 * 自定义初始化控件的函数，主要注册自定义屏幕长宽像素时候晓得控件的背景图片像素
	 * 
	 * @param view
	 */
	public final void initView(View view) {
		// The walk is depth-first: all descendants are processed before the view itself.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); ++i) {
				View child = vg.getChildAt(i);
				initView(child);
			}
		}

		// Only focusable views get listeners, so onClick and onFocusChange see only the focusable
		// controls.
		if (view.isFocusable()) {
			view.setOnClickListener(this);
			view.setOnFocusChangeListener(this);
		}

		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			// Converts the view's background drawable into a bitmap and shows it as the image; the
			// background itself stays set.
			Bitmap bm = ImgTool.getBitmap(this, iv.getBackground());
			if (bm != null) {
				iv.setImageBitmap(bm);
			}
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getBackground() != null) {
				Bitmap bm = ImgTool.getBitmap(tv);
				if (bm != null) {
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					ImgTool.adaptLowAPI(tv, bd);
				}
			}

		}
		// A Button is a TextView, so a button with a background has already been handled above.
		// This block then replaces the background of the three known ids with their unfocused
		// images.
		if (view instanceof Button) {
			Button b = (Button) view;
			if(b.getId() == R.id.has_account_login){
				ImgTool.adaptLowAPI(b,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.r1)));
			}else if(b.getId()== R.id.phone_rigester_account){
				ImgTool.adaptLowAPI(b,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.phonebind0)));
			}else if(b.getId() == R.id.find_password){
				ImgTool.adaptLowAPI(b,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.weixin1)));
			}
		}
	}

	/**
	 * 重写OnFocusChangeListener实现的焦点变换成DRAWABLE的方法
	 * 
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each of the three ids has a focused and unfocused pair: r2 and r1, phonebind1 and
		// phonebind0, weixin2 and weixin1. Any other focusable view keeps its look but still
		// triggers the sound.
		if (hasFocus) {
			if(v.getId() == R.id.has_account_login){
				ImgTool.adaptLowAPI(v,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.r2)));
			}else if(v.getId()== R.id.phone_rigester_account){
				ImgTool.adaptLowAPI(v,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.phonebind1)));
			}else if(v.getId() == R.id.find_password){
				ImgTool.adaptLowAPI(v,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.weixin2)));
			}
		} else {
			// This branch handles the view losing focus. Because the view gaining focus also calls
			// this method, the sound below plays twice for each focus move.
			if(v.getId() == R.id.has_account_login){
				ImgTool.adaptLowAPI(v,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.r1)));
			}else if(v.getId()== R.id.phone_rigester_account){
				ImgTool.adaptLowAPI(v,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.phonebind0)));
			}else if(v.getId() == R.id.find_password){
				ImgTool.adaptLowAPI(v,
						 new BitmapDrawable(getResources(), ImgTool.getBitmap(
								 this, R.drawable.weixin1)));
			}
		}
		/**
		 * 焦点变化时播放按钮声音
		 */
		IxnoNexCommon.getInstance().playButtonMusic();
	}

	/**
	 * 重写OnClickListener，根据点击的按钮跳转到对应界面
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.has_account_login) {
			intent.setClass(this, AccountLoginActivity.class);
			this.startActivity(intent);
		} else if (v.getId() == R.id.phone_rigester_account) {
			// This id opens the same AccountLoginActivity as has_account_login.
			intent.setClass(this, AccountLoginActivity.class);
			this.startActivity(intent);
		} else if (v.getId() == R.id.find_password) {
			// getSession() must not return null here, since equals is called on it. An empty
			// session shows a toast instead of opening the screen.
			if (!IxnoNexCommon.getInstance().getSession().equals("")) {
				intent.setClass(this, ChatLoginActivity.class);
				intent.putExtra("session", ""
						+ IxnoNexCommon.getInstance().getSession());
				this.startActivity(intent);
			} else {
				Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * 点击按钮的声音
		 */
		IxnoNexCommon.getInstance().playButtonMusic();
	}

	/**
	 * 当页面销毁的时候调用
	 */
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
		mAlive = false;
	}

	/**
	 * 按返回键时调用
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}
}
