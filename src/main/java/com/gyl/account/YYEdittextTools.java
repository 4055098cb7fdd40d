package com.gyl.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnonex.activity.MyEditText;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Text sizes scaled by ImgTool.scale, the soft keyboard kept closed, and moving the input focus
 * between the keypad's edit fields.
 */
public class YYEdittextTools {

	/**
	 * Each view's text size (px) as the layout gave it, taken the first time the view is seen, so
	 * scaling again (on every focus change) never compounds.
	 */
	private static final Map<TextView, Float> sBaseSizes = new WeakHashMap<TextView, Float>();

	/** Sets the hint, drawn at the view's scaled text size. */
	public static void changeHint(EditText editText, Context context, String hint) {
		if (editText == null || hint == null) {
			return;
		}
		SpannableString text = new SpannableString(hint);
		// The span size is in pixels, so the hint matches the scaled text. For example, 24 px *
		// 1.5 gives 36.
		text.setSpan(new AbsoluteSizeSpan(Math.round(scaledSize(editText))), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(text);
	}

	/** Same as changeHint, for the keypad's edit fields. */
	public static void changeMyEditTextHintSize(MyEditText editText, Context context, String hint) {
		changeHint(editText, context, hint);
	}

	/** Hides the soft keyboard and stops the field from opening it on focus. */
	public static void closeSoftKeyBoard(EditText editText, Context context) {
		if (editText == null) {
			return;
		}
		// Without this, the next focus change would open the keyboard again.
		editText.setShowSoftInputOnFocus(false);
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	/** Text size = layout text size * ImgTool.scale. */
	public static void changeEditTextSize(EditText editText, Context context) {
		changeTextSize(editText, context);
	}

	public static void changeMyEditTextSize(MyEditText editText, Context context) {
		changeTextSize(editText, context);
	}

	public static void changeTextSize(TextView textView, Context context) {
		if (textView == null) {
			return;
		}
		// Set in pixels, not sp, so the user's font scale is not applied on top of ImgTool.scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize(textView));
	}

	/**
	 * Makes the field focusable and gives it the focus (its focus listener repaints it), with the
	 * cursor at the end.
	 */
	public static void myEditTextFocus(MyEditText editText) {
		if (editText == null) {
			return;
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		editText.setCursorVisible(true);
		editText.invalidate();
	}

	/**
	 * Makes the field unfocusable, so D-pad focus cannot land on it; if it had the focus it loses
	 * it (and its focus listener repaints it).
	 */
	public static void myEdittextUnfocus(MyEditText editText) {
		if (editText == null) {
			return;
		}
		editText.setFocusableInTouchMode(false);
		editText.setFocusable(false);
		// setFocusable(false) drops the focus only once the view has been laid out.
		if (editText.isFocused()) {
			editText.clearFocus();
		}
		editText.invalidate();
	}

	private static float scaledSize(TextView textView) {
		// Weak keys let a view from a closed screen be collected together with its entry.
		Float base = sBaseSizes.get(textView);
		if (base == null) {
			// The first call records the layout size. For example, with 20 px and scale 1.5 every
			// call gives 30, never 45.
			base = textView.getTextSize();
			sBaseSizes.put(textView, base);
		}
		// At least 1 px, so a tiny scale never produces size 0.
		return Math.max(1f, base * ImgTool.scale);
	}
}
