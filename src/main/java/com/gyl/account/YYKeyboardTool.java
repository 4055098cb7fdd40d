package com.gyl.account;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The on-screen keypad of a screen. The keys never take the real focus: the focused edit field
 * forwards its keys here (okKeyDown / okKeyUp), the arrows move a selection over the keys and
 * OK/Enter presses the selected key, and the screen paints and acts through its YYKeyCallback.
 *
 * Keys are the TextViews (Buttons included, EditTexts excluded) under the container, tagged with
 * Integer 1..n in layout order. Keys sharing a horizontal LinearLayout parent form a row; any
 * other key is a row of its own. Rows are stacked in layout order.
 */
public class YYKeyboardTool {

	private static YYKeyboardTool sInstance;

	private View mContainer;
	private YYKeyCallback mCallback;
	private final List<View> mKeys = new ArrayList<View>();
	private final List<List<View>> mRows = new ArrayList<List<View>>();
	private final Set<View> mDisabled = new HashSet<View>();
	/**
	 * The selected key. After setmDefView it may not be in any row; the next arrow then restarts
	 * at the first usable key.
	 */
	private View mNowView;
	private View mBindingView;
	private boolean mPaused;
	private boolean mCode;

	public static YYKeyboardTool getInstance() {
		if (sInstance == null) {
			sInstance = new YYKeyboardTool();
		}
		return sInstance;
	}

	/** Drops the keypad; the next getInstance() starts empty. */
	public static void purge() {
		sInstance = null;
	}

	/**
	 * Takes the keys of the container (a new screen: all earlier state is dropped), tags them
	 * 1..n, and selects the first key (onViewSelect). The other keys keep their layout look.
	 */
	public void setCallback(View container, YYKeyCallback callback) {
		mContainer = container;
		mCallback = callback;
		mKeys.clear();
		mRows.clear();
		mDisabled.clear();
		mNowView = null;
		mBindingView = null;
		mPaused = false;
		mCode = false;
		// State is reset before this check, so a null container leaves an empty keypad where no
		// move does anything.
		if (container == null) {
			return;
		}
		collectKeys(container);
		// LinkedHashMap keeps rows in the order their first key appears in the layout.
		Map<Object, List<View>> rows = new LinkedHashMap<Object, List<View>>();
		for (int i = 0; i < mKeys.size(); i++) {
			View key = mKeys.get(i);
			// The tag is the 1-based position in mKeys and replaces any tag the view had.
			key.setTag(Integer.valueOf(i + 1));
			// Keys never take focus, so the edit field keeps receiving the D-pad keys it forwards
			// here.
			key.setFocusable(false);
			key.setFocusableInTouchMode(false);
			Object rowId = rowOf(key);
			List<View> row = rows.get(rowId);
			if (row == null) {
				row = new ArrayList<View>();
				rows.put(rowId, row);
			}
			row.add(key);
		}
		mRows.addAll(rows.values());
		// With no keys nothing is selected, and every move and press does nothing.
		if (!mKeys.isEmpty()) {
			mNowView = mKeys.get(0);
			if (mCallback != null) {
				mCallback.onViewSelect(mNowView);
			}
		}
	}

	/** A disabled key is skipped by moves and never pressed (it may stay selected). */
	public void setEnable(View key, boolean enable) {
		if (key == null) {
			return;
		}
		if (enable) {
			mDisabled.remove(key);
		} else {
			mDisabled.add(key);
		}
	}

	/** Makes the key the selected one; no callback, the screen paints it itself. */
	public void setmDefView(View key) {
		if (key != null) {
			// The old key gets no onViewUnSelect. A key outside the rows makes the next arrow jump
			// to the first usable key.
			mNowView = key;
		}
	}

	/** The edit field the keypad is typing into. */
	public void setmBindingView(View view) {
		mBindingView = view;
	}

	public View getNowView() {
		return mNowView;
	}

	/** Records whether a verification-code countdown is running (true when the code was sent). */
	public void setCode(boolean code) {
		mCode = code;
	}

	/** Moves the selection one row up, as DPAD_UP (the code was sent: off the get-code key). */
	public void setUp() {
		moveVertical(-1);
	}

	/** Moves the selection one row down, as DPAD_DOWN (the countdown is over). */
	public void setDown() {
		moveVertical(1);
	}

	/** Forwarded keys are ignored until resume(). */
	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	/** Arrows move the selection; OK/Enter gives onYYKeyDown(selected key). */
	public void okKeyDown(int keyCode) {
		if (mPaused) {
			return;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveHorizontal(-1);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveHorizontal(1);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			moveVertical(-1);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveVertical(1);
			break;
		default:
			// A disabled or hidden selected key stays selected but is not pressed.
			if (isOk(keyCode) && mCallback != null && isUsable(mNowView)) {
				mCallback.onYYKeyDown(mNowView);
			}
			break;
		}
	}

