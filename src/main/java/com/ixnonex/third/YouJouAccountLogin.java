/*
 * Concrete login handler that IxnoNexLoginAccount passes to IxnoNexCommon. It overrides the empty
 * IxnoNexLogin hooks to open the login, bind and chat-login screens from the shared current
 * activity. wxBinding posts to an inner Handler, which waits for a session before launching
 * ChatLoginActivity with the path and name stored by setPathAndName.
 */
package com.ixnonex.third;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixnonex.activity.AccountLoginActivity;
import com.ixnonex.activity.BindActivity;
import com.ixnonex.activity.ChatLoginActivity;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexLogin;

public class YouJouAccountLogin extends IxnoNexLogin {
    private static YouJouAccountLogin manager = null;
    
    public static  YouJouAccountLogin getInstance() {
		if(manager == null) {
			manager = new YouJouAccountLogin();
	    }
		return manager;
	}
    
    /**
     * Call this before wxBinding so the chat screen receives these values as its path and name
     * extras; otherwise those extras are null.
     */
    public void setPathAndName(String mpath,String mname){
    	path=mpath;
    	name=mname;
    }
 
	
	public void bindPhone()
	{
		super.bindPhone();
		Intent intent = new Intent(getCurrentActivity(),AccountLoginActivity.class);
		getCurrentActivity().startActivity(intent);
	}
	/**
	 * Runs the base bindPhone hook, which is empty in IxnoNexLogin, then opens the bind-only
	 * screen instead of the account login screen.
	 */
	public void onlybindPhone()
	{
		super.bindPhone();
		Intent intent = new Intent(getCurrentActivity(),BindActivity.class);
		getCurrentActivity().startActivity(intent);
	}
	public void openLoging()
	{
		Intent intent = new Intent();
		intent.setClass(getCurrentActivity(), AccountLoginActivity.class);
		getCurrentActivity().startActivity(intent);
	}
	private String path;
	private String name;
    public void wxBinding(){
    	// Message 1 is handled later on the handler's thread, so the chat screen does not open
    	// during this call.
    	handler.sendEmptyMessage(1);
       
    }
    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(
    			android.os.Message msg) {
    		switch (msg.what) {
		 		case 1:
		 			// 会话尚未建立时每 500ms 重试一次
		 			if(IxnoNexCommon.getInstance().getSession().equals("null"))
		 			{
		 				Log.i("打印session：", ""+IxnoNexCommon.getInstance().getSession());
		 				handler.sendEmptyMessageDelayed(1, 500);
		 				
		 			}
		 			else{
		 				// The session is no longer the "null" marker that changeAccount sets. The
		 				// current activity is read at this moment, not when wxBinding was called.
		 				Intent intent = new Intent();
	 	       		 	intent.setClass(getCurrentActivity(),ChatLoginActivity.class);
	 	       		    intent.putExtra("path", path);
	 	       		    intent.putExtra("name", name);
	 	       		 	getCurrentActivity().startActivity(intent);
	 	       		 	
		 			}
	 	       		break;
		        
    			default:
    				break;
    		}
    	}
    };
}
