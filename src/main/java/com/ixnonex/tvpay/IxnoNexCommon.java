/*
 * Keeps the SDK's state in one lazily created instance: the game activity and listener, the
 * session, the logged-in user, the current purchase and the open SDK screens. login() must provide
 * a session before touristLogin sends anything. Login and payment outcomes go back through the
 * TvPayListener. Products and sounds load through the activity stored by init, so init must run
 * before them. None of the requests here suppresses its callbacks, because each
 * getActivityRunnable returns true.
 */
package com.ixnonex.tvpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.youjoyacountsystem.R;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.GSThirdManager;
import com.ixnonex.activity.ChooseLoginTypeActivity;
import com.ixnonex.third.IxnonexManager;
import com.ixnonex.utils.NetWorkUrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK的状态：应用、会话、登录账号、当前商品，以及打开的SDK界面
 */
public class IxnoNexCommon {
	public static final int SANDBOX_ENV = 1;
	public static final int PROD_ENV = 2;
	private static final String TAG = "IxnoNexCommon";

	private static IxnoNexCommon instance = null;

	public static IxnoNexCommon getInstance() {
		if (instance == null) {
			instance = new IxnoNexCommon();
		}
		return instance;
	}

	private Activity mActivity;
	private TvPayListener mListener;
	private int mAppId;
	private int mAppEnv;
	private int mAppChannel;
	/** "null"：会话尚未建立；""：会话请求失败 */
	private String mSession = "null";
	private String mUserId = "";
	private String mAccountType = "";
	private String mPhoneNum = "";
	private boolean mBindFlag = false;
	private String mProductName = "";
	private String mProductEx = "";
	private String mGameOrder_no = "";
	private List<Constants.ProductItem> mProducts;
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private SoundPool mSoundPool;
	private int mButtonSound;

	public void init(int appId, String appName, int env, int channel, TvPayListener listener) {
		mAppId = appId;
		mAppEnv = env;
		mAppChannel = channel;
		mListener = listener;
		// The listener must also be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) listener;
		// Resets the session to "null" so touristLogin waits; init does not call login itself.
		mSession = "null";
		getThirdManager().init(mActivity);
	}

	public void registerSDKListener(TvPayListener listener) {
		mListener = listener;
	}

	public GSThirdManager getThirdManager() {
		return IxnonexManager.getInstance();
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	public int getAppId() {
		return mAppId;
	}

	public int getAppEnv() {
		return mAppEnv;
	}

	public int getAppChannel() {
		return mAppChannel;
	}

	public String getSession() {
		return mSession;
	}

	public void setSession(String session) {
		mSession = session;
	}

	/**
	 * 向服务器请求SDK自己的会话，成功后回调onSDKInitSuccess，失败时会话为""并回调onSDKInitFailed
	 */
	public void login(final Context context) {
		GSRequestTool.startRequest(context, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				return NetWorkUrlTool.initUrl(context, "app/session?");
			}

			@Override
			public void onRequestFinish(Object obj) {
				try {
					// The data must be an object with "session". If the key is missing, the error
					// falls through to onRequestFailed, which sets the session to "".
					mSession = ((JSONObject) obj).getString("session");
					mListener.onSDKInitSuccess();
				} catch (JSONException e) {
					onRequestFailed(e.getMessage());
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				Log.e(TAG, "session: " + msg);
				// "" ends the wait in touristLogin, so a tourist request then goes out without a
				// session.
				mSession = "";
				mListener.onSDKInitFailed();
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}

	/**
	 * 忘记已登录的用户，并向服务器请求新的会话
	 */
	public void cleaner() {
		mUserId = "";
		mAccountType = "";
		mPhoneNum = "";
		// Only the user fields are cleared; the bind flag and the current purchase are kept.
		login(mActivity);
	}

	/**
	 * "tourist"：游客登录；"account"：打开选择登录方式的界面
	 */
	public void openLogin(String type, IxnoNexLogin login) {
		// Any type other than "tourist", null included, opens the login-type screen.
		if ("tourist".equals(type)) {
			touristLogin();
		} else {
			Intent intent = new Intent(login.getCurrentActivity(), ChooseLoginTypeActivity.class);
			login.getCurrentActivity().startActivity(intent);
		}
	}

	/**
	 * Polls on the main looper until the session is no longer "null". For example, a session that
	 * arrives 1.2 s after the first call is seen at the third retry, at 1.5 s. If login() is never
	 * called, the polling never stops.
	 */
	private void touristLogin() {
		// 会话尚未建立时每 500ms 重试一次
		if (mSession.equals("null")) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					touristLogin();
				}
			}, 500);
			return;
		}
		GSRequestTool.startRequest(mActivity, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				return NetWorkUrlTool.initUrl(mActivity, "account/tourist?");
			}

