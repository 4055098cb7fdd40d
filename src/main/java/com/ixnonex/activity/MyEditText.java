package com.ixnonex.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit field of the keypad screens. Its text comes from the on-screen keypad
 * (YYKeyboardTool), which the screens drive from this field's key listener.
 */
public class MyEditText extends EditText {

	/**
	 * Only the two-argument constructor exists, so this view is made by inflating XML.
	 */
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