	/** OK/Enter gives onYYKeyUp(selected key); other keys do nothing on the way up. */
	public void okKeyUp(int keyCode) {
		if (mPaused) {
			return;
		}
		if (isOk(keyCode) && mCallback != null && isUsable(mNowView)) {
			mCallback.onYYKeyUp(mNowView);
		}
	}

	private static boolean isOk(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
	}

	private void collectKeys(View view) {
		// Depth-first in child order, so keys are numbered in layout order. A ViewGroup is never a
		// key itself.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectKeys(group.getChildAt(i));
			}
		} else if (view instanceof TextView && !(view instanceof EditText)) {
			mKeys.add(view);
		}
	}

	private static Object rowOf(View key) {
		ViewParent parent = key.getParent();
		if (parent instanceof LinearLayout
				&& ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL) {
			// The parent object is the row's map key, so keys under the same horizontal layout
			// form one row.
			return parent;
		}
		return key;
	}

	/** Enabled, and shown as far as the container is concerned. */
	private boolean isUsable(View key) {
		if (key == null || mDisabled.contains(key)) {
			return false;
		}
		// Walks up to the container, and any invisible or gone ancestor hides the key. A key
		// outside the container is checked all the way to the root.
		View view = key;
		while (view != null) {
			if (view.getVisibility() != View.VISIBLE) {
				return false;
			}
			if (view == mContainer) {
				break;
			}
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		return true;
	}

	private int rowIndexOf(View key) {
		for (int r = 0; r < mRows.size(); r++) {
			if (mRows.get(r).contains(key)) {
				return r;
			}
		}
		return -1;
	}

	/** Within the row, to the nearest usable key in that direction; none: stays. */
	private void moveHorizontal(int step) {
		// No current row (nothing selected yet, or a key set by setmDefView): start over at the
		// first usable key.
		int r = rowIndexOf(mNowView);
		if (r < 0) {
			selectFirstUsable();
			return;
		}
		List<View> row = mRows.get(r);
		// Skips unusable keys and stops at the row's end without wrapping.
		for (int c = row.indexOf(mNowView) + step; c >= 0 && c < row.size(); c += step) {
			if (isUsable(row.get(c))) {
				select(row.get(c));
				return;
			}
		}
	}

	/**
	 * To the nearest row in that direction with a usable key, onto its usable key nearest the
	 * current one horizontally (by position once laid out, else by column); none: stays.
	 */
	private void moveVertical(int step) {
		int r = rowIndexOf(mNowView);
		if (r < 0) {
			selectFirstUsable();
			return;
		}
		// The column is used only when position cannot be.
		int column = mRows.get(r).indexOf(mNowView);
		float x = centerX(mNowView);
		for (int t = r + step; t >= 0 && t < mRows.size(); t += step) {
			List<View> row = mRows.get(t);
			// Position is used only if the current key and every usable key of the target row are
			// laid out; otherwise pixels would be compared with columns.
			boolean byPosition = !Float.isNaN(x);
			for (View key : row) {
				if (isUsable(key) && Float.isNaN(centerX(key))) {
					byPosition = false;
				}
			}
			View best = null;
			float bestDistance = Float.MAX_VALUE;
			for (int c = 0; c < row.size(); c++) {
				View key = row.get(c);
				if (!isUsable(key)) {
					continue;
				}
				// Example: with x 300 and keys centred at 100, 250 and 400, the key at 250 wins
				// with distance 50.
				float distance = byPosition ? Math.abs(centerX(key) - x) : Math.abs(c - column);
				// Ties go to the leftmost key.
				if (distance < bestDistance) {
					best = key;
					bestDistance = distance;
				}
			}
			// A row with no usable key is skipped, and the search goes on to the next row.
			if (best != null) {
				select(best);
				return;
			}
		}
	}

	private void selectFirstUsable() {
		for (View key : mKeys) {
			if (isUsable(key)) {
				select(key);
				return;
			}
		}
	}

	private void select(View key) {
		// Selecting the key already selected gives no callback.
		if (key == mNowView) {
			return;
		}
		View old = mNowView;
		mNowView = key;
		if (mCallback != null) {
			if (old != null) {
				// The old key is unselected first, so two keys are never painted selected after a
				// move.
				mCallback.onViewUnSelect(old);
			}
			mCallback.onViewSelect(key);
		}
	}

	/** Horizontal centre within the container, or NaN before layout. */
	private float centerX(View key) {
		// A width of 0 means the key is not laid out yet, or is gone.
		if (key == null || key.getWidth() <= 0) {
			return Float.NaN;
		}
		float x = key.getLeft() + key.getWidth() / 2f;
		ViewParent parent = key.getParent();
		while (parent instanceof View && parent != mContainer) {
			View view = (View) parent;
			// Adding each parent's left minus its scroll moves x into container coordinates.
			// Example: a key at left 10, width 40, in a row at left 100 gives 10 + 20 + 100 = 130.
			x += view.getLeft() - view.getScrollX();
			parent = view.getParent();
		}
		// NaN when the key is not under mContainer.
		return parent == mContainer ? x : Float.NaN;
	}
}
