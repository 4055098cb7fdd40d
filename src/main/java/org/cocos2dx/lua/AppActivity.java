/*
 * Runs the game's Cocos2d-x activity and connects Lua scripts to an account and payment SDK and a
 * few platform services. onCreate stores the instance in the static myActivity field. The static
 * helpers and the static Handler all go through that field, so they need onCreate to have run
 * first. Lua-facing static methods such as InitSdk, Pay and GuestLogin wrap each request in a
 * Message for mHandler, which makes the SDK call. SDK listener callbacks are queued with
 * runOnGLThread and passed back to named global Lua functions as one string.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;

import com.umeng.mobclickcpp.MobClickCppHelper;
import com.ixnonex.tvpay.LoginAccount;
import com.ixnonex.tvpay.TvPayListener;
import com.ixnonex.tvpay.IxnoNex;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexLoginAccount;
import com.ixnonex.tvpay.IxnonexAccount;

import java.util.ArrayList;
import java.util.List;

import org.ExitApp.ExitApp;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity implements TvPayListener{
    // Loads the native libraries when the class is initialized.
    static {
        MobClickCppHelper.loadLibrary();
    }
	/**
	 * Keeps this default unless debug mode reads the Wi-Fi address in onCreate. getLocalIpAddress
	 * returns it.
	 */
	static String hostIPAdress = "0.0.0.0";
	static AppActivity myActivity = null;
	private static native boolean nativeIsLandScape();
    private static native boolean nativeIsDebug();
    /**
     * Holds 1000 until an INIT_SDK message overwrites it with the parsed channel string, just
     * before onSDKInitialize hands it to the SDK.
     */
    private int channelId_ = 1000;
    /**
     * Set only by getIxnonexGestureInfo. PAY appends it to the order's custom field, so a purchase
     * made before any login callback sends "shopId|null".
     */
    private String mUid;
    private String mState;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		ExitApp.sync(this);
		// The native side decides the orientation; either way the sensor can still flip the screen
		// within that orientation.
		if (nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		//如果声明了是debug,就打开wifi链接,获得ip
		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Shown only when neither Wi-Fi nor Ethernet is active. OK opens Wi-Fi settings and
			// then ends the activity and the process. Cancel only closes the dialog, so startup
			// goes on.
			if(!isNetworkConnected()){
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");
				builder.setMessage("Please open WIFI for debuging...");
				builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						AppActivity.this.finish();
						System.exit(0);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.setCancelable(true);            
				builder.show();
			}
			hostIPAdress = getHostIpAddress();
		}
        MobClickCppHelper.init(this);

	}

	public void kill_activity() {
		// Kills the process from the UI thread, after any work already queued there.
		AppActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	private boolean isNetworkConnected() {
		  boolean result = false;
		    final ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (connectivity != null) {
		        final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		        // The network types that count as connected. Mobile data is not in the list, so a
		        // phone on cellular data only counts as not connected.
		        final List<Integer> connectivityType = new ArrayList<Integer>();
		        connectivityType.add(ConnectivityManager.TYPE_WIFI);
		        try {
		            // Reads TYPE_ETHERNET by reflection, so a platform without that constant just
		            // leaves it out and only Wi-Fi is accepted.
		            connectivityType.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
		        } catch (final NoSuchFieldException ignored) {
		            // Device does not support a builtin ethernet, proceed.
		        } catch (final IllegalAccessException iae) {
		            throw new RuntimeException(iae);
		        }
		        result = activeNetwork != null && connectivityType.contains(activeNetwork.getType());
		    }
		    return result;
	}
	
	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager)getSystemService(WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();  
		int ip = wifiInfo.getIpAddress();//得到IPV4地址  
		
		return((ip & 0xFF) + "." +
				((ip >>>= 8) & 0xFF) + "." +
				((ip >>>= 8) & 0xFF) + "." +
				((ip >>>= 8) & 0xFF) );  
	}
	
	public static void openAndroidWebView(String url) {
		// Static entry point for script code. It throws if onCreate has not yet set myActivity.
		myActivity.openWebview(url);
	}
	
	
	// 打开webview
	public void openWebview(String url){
		Intent intent = new Intent(); 
		// Targets the web view activity by explicit package and class name, passes the address
		// under the "url" key and uses request code 100.
		ComponentName componentName = new ComponentName("org.cocos2dx.crazyChampion", "com.yojoy.video.WebViewFee");          
		intent.setComponent(componentName); 
		Bundle bundle=new Bundle();
		// 传参数给WebView
		bundle.putString("url", url); //url地址
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}
	
	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

    @Override
    public void onSDKInitialize() {
    	// channelId_ has to be set by INIT_SDK before this call, because the handler assigns it
    	// just before calling this method.
    	IxnoNex.init(1016, "疯狂冠军", IxnoNexCommon.PROD_ENV, myActivity.channelId_, myActivity);
    }
    
	@Override
	public void SDKAccountLogin() {
		IxnoNexLoginAccount.openLogin("account");
	}

	@Override
	public void TouristLogin() {
		IxnoNexLoginAccount.openLogin("tourist");
	}

	@Override
	public void onSDKInitSuccess() {
		
	}

	@Override
	public void onSDKInitFailed() {
		
	}

	@Override
	public void onBalanceUpdated(int newBalance) {
		
	}

	@Override
	public void onPayResult(Boolean isSuccess, int errorCode, String amount, String cpOrderId,
			String spQueryId) {
	}

	@Override
	public void onExitPay() {
		// Lua is called on the GL thread. The callback sends an empty string, since only the
		// function name carries meaning.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String param = "";     //传递回lua的参数
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnPayCallBack",param);
			}
		});
	}

	@Override
	public void onLoginSuccess(LoginAccount account) {
		
	}

	@Override
	public void onLoginFailed() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String param = "";     //传递回lua的参数
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnLoginFailedCallBack",param);
			}
		});
	}

	@Override
	public void getIxnonexInfo(IxnonexAccount account) {
		
	}
	
    public String getAppVersionName(Context context) {
        // Returns the package's version name. It gives "" when the name is null or empty, or when
        // the lookup throws; the exception is logged.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

	@Override
	public void getIxnonexGestureInfo(String uid, String state) {
		// Keeps the uid on the activity so that later PAY messages can use it. The runnable
		// receives its own copies of the values.
		mUid = uid;
		mState= state;
		runOnGLThread(new LoginCallbackRunnable(mUid,mState,this)); 	
	}
	
	private class LoginCallbackRunnable implements Runnable {
	        private String mUid;
	        private String mState;
	        
	        public AppActivity mActivity;
	        public LoginCallbackRunnable(String uid, String state, AppActivity activity) { 
	            mUid = uid; 
	            mState = state;
	            mActivity = activity;
	        } 

	        @Override
	        public void run() { 
	            String phoneNum = IxnoNexCommon.getInstance().getmPhoneNum();    
	            // Builds "uid|version|channel|phone|state". For example, uid u1, version 1.2,
	            // channel c, phone p and state s give "u1|1.2|c|p|s". A null part shows as "null".
	            String param = mUid + "|"+ mActivity.getAppVersionName(mActivity)+"|"+
	                    IxnoNexCommon.getInstance().getAppChannel() + "|"+ phoneNum + "|" + mState; 
	            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnLoginCallBack",param);
	        }
	    }
	
	/**
	 * Values of Message.what that mHandler switches on. Codes with no matching case fall to
	 * default and are ignored.
	 */
	public static final int INIT_SDK = 1;
	public static final int CHANGE_ACCOUNT = 2;
	public static final int GUEST_LOGIN = 3;
	public static final int ACCOUNT_LOGIN = 4;
	public static final int BIND_ACCOUNT = 5;
	public static final int CHANGE_PASSWORD = 6;
	public static final int PAY = 7;
	public static final int GET_PHONE_NUM = 8;
	public static final int BIND_WECHAT = 9;
	public static final int COPY_TO_CLIPBOARD = 16;
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that initialises
	 * this class. Each SDK call therefore runs on that thread, not on the thread of the script
	 * caller.
	 */
	public static Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_SDK:{
				String strchannelId = (String)msg.obj;
				// A non-numeric channel string throws NumberFormatException inside handleMessage.
				int channelId = Integer.parseInt(strchannelId);
				myActivity.channelId_  = channelId;
			    // The activity is registered as the SDK listener before init, so init callbacks
			    // reach it.
			    IxnoNexCommon.getInstance().registerSDKListener(myActivity);
			    myActivity.onSDKInitialize();
				break;
			}
			case CHANGE_ACCOUNT:{
        		IxnoNexLoginAccount.changeAccount(true, myActivity);
				break;
			}
			case GUEST_LOGIN:{
				myActivity.TouristLogin();
				break;
			}
			case ACCOUNT_LOGIN:{
				myActivity.SDKAccountLogin();
				break;
			}
			case BIND_ACCOUNT:{
				IxnoNexLoginAccount.onlyopenBindPhone();
				break;
			}
			case CHANGE_PASSWORD:{
				IxnoNexLoginAccount.openChangePassword();
				break;
			}
			case PAY:{
				String strShopId = (String)msg.obj;
				// Sends the shop id, a custom field of "shopId|uid" and an order id made from the
				// current time in milliseconds. For example, shop "7" with uid "u1" gives the
				// custom field "7|u1".
				IxnoNexCommon.getInstance().openPay(strShopId, strShopId+"|"+myActivity.mUid, System.currentTimeMillis()+"");
				break;
			}
			case BIND_WECHAT:{
				IxnoNexLoginAccount.WxBind();
				break;
			}
		    case COPY_TO_CLIPBOARD:{
		    	String text = (String)msg.obj;
		    	// Uses the android.text ClipboardManager, which holds plain text through setText.
		    	ClipboardManager  clipboard = (ClipboardManager)myActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		    	clipboard.setText(text);
				break;
			}
			default:
				break;
			}
		};
	};
	//初始化SDK
	public static void InitSdk(String strChannelId){
		// Returns as soon as the message is queued; the SDK work happens later on the handler's
		// thread. The other static wrappers below follow the same pattern.
		Message msg = new Message();
		msg.what = INIT_SDK;
		msg.obj = strChannelId;
		mHandler.sendMessage(msg);
	}
	public static void ChangeAccount(){
		Message msg = new Message();
		msg.what = CHANGE_ACCOUNT;
		mHandler.sendMessage(msg);
	}
	//支付
	public static void Pay(String strShopId){
		//商品id，自定义字段，订单id
		Message msg = new Message();
		msg.what = PAY;
		msg.obj  = strShopId;
		mHandler.sendMessage(msg);
	}
	//游客登录
	public static void GuestLogin(){
		Message msg = new Message();
		msg.what = GUEST_LOGIN;
		mHandler.sendMessage(msg);
	}
	public static void AccountLogin(){
		Message msg = new Message();
		msg.what = ACCOUNT_LOGIN;
		mHandler.sendMessage(msg);
	}
	//绑定账号
	public static void BindAccount(){
		Message msg = new Message();
		msg.what = BIND_ACCOUNT;
		mHandler.sendMessage(msg);
	}
	//改密码
	public static void ChangePassword(){
		Message msg = new Message();
		msg.what = CHANGE_PASSWORD;
		mHandler.sendMessage(msg);
	}
	//绑定微信
	public static void BindWeChat(){
		Message msg = new Message();
		msg.what = BIND_WECHAT;
		mHandler.sendMessage(msg);
	}
	
	public static void GoBackMySelf(){
		Log.d("test","aaaaaaaaaa");
		  // Starts this activity class again from the stored instance. The manifest's launch mode
		  // decides whether a new instance is created.
		  Intent intent = new Intent(myActivity, AppActivity.class);
          myActivity.startActivity(intent);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}



	@Override
	public void BindSuccess() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String param = "";     //传递回lua的参数
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnBindSuccessCallBack",param);
			}
		});
	}
	
	public static void copyToClipboard(String text){
		Message msg = new Message();
		msg.what = COPY_TO_CLIPBOARD;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 判断是否是WIFI
	 */
	public static boolean isWifi(){
		//获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager=(ConnectivityManager)myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    //获取NetworkInfo对象
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    // Counts only Wi-Fi, while isNetworkConnected also accepts Ethernet. It returns false when
	    // there is no active network.
	    if(networkInfo!=null&&networkInfo.getType()==ConnectivityManager.TYPE_WIFI){
	    	return true;
	    }else{
	    	return false;
	    }
	}
	
}
