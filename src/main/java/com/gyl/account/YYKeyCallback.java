package com.gyl.account;

import android.view.View;

/**
 * What a screen hears from YYKeyboardTool. Each view passed is a key of the keypad; its tag is
 * its Integer position (1..n in layout order).
 */
public interface YYKeyCallback {

	/** OK/Enter went down on the selected key. */
	void onYYKeyDown(View view);

	/** OK/Enter came up on the selected key: the key is pressed. */
	void onYYKeyUp(View view);

	/** The key became the selected one: paint it selected. */
	void onViewSelect(View view);

	/** The key stopped being the selected one: paint it unselected. */
	void onViewUnSelect(View view);
}
