/*
 * Fetches a login code from the server, downloads and shows its image, then hands the code's id to
 * RequestResultTool.handleResultWx to wait for the login outcome. Startup runs through the
 * GSYJActivity hook: onInit is called once from onStart after the view tree is wired, and it
 * starts WX_Login. On success, the request callbacks run showErCode; on failure, they toast the
 * error and close the screen. The handler applies UI changes by message code, and mAlive is
 * reported through both getActivityRunnable methods, so request code can tell whether the screen
 * still exists.
 */
package com.ixnonex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.youjoyacountsystem.R;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestHelper;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.gyl.account.ImgTool;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the RequestResultInterface passed to handleResultWx: onResult closes the screen,
 * onFailed leaves it open, and getActivityRunnable reports mAlive.
 */
public class ChatLoginActivity extends GSYJActivity implements
		RequestResultInterface {
	@SuppressLint("SetJavaScriptEnabled")
	private WebView webView;
	/**
	 * 登录网络请求中
	 */
	private ProgressBar pb;
	/**
	 * 返回按钮
	 */
	private ImageView rl_back;
	/**
	 * 图片容器
	 */
	private ImageView iv_imaegView;
	/**
	 * 网络请求的活着状态
	 */
	private boolean mAlive;
	/**
	 * path and name are read from the launching intent and are only forwarded to handleResultWx;
	 * each is null if its extra was not set.
	 */
	private Intent intent;
	private String path;
	private String name;
	private static final int SET_CONNECTION_TIMEOUT = 5 * 1000;
	private static final int SET_SOCKET_TIMEOUT = 20 * 1000;
	/**
	 * The no-arg Handler binds to the looper of the thread that creates the activity, so the
	 * messages posted from request callbacks are handled there. Code 0 shows the progress bar, 1
	 * hides it, and 2 toasts msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.setVisibility(View.VISIBLE);
				break;
			case 1: 
				// The null and visibility checks make a repeated hide request, such as one from
				// onRequestFailed followed by one from the back key, harmless.
				if (pb != null && pb.getVisibility() == View.VISIBLE) {
					pb.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				// msg.obj must be set for code 2; onRequestFailed fills it with the failure text.
				Toast.makeText(ChatLoginActivity.this, "" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_chattv);
		/**
		 * 加入队列中
		 */
		IxnoNexCommon.getInstance().addActivity(this);
		/**
		 * 注册一部分view
		 */
		iv_imaegView = findViewById(R.id.iv_imaegView);
		rl_back = findViewById(R.id.rl_back);
		rl_back.setImageBitmap(ImgTool.getBitmap(this, R.drawable.blank_weixinlogin));
		// Set before onStart runs onInit, so the request sees the screen as alive from its first
		// check.
		mAlive = true;
		pb = findViewById(R.id.pb);
		intent = getIntent();
		path = intent.getStringExtra("path");
		name = intent.getStringExtra("name");
	}

	@Override
	public void onInit() {
		super.onInit();

		WX_Login();
	}

	/**
	 * Downloads the image off the main thread through getBitmap. Then onPostExecute, on the main
	 * thread, shows either the image or a timeout toast, hides the progress bar and, in both
	 * cases, starts handleResultWx with wxqrcode_id.
	 */
	public void showErCode(final String url, final String wxqrcode_id) {
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... arg0) {
				// arg0[0] is the url handed to execute below.
				return getBitmap(arg0[0]);
			}

			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// 显示图片
				iv_imaegView.setVisibility(View.VISIBLE);
				// A null result covers every getBitmap failure: no stream, an IOException or
				// undecodable data.
				if (result != null) {
					iv_imaegView.setImageBitmap(ImgTool.getBitmap(result));
				} else {
					Toast.makeText(ChatLoginActivity.this, "联网请求超时请重试",
							Toast.LENGTH_SHORT).show();
				}
				handler.sendEmptyMessage(1);
				RequestResultTool.handleResultWx(
						wxqrcode_id,
						ChatLoginActivity.this,
						ChatLoginActivity.this,
						ChatLoginActivity.this.path,
						ChatLoginActivity.this.name
						);
			}
		}.execute(url);
	}
	

	/**
	 * 获取图片的bitmap
	 * 
	 * @param str
	 * @return
	 */
	public Bitmap getBitmap(String str) {
		Bitmap mImgBitmap = null;
		try (InputStream mInputStream = RequestHelper.getURL(str)) {
			if (mInputStream != null)
				mImgBitmap = BitmapFactory.decodeStream(mInputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mImgBitmap;
	}

	public void WX_Login() {
		
		// onRequestStart shows the progress bar and returns the URL that NetWorkUrlTool builds
		// from the relative path. The result then arrives in onRequestFinish or onRequestFailed.
		GSRequestTool.startRequest(new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Log.i("runnable返回值", getActivityRunnable()+"");
				handler.sendEmptyMessage(0);
				return NetWorkUrlTool.initUrl(ChatLoginActivity.this,
						"thirdParty/wxmp/qrcode?");
			}


			/**
			 * 从返回值中取出二维码地址和id并显示二维码
			 * 
			 * @param object
			 */
			@Override
			public void onRequestFinish(Object object) {
				try {
					// If either key is missing, the JSONException is only logged, so no image is
					// shown and the progress bar stays visible.
					String url = ((JSONObject) object).getString("url");
					String wxqrcode_id = ((JSONObject) object).getString("wxqrcode_id");
					showErCode(url,wxqrcode_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 显示错误信息并关闭界面
			 * 
			 * @param msg
			 */
			@Override
			public void onRequestFailed(String msg) {
				Message mess = Message.obtain();
				mess.obj = msg;
				mess.what = 2;
				// The bar is hidden before the toast message is queued; both are posted before
				// finish, so the toast still appears as the screen closes.
				handler.sendEmptyMessage(1);
				handler.sendMessage(mess);
				finish();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Clearing mAlive after teardown makes any request that is still running see the screen as
		// gone through getActivityRunnable.
		super.onDestroy();
		/**
		 * 关闭网络请求
		 */
		mAlive = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode,KeyEvent event)
   {
       
           // The back key hides the progress bar first, then passes the event on unchanged to the
           // default handling.
           if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	   handler.sendEmptyMessage(1);
           }
       return super.onKeyDown(keyCode, event);
   }

	@Override
	public void onResult() {
		// Called through RequestResultInterface once handleResultWx reports a result; it closes
		// this screen.
		finish();
	}

	@Override
	public void onFailed() {
	}

	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}
}
