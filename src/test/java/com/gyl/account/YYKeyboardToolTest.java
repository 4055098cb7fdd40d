/*
 * Tests the keypad selection tool on the inflated keypad layout. keypad() resets the singleton,
 * attaches the layout with a callback that records each event as text, and collects the keys row
 * by row. The tests then feed key codes the way the edit field would and compare the recorded
 * events and the selected key's tag.
 */
package com.gyl.account;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.youjoyacountsystem.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppTest;
import org.junit.Before;
import org.junit.Test;

/**
 * The keypad of the account screens (layout phone_call_button: rows 1 2 3 删除 / 4 5 6 0 /
 * 7 8 9 换行 / 获取验证码 登录, tagged 1..14), fed the keys its edit field forwards.
 */
public class YYKeyboardToolTest extends AppTest {
	private final List<String> heard = new ArrayList<String>();
	private final List<View> keys = new ArrayList<View>();
	private YYKeyboardTool tool;

	@Before
	public void keypad() {
		// Drops the previous test's instance, so getInstance() below returns a tool with no
		// selection or disabled keys carried over.
		YYKeyboardTool.purge();
		View pad = LayoutInflater.from(game).inflate(R.layout.phone_call_button, null);
		tool = YYKeyboardTool.getInstance();
		tool.setCallback(pad, new YYKeyCallback() {
			public void onYYKeyDown(View v) { heard.add("down " + v.getTag()); }
			public void onYYKeyUp(View v) { heard.add("up " + v.getTag()); }
			public void onViewSelect(View v) { heard.add("select " + v.getTag()); }
			public void onViewUnSelect(View v) { heard.add("unselect " + v.getTag()); }
		});
		// Keys are read in view order across four rows, which gives tags 1..14 in sequence because
		// the layout lists them that way; key(tag) depends on this.
		for (int r = 0; r < 4; r++) {
			ViewGroup row = (ViewGroup) ((ViewGroup) pad).getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				keys.add(row.getChildAt(c));
			}
		}
	}

	@Test
	public void selectionMovesOverEnabledKeys() {
		// Attaching the callback selects key 1 at once, before any key is sent.
		assertEquals(Arrays.asList("select 1"), heard);
		send(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
		assertEquals(Arrays.asList("select 1", "unselect 1", "select 2", "unselect 2", "select 6"), heard);
		// Key 7 is the "0" key, so right from 6 skips it and lands on 8.
		tool.setEnable(key(7), false);
		send(KEYCODE_DPAD_RIGHT);
		assertEquals(8, selected());
		// Right from 8, the last key of its row, stays on 8; down then reaches 12 in the same
		// column.
		send(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
		assertEquals("at the row's end, then down", 12, selected());
		tool.setEnable(key(13), false);
		tool.setEnable(key(14), false);
		send(KEYCODE_DPAD_DOWN);
		assertEquals("a row without an enabled key is skipped", 12, selected());
		// Only 14 is enabled in the last row, so down reaches it, and left stays there because 13
		// is still disabled.
		tool.setEnable(key(14), true);
		send(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
		assertEquals(14, selected());
		heard.clear();
		// setmDefView moves the selection to key 1 without events. The expected list below then
		// holds exactly one step down to 5 and one step back to 1 for setDown, setUp and the up
		// arrow together.
		tool.setmDefView(key(1));
		tool.setDown();
		assertEquals(5, selected());
		tool.setUp();
		send(KEYCODE_DPAD_UP);
		assertEquals(1, selected());
		assertEquals("setmDefView selects silently",
				Arrays.asList("unselect 1", "select 5", "unselect 5", "select 1"), heard);
	}

	@Test
	public void pressGivesDownAndUpOnTheSelectedKey() {
		heard.clear();
		// Both CENTER and ENTER press the selected key 1; up from the top row neither moves nor
		// reports.
		send(KEYCODE_DPAD_CENTER, KEYCODE_ENTER, KEYCODE_DPAD_UP);
		// A disabled key gives no events when pressed, and keys sent while paused are ignored, so
		// after resume OK still acts on 13.
		tool.setmDefView(key(13));
		tool.setEnable(key(13), false);
		send(KEYCODE_DPAD_CENTER);
		tool.setEnable(key(13), true);
		tool.pause();
		send(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		tool.resume();
		send(KEYCODE_DPAD_CENTER);
		assertEquals(Arrays.asList("down 1", "up 1", "down 1", "up 1", "down 13", "up 13"), heard);
		// purge replaces the singleton, and the new instance has no selected view until a callback
		// is set.
		YYKeyboardTool.purge();
		assertNotSame(tool, YYKeyboardTool.getInstance());
		assertNull(YYKeyboardTool.getInstance().getNowView());
	}

	/** Each key down then up, as the focused edit field forwards it. */
	private void send(int... keyCodes) {
		// Every code is sent as a down then an up, so each press reports both events on the
		// selected key.
		for (int keyCode : keyCodes) {
			tool.okKeyDown(keyCode);
			tool.okKeyUp(keyCode);
		}
	}

	private View key(int tag) {
		// Tag n sits at index n - 1 because the keys were collected in tag order.
		return keys.get(tag - 1);
	}

	private int selected() {
		return (Integer) tool.getNowView().getTag();
	}
}
