/*
 * Shows a WeChat QR code for the current order and closes the screen once the payment result comes
 * back. onInit reads the price from IxnoNexCommon, looks up the product, shows the price and calls
 * requestOrderQR. That request builds its URL from the product name, the extra parameters and the
 * order number. On a SUCCESS response, generateQR draws code_url as a bitmap, the progress bar is
 * hidden, and out_trade_no is handed to RequestResultTool, whose onResult callback finishes the
 * activity. mRequestThreadEnable is true from onCreate until onDestroy and is what both
 * getActivityRunnable methods report to the request and result tools.
 */
package com.ixnonex.youjoypay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.ixnonex.Wechat.WechatHelper;
import com.ixnonex.activity.GSYJActivity;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付界面
 *
 */
public class WechatPayActivity extends GSYJActivity implements RequestResultInterface {
	public static final String KEY_PORODUCT_ID = "IXNONEX_PORODUCT_ID";
	
	/**
	 * Side length of the QR bitmap in pixels, so generateQR fills 210 * 210 = 44100 ARGB ints.
	 */
	private static final int QR_WIDTH = 210;
	private static final int QR_HEIGHT = 210;
	private final static int STOP_TIME_IN_FUTURE = 2 * 60 * 1000;
	private final static int INTERVAL = 1000;
	private final static int STOP_TIME = 2 * 60 ;


	private static final String TAG = "WechatPayActivity";

	private Constants.ProductItem mProduct;
	private ProgressBar mPbBar;
	/**
	 * Read through getActivityRunnable by the request and result tools; it is false before
	 * onCreate and after onDestroy.
	 */
	private boolean mRequestThreadEnable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_new_last_pay);
		mRequestThreadEnable = true;
	}
	
	@Override
	public void onInit()
	{
		super.onInit();
		// The price comes from the shared IxnoNexCommon singleton, so it must be set before this
		// screen opens.
		int mPrice = IxnoNexCommon.getInstance().getPrice(); // 花的钱数
		// 根据价格获取商品信息
		mProduct = WechatHelper.getProductItem(mPrice);

		// 显示价格
		TextView priceTv = findViewById(R.id.wechat_price_new_last);
		priceTv.setText("" + mPrice);
		TextView orderidTv = findViewById(R.id.wechat_orderid_new_last);
		mPbBar = findViewById(R.id.wechat_pb);

		// 向订单服务器发送请求
		requestOrderQR();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestThreadEnable = false;
	}

	public void requestOrderQR() {
		// Read once here and captured as final, so the anonymous request sends the order number
		// that held when the request started.
		final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
		final GSYJActivity activity = this;
		
		GSRequestTool.startRequest(new GSRequestInterface() {
			
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("product_id", IxnoNexCommon.getInstance().getProductName());
				map.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
				// The server order number comes from IxnoNexCommon and is sent as out_order_no.
				map.put("out_order_no", morder_server);
				
				Log.i("获取内容", IxnoNexCommon.getInstance().getUserId() + "--" + IxnoNexCommon.getInstance().getAccountType());
				
				return NetWorkUrlTool.initUrl(activity,
						"pay/WeixinQRCode/request?", map);
			}
			
			@Override
			public boolean getActivityRunnable() {
				return mRequestThreadEnable;
			}
			
			@Override
			public void onRequestFinish(Object obj) {
				// A missing result_code, code_url or out_trade_no throws JSONException, which is
				// only printed below, leaving the progress bar showing.
				JSONObject jsonObject = (JSONObject) obj;
				try {
					String status = jsonObject.getString("result_code");

					// Only SUCCESS and FALSE are handled; any other result_code leaves the screen
					// unchanged.
					if (status.equals("SUCCESS")) {
						
						String code_url = jsonObject.getString("code_url");
						final String wechat_no = jsonObject.getString("out_trade_no");

						try {

							Bitmap bitmap = generateQR(code_url);

							mPbBar.setVisibility(View.INVISIBLE);
							ImageView view = findViewById(R.id.wechat_code_new_last);
							view.setImageBitmap(bitmap);
							// The trade number from the response, not the order number sent, is
							// handed on with this activity as both context and callback, so
							// onResult below closes the screen.
							RequestResultTool.handleResult(wechat_no, WechatPayActivity.this, WechatPayActivity.this);
						} catch (WriterException e) {
							e.printStackTrace();
						}

					} else if (status.equals("FALSE")) {
						Toast.makeText(
								activity,
								"\u947e\u5cf0\u5f47\u6d5c\u5c80\u6dee\u942e\u4f80\u647c\u93ba\u30e5\u3051\u951f\ufffd?,\u7487\u98ce\u25e2\u934a\u6b0f\u5540\u951f\ufffd?",
								Toast.LENGTH_SHORT).show();
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onRequestFailed(String str) {
				Toast.makeText(activity, str,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Encodes the URL with a UTF-8 hint into a 210x210 BitMatrix and copies it row by row into a
	 * pixel array at index y * QR_WIDTH + x. For example, module (x=5, y=2) lands at 2 * 210 + 5 =
	 * 425. A WriterException propagates to the caller, which only prints it.
	 */
	protected Bitmap generateQR(String url) throws WriterException {

		QRCodeWriter writer = new QRCodeWriter();

		{
			writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hst);
			int[] pixelsOld = new int[QR_WIDTH * QR_HEIGHT];
			for (int i = 0; i < QR_HEIGHT; i++) {
				for (int j = 0; j < QR_WIDTH; j++) {
					if (m.get(j, i)) {
						pixelsOld[i * QR_WIDTH + j] = Color.BLACK;
					} else {
						pixelsOld[i * QR_WIDTH + j] = Color.WHITE;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixelsOld, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			return bitmap;

		}
	}
	
	/**
	 * Called by RequestResultTool once the payment result arrives; closing the screen ends the
	 * flow.
	 */
	@Override
	public void onResult() {
		finish();
	}
	
	@Override
	public void onFailed() {
		
	}
	
	@Override
	public boolean getActivityRunnable() {
		return mRequestThreadEnable;
	}
	/**
	 * After the default back handling finishes this screen, the gateway selection screen is opened
	 * again.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();	
		intent.setClass(WechatPayActivity.this, MoreNewSelectGatewayActivity.class);
		startActivity(intent);
	}
}
