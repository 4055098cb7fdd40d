/*
 * Base login handler whose hooks do nothing. Subclasses override them, and getCurrentActivity
 * reads the activity held by the IxnoNexCommon singleton.
 */
package com.ixnonex.tvpay;

import android.app.Activity;

/**
 * @ClassName: IxnoNexLogin
 * @Description: 优开登录功能类
 * 
 */
public class IxnoNexLogin {

	/**
	 * 获取Activity对象
	 */
	public Activity getCurrentActivity(){
		return IxnoNexCommon.getInstance().getCurrentActivity();
	}

	public void openLoging(){
		
	}
	
	public void changePassword() {
	}
	
	public void bindPhone() {
	}
	public void onlybindPhone(){}
	public void wxBinding()
	{
		
	}
	
}
