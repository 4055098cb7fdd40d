/*
 * Shows an Alipay payment QR page for the current order in a WebView, with the order price beside
 * it. onInit sets the price and starts getAliHtml, which hands GSRequestTool a callback on its own
 * thread. That callback builds the request URL from the shared IxnoNexCommon order data and the
 * screen width, then loads the returned qrcode_url and passes order_no to RequestResultTool. Both
 * helpers read mAlive through getActivityRunnable. mAlive is true from the end of onCreate until
 * onDestroy or a back press.
 */
package com.ixnonex.youjoypay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.ixnonex.activity.GSYJActivity;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayActivity extends GSYJActivity implements RequestResultInterface{
	private WebView webView;
	private String mAliOrder;
	 private static final String TAG = "AlipayActivity";
	/**
	 * Read by both getActivityRunnable overrides, so the request and result helpers can tell
	 * whether this screen is still in use.
	 */
	protected boolean mAlive;
	private ProgressBar mPbBar;
	private DisplayMetrics outMetrics;
	public static final String KEY_ALIPAY_URL="alipay_url";
	private  int mdpi=DisplayMetrics.DENSITY_MEDIUM;
	private int width2=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_new_last_pay);
		IxnoNexCommon.getInstance().addActivity(this);
		webView = findViewById(R.id.alipay_code_new_last);

		mPbBar = findViewById(R.id.alipay_pb);
		mPbBar.setVisibility(View.VISIBLE);
		// The page stays hidden behind the progress bar until onPageFinished swaps the two.
		webView.setVisibility(View.INVISIBLE);
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");//设置加载网页的文本编码
		webSettings.setSupportZoom(true);//用于设置是否支持缩放,默认true
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//设置滚动条样式
		webView.setWebViewClient(new WebViewClient());
		android.view.WindowManager windowManager = getWindowManager();
		outMetrics = new DisplayMetrics();
		// 获取屏幕的宽和高
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		width2 = outMetrics.widthPixels;
		
		Log.i("density："+width2,"height2:");
		// Replaces the plain client set above, so only this one is in effect once onCreate
		// returns.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mPbBar.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
			}
		});
		
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every move event stops the page from being dragged or scrolled by
				// touch, while taps and other events still reach the WebView.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		webView.setVerticalScrollBarEnabled(false);  
		webView.setHorizontalScrollBarEnabled(false);  
		mAlive = true;
	}

	@Override
	public void onInit() {
		super.onInit();
		// 金额显示
		TextView pricecodenewlast = findViewById(R.id.alipay_price_new_last);
		pricecodenewlast.setText(IxnoNexCommon.getInstance().getPrice() + "");
		mPbBar = findViewById(R.id.alipay_pb);
	     getAliHtml();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;

	}

	/**
	 * Converts a fixed 190 dp to pixels, adding 0.5 so the int cast rounds to nearest: at density
	 * 1.5, 190 * 1.5 + 0.5 = 285.5, giving 285.
	 */
	public static int dip2px(Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (190 * scale + 0.5f);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			

			default:
				break;
			}
		}
	};

	
	public void getAliHtml() {
		// The URL uses width2 and outMetrics, so onCreate must have set them before this runs.
		new Thread() {
			public void run() {
				final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
				GSRequestTool.startRequest(new GSRequestInterface() {
					

					@Override
					public String onRequestStart() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("product_id", IxnoNexCommon.getInstance().getProductName());
						params.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
						// Sends a fifth of the screen width, scaled by 1.5 / density: a
						// 1920-pixel-wide screen at density 1.5 gives 0.2 * 1920 * 1.0 = "384.0",
						// and at density 2.0 it gives "288.0".
						params.put("px", (0.200*width2*(1.5/outMetrics.density))+"");
                        params.put("out_order_no", morder_server);
						return com.ixnonex.utils.NetWorkUrlTool.initUrl(AlipayActivity.this,"pay/alipayqrcoden/request?",params);
					}

					
					@Override
					public void onRequestFinish(Object obj) {
						// Any other result is ignored, and if qrcode_url or order_no is missing
						// the JSONException is only printed, so no page loads and no result
						// tracking starts.
						if(obj instanceof JSONObject){
							webView.setVisibility(View.VISIBLE);
							TextView pricecodenewlast = findViewById(R.id.alipay_price_new_last);
							pricecodenewlast.setText(IxnoNexCommon.getInstance().getPrice() + "");
							JSONObject jsonobject =(JSONObject) obj;
							 
							try {
								String qrcode_url = jsonobject.getString("qrcode_url");
								String order_no = jsonobject.getString("order_no");
								webView.loadUrl(qrcode_url);
								// This activity is both the context and the result listener, so
								// its onResult, onFailed and getActivityRunnable receive the
								// outcome for order_no.
								com.gs.RequestResultTool.handleResult(order_no, AlipayActivity.this, AlipayActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}

					@Override
					public void onRequestFailed(String reason) {
						Toast.makeText(AlipayActivity.this, reason, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean getActivityRunnable() {
						Log.i("出错的问题mAlive",mAlive+"");
						return mAlive;
					}
					
				});
			};
		}.start();
	}
	
	
	@Override
	public void onBackPressed() {
	    // After the default back handling, it opens the gateway selection screen and clears mAlive
	    // so pending requests see this screen as gone.
	    super.onBackPressed();
	    Intent intent = new Intent();
	    intent.setClass(AlipayActivity.this,
	    MoreNewSelectGatewayActivity.class);
	    startActivity(intent);
	    finish();
	    mAlive = false;
	     
	  }
	@Override
	public void onFailed() {
	}
	
	@Override
	public void onResult() {
		this.finish();
	}

	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}
}
