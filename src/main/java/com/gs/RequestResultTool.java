/*
 * Polls the server once per second until a payment order or a QR-code login reaches a final state,
 * and saves the user's avatar image to a file. handleResult queries order/check and reports
 * through RequestResultInterface, then calls IxnoNexCommon.finishPay. handleResultWx queries the
 * QR login state. It saves the returned profile in preferences, logs the account in through
 * IxnoNexCommon and starts getHeaderImage on a new thread. Its toasts go through the static handle
 * Handler and the static context, and that context is set only in handleResultWx's onRequestStart.
 * Polling stops as soon as the interface's getActivityRunnable returns false.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;
import com.ixnonex.utils.NetWorkUrlTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultTool {
	
	/**
	 * Application context captured by handleResultWx before its request is sent; handle uses it
	 * for every toast it shows.
	 */
	private static Context context;
	private static final String TAG = "RequestResultTool";
	public RequestResultTool() {
	}
	
	/**
	 * Blocks on network and file I/O, so it is started on its own thread; try-with-resources
	 * closes the input and output streams even when an IOException is thrown.
	 */
	public static void  getHeaderImage(String path,String murl,String name){
		
		try (InputStream is = RequestHelper.getURL(murl)) {
		

			File folder = new File(path);
			String[] arg = {"chmod","700", path};
			// exec starts chmod as a separate process and returns without waiting for it to
			// finish.
			Runtime.getRuntime().exec(arg);
			if(!folder.exists()){
				folder.mkdirs();
			}
            if(!folder.exists()){
                folder.mkdirs();
            }
            // 先写入带 "s" 前缀的临时文件，完成后再改名
            File tempFile = new File(folder + "/s"+ name);
            if(!tempFile.exists()){
                tempFile.createNewFile();
            }
            if(!tempFile.exists()){
                tempFile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            // Copies the stream 256 bytes at a time, writing only the i bytes that each read
            // actually returned.
            byte[] buffer = new byte[1024/4];  
            int i=0;
            while ((i = is.read(buffer)) != -1) {  
                fos.write(buffer, 0, i);  
            }  
            fos.flush();  
            }
            if(tempFile!=null){
            	try{
            		// renameTo reports failure through its boolean result, which is ignored here,
            		// so a failed rename leaves only the "s"-prefixed file.
            		tempFile.renameTo(new File(path+"/"+name));
            	}catch (Exception e) {
				}
            }
            Log.i("打印下路径", "" + tempFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
		

		
		
	}
	
	
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class. what 1
	 * shows msg.obj as a toast, what 2 shows a download failure and what 3 shows a bind success;
	 * any other value is ignored.
	 */
	private static Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "网络异常下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "微信绑定成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
    /**
     * Status 0 schedules another query, 1 calls onResult, and 2 or any other value calls onFailed;
     * every status except 0 also calls finishPay.
     */
    public static void handleResult(final String mOrderId,
        	final RequestResultInterface mInterface, final Activity activity) {

        	GSRequestTool.startRequest(new GSRequestInterface() {

        		@Override
        		public String onRequestStart() {
        			Map<String, String> data = new HashMap<String, String>();
        			data.put("order_no", mOrderId);

        			return NetWorkUrlTool.initUrl(activity, "order/check?", data);
        		}

        		@Override
        		public void onRequestFinish(Object obj) {
        			JSONObject jsonObject = (JSONObject) obj;
        			try {
        				int status = jsonObject.getInt("status");
        				String msg = "";
        				if (status == 0) {
        					// 订单未完成，1 秒后再次查询
        					Handler handler = new Handler() {
        						@Override
        						public void handleMessage(Message msg) {
        							super.handleMessage(msg);
        							// Checked again after the delay, so an activity that stops
        							// running during the wait ends the polling.
        							if (getActivityRunnable()) {
        								handleResult(mOrderId, mInterface, activity);
        							}
        							Log.v(TAG, "" + System.currentTimeMillis());
        						}
        					};
        					if (getActivityRunnable()) {
        						handler.sendEmptyMessageDelayed(0, 1000);
        					}
        				} else if (status == 1) {
        					msg = "订单支付成功";
        					mInterface.onResult();
        					IxnoNexCommon.getInstance().finishPay();
        				} else if (status == 2) {
        					msg = "订单支付失败";
        					mInterface.onFailed();
        				  IxnoNexCommon.getInstance().finishPay();
        				} else {
        					msg = "订单状态未知";
        					mInterface.onFailed();
        					IxnoNexCommon.getInstance().finishPay();
        				}
        				// Shown only for a final status and only when the current product counts
        				// as gold according to getProductIsGold.
        				if (!msg.equals("")
        						&&IxnoNexCommon.getInstance().getProductIsGold(
								IxnoNexCommon.getInstance().getProductName())) {
							
        					Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
        							.show();
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}

        		@Override
        		public void onRequestFailed(String msg) {
        			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        		}

        		@Override
        		public boolean getActivityRunnable() {
        			// With no interface this returns false, which stops the re-query.
        			if (mInterface != null) {
        				return mInterface.getActivityRunnable();
        			} else {
        				return false;
        			}
        		}
        	});
        }
    
    public static void handleResultWx(final String wxqrcode_id,
        	final RequestResultInterface mInterface, final Activity activity,final String path,final String name) {

        	GSRequestTool.startRequest(new GSRequestInterface() {

        		@Override
        		public String onRequestStart() {
        			Map<String, String> data = new HashMap<String, String>();
        			data.put("wxqrcode_id", wxqrcode_id);

        		context=activity.getApplicationContext();
        			return NetWorkUrlTool.initUrl(activity, "thirdParty/wxmp/query?", data);
        		}

        		@Override
        		public void onRequestFinish(Object obj) {
        			JSONObject jsonObject = (JSONObject) obj;
        			// A null response does nothing and schedules no further query.
        			if(jsonObject==null){
        				
        			}else{
        			
        			try {
        				int id = jsonObject.getInt("id");
        				if(id==0){
        					// 尚未扫码，1 秒后再次查询
        					Handler handler = new Handler() {
        						@Override
        						public void handleMessage(Message msg) {
        							super.handleMessage(msg);
        							if (getActivityRunnable()) {
        								handleResultWx( wxqrcode_id, mInterface, activity,path,name);
        							}
        							Log.v(TAG, "" + System.currentTimeMillis());
        						}
        					};
        					if (getActivityRunnable()) {
        						handler.sendEmptyMessageDelayed(0, 1000);
        					}
        					
        					
        				}else{
        				
        				// All six fields are read before any state is changed, so one missing
        				// field throws JSONException and no login happens.
        				int gold = jsonObject.getInt("gold");
        				int type = jsonObject.getInt("type");
        				String extra_name = jsonObject.getString("extra_name");
        				String unionid = jsonObject.getString("unionid");
        				final String avatar_url = jsonObject.getString("avatar_url");
        				String action_type = jsonObject.getString("action_type");
        				GSPreferenceTool.putString(activity, "unionid", unionid);
        				GSPreferenceTool.putString(activity, "accounttype", "weixin");
        				GSPreferenceTool.putString(activity, "extra_name", extra_name);
        				GSPreferenceTool.putString(activity, "avatar_url", avatar_url);
        				
        				
        					// The caller is told of the result before the account is built and
        					// logged in.
        					mInterface.onResult();
        					
        					  IxnoNexCommon.getInstance().setmPhoneNum("微信登录");
        					
        					IxnonexAccount ac = new IxnonexAccount("" + id,
        							"" + gold, extra_name, "" + type);
        					IxnoNexCommon.getInstance().setAccountType("weixin");
        					// Only an action_type of "bind" posts the bind-success toast and calls
        					// IsBind.
        					if(action_type.equals("bind")){
        						 handle.sendEmptyMessage(3);
        						 IxnoNexCommon.getInstance().IsBind();
        					}
        					Log.i("路径:"+path, "名:"+name);
        					IxnoNexCommon.getInstance().youleLoginSuccess(ac);
        					// The image is fetched on a new thread and only when both path and
        					// name are given; the file is named after name inside path.
        					if (path != null && name != null) {
        						new Thread() {
        							public void run() {
        								
        								getHeaderImage(path, avatar_url , name);
        						     
        								
        							}
        						}.start();
                            }
        					
        				}
        				
        				
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        			}
        			
        		}

        		@Override
        		public void onRequestFailed(String msg) {
        			// The failure text is shown through handle, and onResult is still called, so
        			// the caller hears back after both success and failure.
        			Message mess = Message.obtain();
        			mess.what = 1;
        			mess.obj = msg;
        			handle.sendMessage(mess);
        			mInterface.onResult();
    
        		}

        		@Override
        		public boolean getActivityRunnable() {
        			if (mInterface != null) {
        				return mInterface.getActivityRunnable();
        			} else {
        				return false;
        			}
        		}
        	});
        }
}
