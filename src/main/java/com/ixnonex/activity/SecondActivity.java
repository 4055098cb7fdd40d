/*
 * Shows one of five layouts chosen by the integer extra num, with no listeners or other setup.
 */
package com.ixnonex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.youjoyacountsystem.R;

public class SecondActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra gives -1.
		int num = getIntent().getIntExtra("num", -1);
		
		int layout = -1;
		
		switch (num) {
		case 1:
			layout = R.layout.choose_login_type;
			break;
		case 2:
			layout = R.layout.account_login;
			break;
		case 3:
			layout = R.layout.account_rigester;
			break;
		case 4:
			layout = R.layout.account_rigester_sms_code;
			break;
		case 5:
			layout = R.layout.find_password;
			break;
		}
		
		// Any num outside 1 to 5, including a missing extra, leaves layout at -1, and that value
		// is passed to setContentView as is.
		setContentView(layout);
		
		
	}
}
