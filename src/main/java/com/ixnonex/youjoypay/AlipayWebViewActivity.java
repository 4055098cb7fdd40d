/*
 * Shows an Alipay payment page for the current order by rendering the HTML string the server
 * returns, rather than loading a URL. onCreate sets up the WebView, sets mAlive and starts
 * getAliHtml. Its background request reads order data from IxnoNexCommon. On success it renders
 * the html field and hands order_no to RequestResultTool, with this activity as the listener.
 * Either outcome, reported to onResult or onFailed, closes the screen.
 */
package com.ixnonex.youjoypay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class AlipayWebViewActivity extends GSYJActivity implements RequestResultInterface {
	private WebView webView;
	private boolean mAlive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_webview_layout);
		// Set before getAliHtml starts, so the first getActivityRunnable check sees the screen as
		// alive.
		mAlive = true;
		IxnoNexCommon.getInstance().addActivity(this);
		webView = findViewById(R.id.wb_ali);
		webView.requestFocus();
		
		// Overwrites the empty default from the field initializer, which runs when the activity is
		// constructed, before onCreate.
		session = IxnoNexCommon.getInstance().getSession();
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");//设置加载网页的文本编码
		webSettings.setSupportZoom(true);//用于设置是否支持缩放,默认true
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//设置滚动条样式
		webView.setWebViewClient(new WebViewClient());
		getAliHtml();
	}

	@Override
	public void onResult() {
		this.finish();
	}

	@Override
	public void onFailed() {
		this.finish();
	}
	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}
	private String session = "";
	
	public void getAliHtml() {
		new Thread() {
			public void run() {
				final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
				GSRequestTool.startRequest(new GSRequestInterface() {

					@Override
					public String onRequestStart() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("product_id", IxnoNexCommon.getInstance().getProductName());
						params.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
	                    params.put("out_order_no", morder_server);
						return com.ixnonex.utils.NetWorkUrlTool.initUrl(AlipayWebViewActivity.this,"pay/alipayqrcoden/request?",params);
					}
					@Override
					public void onRequestFinish(Object obj) {
						// A result that is not JSON is ignored, and a missing html or order_no key
						// is only printed, which leaves the page blank.
						if(obj instanceof JSONObject){
							JSONObject jsonobject =(JSONObject) obj;
							 String html;
							try {
								html = jsonobject.getString("html");
								String order_no = jsonobject.getString("order_no");
								// With a null base URL the HTML loads against about:blank, so
								// relative links inside it have nothing to resolve against.
								webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
								com.gs.RequestResultTool.handleResult(order_no, AlipayWebViewActivity.this, AlipayWebViewActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
							
							}
						}
					}

					@Override
					public void onRequestFailed(String reason) {
						Toast.makeText(AlipayWebViewActivity.this, reason, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean getActivityRunnable() {
						Log.i("出错的问题mAlive",mAlive+"");
						return mAlive;
					}
				});
			}

		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlive = false;
		
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Cleared after the default back handling, so the getActivityRunnable check of any pending
	    // request reports the screen as gone.
	    mAlive = false;
	     
	  }
}
