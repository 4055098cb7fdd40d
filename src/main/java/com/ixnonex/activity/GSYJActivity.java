/*
 * Base screen that scales images to the display, wires every focusable view to click and focus
 * handlers, and offers hooks for subclasses. onCreate sets the shared ImgTool.scale from the
 * screen width. onStart then walks the window tree once, restyles image, edit and text views, and
 * calls onInit. Clicks go to onButtonClick and then play a sound; focus changes switch edit fields
 * between the edit_1 and edit_2 looks before calling onButtonFocus or onButtonUnFocus. onClick and
 * onFocusChange are final, so subclasses customise behaviour through these hooks.
 */
package com.ixnonex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.youjoyacountsystem.R;
import com.gs.GSActivity;
import com.gyl.account.ImgTool;
import com.gyl.account.YYEdittextTools;
import com.ixnonex.model.config;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

public class GSYJActivity extends GSActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * 标记是否需要Init标记
	 */
	private boolean mNeedInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The scale is set before super.onCreate, so every later ImgTool call sees this display's
		// value. It is a static shared by all screens; for example, a 1920-pixel-wide screen over
		// a Scene_width of 1920 gives 1.
		ImgTool.scale = dm.widthPixels / config.Scene_width;

		super.onCreate(savedInstanceState);
	}

	protected void onStart() {
		super.onStart();
		// This runs once per instance, so onInit always runs after the views exist and their
		// listeners are set; ChatLoginActivity starts its request from there.
		if (mNeedInit) {
			Window win = getWindow();
			View decorView = win.getDecorView();
			initView(decorView);
			onInit();
			mNeedInit = false;
		}
	}

	public void onInit() {
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * 重写OnClickListener()实现的点击方法
	 */
	@Override
	public final void onClick(View v) {
		// The subclass hook runs before the sound plays.
		onButtonClick(v);
		IxnoNexCommon.getInstance().playButtonMusic();
	}

	@Override
	public void setContentView(int Id) {
		super.setContentView(Id);
	}

	public void onButtonClick(View v) {

	}

	/**
	 * 自定义初始化控件的函数，主要注册自定义屏幕长宽像素的控件
	 * 
	 * @param view
	 */
	public final void initView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); ++i) {
				View child = vg.getChildAt(i);
				initView(child);
			}
		}

		if (view.isFocusable()) {
			view.setOnClickListener(this);
			view.setOnFocusChangeListener(this);
		}

		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			Bitmap bm = ImgTool.getBitmap(iv);

			if (bm != null) {
				iv.setImageBitmap(bm);
			}
		}
		// EditText is a TextView, so the else-if keeps edit fields out of the TextView branch.
		// Only fields with a hint are restyled; a field without one keeps its default look.
		if (view instanceof EditText) {
			EditText edt = (EditText) view;
			if (edt.getHint() != null) {
				YYEdittextTools.changeHint(edt, this, edt.getHint().toString());
				edt.setHintTextColor(Constants.GSGreen);
				YYEdittextTools.closeSoftKeyBoard(edt, this);
				YYEdittextTools.changeEditTextSize(edt, this);
			}
		} else if (view instanceof TextView) {
			TextView v = (TextView) view;
			if (v.getBackground() != null) {
				Bitmap bm = ImgTool.getBitmap(v);
				if (bm != null) {
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					ImgTool.adaptLowAPI(v, bd);
				}
			}
		} else if (view instanceof Button) {
			Button v = (Button) view;
			if (v.getBackground() != null) {
				Bitmap bm = ImgTool.getBitmap(v);
				if (bm != null) {
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					ImgTool.adaptLowAPI(v, bd);
				}
			}
		}
	}

	/**
	 * 重写OnFocusChangeListener实现的焦点变换成DRAWABLE的方法
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {

			if (v instanceof EditText) {
				EditText et = (EditText) v;
				ImgTool.adaptLowAPI(et,
						new BitmapDrawable(getResources(), ImgTool.getBitmap(
								this, R.drawable.edit_1)));
				et.setTextColor(Color.BLACK);
				et.setHintTextColor(Color.GRAY);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard each time a plain EditText gains focus.
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}

			// A view that matches both type checks gets both sets of styling, and the second is
			// applied last.
			if (v instanceof MyEditText) {
				MyEditText et = (MyEditText) v;
				ImgTool.adaptLowAPI(et, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.edit_1)));
				et.setTextColor(Color.BLACK);
				et.setHintTextColor(Color.GRAY);
				YYEdittextTools.changeMyEditTextSize(et, this);

			}
			onButtonFocus(v);
		} else {
			if (v instanceof EditText) {
				EditText et = (EditText) v;

				ImgTool.adaptLowAPI(et,
						new BitmapDrawable(getResources(), ImgTool.getBitmap(
								this, R.drawable.edit_2)));
				et.setTextColor(Constants.GSGreen);
				et.setHintTextColor(Constants.GSGreen);
			}
			if (v instanceof MyEditText) {
				MyEditText et = (MyEditText) v;

				ImgTool.adaptLowAPI(et, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.edit_2)));
				et.setTextColor(Constants.GSGreen);
				// An unfocused MyEditText uses a lighter green for its hint than a plain EditText
				// does.
				et.setHintTextColor(Color.rgb(0x89, 0xe6, 0xb1));
				YYEdittextTools.changeMyEditTextSize(et, this);
			}
			onButtonUnFocus(v);
			// The sound plays only when a view loses focus, so a focus move between two views
			// plays it once.
			IxnoNexCommon.getInstance().playButtonMusic();
		}
	}

	/**
	 * onButtonFocus and onButtonUnFocus are empty by default; subclasses override them to react
	 * after the built-in edit-field styling.
	 */
	public void onButtonFocus(View v) {
	}

	public void onButtonUnFocus(View v) {
	}
}