			@Override
			public void onRequestFinish(Object obj) {
				try {
					JSONObject json = (JSONObject) obj;
					// user_id, gold and type must be ints, and are turned into strings. A missing
					// or non-int field goes to onLoginFailed.
					IxnonexAccount account = new IxnonexAccount("" + json.getInt("user_id"),
							"" + json.getInt("gold"), "tourist", "" + json.getInt("type"));
					// Set before youleLoginSuccess, which passes mAccountType to
					// getIxnonexGestureInfo.
					setAccountType("tourist");
					setmPhoneNum("");
					youleLoginSuccess(account);
				} catch (JSONException e) {
					onRequestFailed(e.getMessage());
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				Log.e(TAG, "tourist: " + msg);
				mListener.onLoginFailed();
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}

	public void openBindPhone(IxnoNexLogin login) {
		// Stays true until setmBindFlag(false).
		mBindFlag = true;
		login.bindPhone();
	}

	public void onlyopenBindPhone(IxnoNexLogin login) {
		login.onlybindPhone();
	}

	public void openChangePassword(IxnoNexLogin login) {
		login.changePassword();
	}

	public void wxBind(IxnoNexLogin login) {
		login.wxBinding();
	}

	/**
	 * 登录成功：记住用户并通知游戏
	 */
	public void youleLoginSuccess(IxnonexAccount account) {
		// Stored first, so listener callbacks that call getUserId see the new user.
		mUserId = account.getId();
		mListener.onLoginSuccess(account);
		mListener.getIxnonexInfo(account);
		mListener.getIxnonexGestureInfo(account.getId(), mAccountType);
	}

	public void IsBind() {
		mListener.BindSuccess();
	}

	public String getUserId() {
		return mUserId;
	}

	public String getAccountType() {
		return mAccountType;
	}

	public void setAccountType(String type) {
		mAccountType = type;
	}

	public String getmPhoneNum() {
		return mPhoneNum;
	}

	public void setmPhoneNum(String phoneNum) {
		mPhoneNum = phoneNum;
	}

	public boolean ismBindFlag() {
		return mBindFlag;
	}

	public void setmBindFlag(boolean bindFlag) {
		mBindFlag = bindFlag;
	}

	/**
	 * 开始支付：商品(商店id)、游戏的自定义字段、游戏订单号。没有该商品时不打开支付并结束支付
	 */
	public void openPay(String productName, String productEx, String gameOrderNo) {
		// Stored even for an unknown product, so getPrice then returns 0.
		mProductName = productName;
		mProductEx = productEx;
		mGameOrder_no = gameOrderNo;
		// An unknown id never starts a payment; the game gets onExitPay at once.
		if (findProduct(productName) == null) {
			Log.e(TAG, "unknown product " + productName);
			finishPay();
			return;
		}
		getThirdManager().startPay();
	}

	/**
	 * 支付流程结束，通知游戏
	 */
	public void finishPay() {
		mListener.onExitPay();
	}

	public String getProductName() {
		return mProductName;
	}

	public String getProductEx() {
		return mProductEx;
	}

	public String getGameOrder_no() {
		return mGameOrder_no;
	}

	/** 当前商品的价格(元)，没有该商品时为0 */
	public int getPrice() {
		return getProductPrice(mProductName);
	}

	public int getProductPrice(String productName) {
		Constants.ProductItem item = findProduct(productName);
		return item == null ? 0 : item.price;
	}

	public boolean getProductIsGold(String productName) {
		Constants.ProductItem item = findProduct(productName);
		return item != null && item.isGold;
	}

	private Constants.ProductItem findProduct(String productName) {
		for (Constants.ProductItem item : getProducts()) {
			// Matches by store id only. A null productName matches nothing.
			if (item.id.equals(productName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 商品表，随应用发布在assets/products.json
	 */
	public List<Constants.ProductItem> getProducts() {
		// Loaded once and cached even when empty. On a bad entry, the entries read before it are
		// kept and the file is not read again. For example, if the third entry lacks "gold", the
		// table has two products.
		if (mProducts == null) {
			List<Constants.ProductItem> products = new ArrayList<Constants.ProductItem>();
			try {
				JSONArray array = new JSONArray(GSRequestTool.read(mActivity.getAssets().open("products.json")));
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					products.add(new Constants.ProductItem(o.getString("id"), o.getString("name"),
							o.getInt("price"), o.getBoolean("gold")));
				}
			} catch (IOException | JSONException e) {
				Log.e(TAG, "products.json", e);
			}
			mProducts = products;
		}
		return mProducts;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * 关闭该类名的所有SDK界面
	 */
	public void deleteActivity(String className) {
		// Iterates over a copy so the list can be changed inside the loop. The class name must
		// match exactly; subclasses are not closed.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity.getClass().getName().equals(className)) {
				mActivities.remove(activity);
				activity.finish();
			}
		}
	}

	public SoundPool getSoundTool() {
		if (mSoundPool == null) {
			// One stream at a time. The button sound id is set only here, so playButtonMusic goes
			// through this method first.
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mButtonSound = mSoundPool.load(mActivity, R.raw.button, 1);
		}
		return mSoundPool;
	}

	public void playButtonMusic() {
		// Full volume on both channels, priority 0, no loop, normal rate.
		getSoundTool().play(mButtonSound, 1, 1, 0, 0, 1);
	}
}
