/*
 * Looks up a third-party user on the server and, for a tourist account on one app channel, binds
 * that user and then starts payment. getAccount sends the first request; its finish callback
 * passes the returned user_id to checkBind, whose finish callback reaches the shared IxnoNexCommon
 * instance and calls its third manager's startPay. Both requests build their URL through
 * NetWorkUrlTool with a single third_user_id parameter, and a failed request shows its message in
 * a toast.
 */
package com.gs;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSThirdAccount {
	public static void getAccount(final String id,final Context context, final String name) {
		// With a null context no request is sent and nothing is reported to the caller.
		if (context != null) {
			GSRequestTool.startRequest(new GSRequestInterface() {

				@Override
				public String onRequestStart() {
					Map<String, String> data = new HashMap<String, String>();
					data.put("third_user_id", id);
					return NetWorkUrlTool.initUrl(context,
							"account/thirdPartyLogin?", data);
				}

				@Override
				public void onRequestFinish(Object obj) {
					if (obj instanceof JSONObject) {
						try {
							// getInt throws JSONException when user_id is absent or not numeric,
							// which skips the bind step; a value of 42 becomes "42".
							String account = String
									.valueOf(((JSONObject) obj).getInt("user_id"));
						
							
						 	if (IxnoNexCommon.getInstance().getAppChannel()==1011&&
									IxnoNexCommon.getInstance().getAccountType().equals("tourist")) {
						 		// The bind request carries the user_id from this response, not the
						 		// id passed to getAccount.
						 		checkBind(account,context);
								Log.d("leshibind","开始绑定");
							}
						 	
						 	 String gold = String
									.valueOf(((JSONObject) obj).getInt("gold"));
						
						 	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onRequestFailed(String msg) {
					Toast.makeText(context, msg + "失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public boolean getActivityRunnable() {
					return true;
				}
			});
		}
	}
	   /**
	    * Sends the bind request for uid; unlike getAccount it also passes the context to
	    * startRequest.
	    */
	   public static void checkBind(final String uid,final Context activity){

	    	GSRequestTool.startRequest(activity,new GSRequestInterface(){
	    		   @Override
					public String onRequestStart() {
						Map<String, String> data = new HashMap<String, String>();
					     
						data.put("third_user_id",uid);
						return NetWorkUrlTool
								.initUrl(activity, "user/bindThirdParty?", data);
					}
					@Override
					public void onRequestFinish(Object obj) {
						if (obj != null) {
							if (obj instanceof JSONObject) {
								try {
								
									String account = String
											.valueOf(((JSONObject) obj).getInt("user_id"));
									// Payment starts only when the account is still a tourist on
									// channel 1011 and the returned user_id equals the current
									// user id; any other response, including another user's id,
									// shows a long toast instead.
									if (IxnoNexCommon.getInstance().getAppChannel()==1011&&
											IxnoNexCommon.getInstance().getAccountType().equals("tourist")&&
											IxnoNexCommon.getInstance().getUserId().equals(account)) {
										Log.d("leshibind","绑定完成");
										IxnoNexCommon.getInstance().getThirdManager().startPay();
									}else{
										Toast.makeText(activity,"该乐视账号已经被绑定过，请登陆乐视账号进行支付",Toast.LENGTH_LONG).show();
									}
									
                            } catch (JSONException e) {
								e.printStackTrace();
							}
								
							}
							
						}

					}

					@Override
					public void onRequestFailed(String msg) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean getActivityRunnable() {
						return true;
					}
				   
	    	});
	    	   
	    	   
	    	   
	       }
}
