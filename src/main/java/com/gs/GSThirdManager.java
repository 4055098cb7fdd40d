/*
 * Base class for a third-party payment channel: a subclass supplies getName and pay, and this
 * class creates the order on the server and reports the result. init starts login through
 * IxnoNexCommon. startPay, or initSDKSuccess through message 0 on mHandler, calls createOrder.
 * createOrder requests pay/{name}/createOrder, stores the returned order_no and then calls the
 * subclass's pay(). The subclass then either reports through sendOrderResult, which ends in the
 * onPaySuccess or onPayFailed hooks, or calls getResult to open HandlerResultThirdActivity with
 * the order number.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GSThirdManager {
    /**
     * When true, getURL uses the test host and getPrice returns 0.01 instead of the product price.
     */
    private static boolean SDKDEBUG = false;
    /**
     * Order number from the last successful createOrder; it stays empty until then and is read
     * through getOrder.
     */
    private String mOrder_no = "";
    /**
     * Set while a second order request is in flight after a failure; cleared on success or on a
     * second failure.
     */
    private boolean create_order = false;
    public void init(Context context) {
       // 初始化第三方SDK或登陆并在初始化成功后回调initSDKSuccess()
    	 IxnoNexCommon.getInstance().login(context);
    	 
    }

    // 在init回调成功后默认调用该函数，也可以是用户在需要的地方手动调用以开始支付流程
    public void startPay() {
        createOrder();
    }
    public void destroy() {

    }
    /**
     * Posts message 0 instead of calling createOrder directly, so order creation runs on the
     * thread that owns mHandler.
     */
    protected void initSDKSuccess() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 第三方名称，用于拼接服务器回调地址 .../index.php/external/{name}/callback
     */
    public abstract String getName();
    /**
     * For a name of "foo" the result ends in ".../index.php/external/foo/callback".
     */
    public String getURL() {
        if (SDKDEBUG) {
            return "http://203.0.113.10/paysdk/index.php/external/" + getName() + "/callback";
        } else {
            return "http://sdk.pay.example/index.php/external/" + getName() + "/callback";
        }
    }

    /**
     * 获取第三方计费
     */
    public Double getPrice() {
        if (SDKDEBUG) {
            return Double.valueOf(0.01);
        } else {
            return Double.valueOf(IxnoNexCommon.getInstance().getPrice());
        }
    }

    /*游戏内部用*/
    public int getPriceInt() {
        // Truncates the price toward zero but never returns less than 1: 0.01 gives 0 and then 1,
        // and 6.8 gives 6.
        return Math.max(1, (int) (getPrice() / 1.0));
    }

    public void pause() {
        // 有些第三方SDK需要在这里执行相关操作使得在余额不足的时候弹出充值界面
    }
    // 预留接口，与 pause() 对应
    public void Resume() {
    }
    
    public  void onThirdLoginOut(){
    	//切换账号时在回调里调用此函数改变状态
    	
    }
    public  void bindAccount(){

    	
    }
    /**
     * Called only after createOrder has stored the new order number, so getOrder is already valid
     * inside it.
     */
    protected abstract void pay();
    // 登陆接口
    public void openLogin() {

    }

    public Activity getCurActivity() {
        return IxnoNexCommon.getInstance().getCurrentActivity();
    }

    protected void createOrder() {
            createOrderByName(getName());
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the manager; only
     * message 0 does anything.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    createOrder();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The name becomes part of the path, for example "pay/foo/createOrder?", and the product id,
     * extra parameters and the game's own order number go in the query data.
     */
    public void createOrderByName(final String name) {
        final Activity activity = getCurActivity();

        GSRequestTool.startRequest(activity, new GSRequestInterface() {

            @Override
            public String onRequestStart() {
                Map<String, String> data = new HashMap<String, String>();

                data.put("product_id", IxnoNexCommon.getInstance().getProductName());
                data.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
                data.put("out_order_no",IxnoNexCommon.getInstance().getGameOrder_no());
                return NetWorkUrlTool.initUrl(activity, "pay/" + name + "/createOrder?", data);
            }

            @Override
            public void onRequestFinish(Object obj) {
            	
                JSONObject jsonObject = (JSONObject) obj;
                try {
                    // The order number is stored before pay() runs; a missing order_no throws
                    // JSONException, which is printed, and pay() is not called.
                    mOrder_no = jsonObject.getString("order_no");
                    create_order = false;
                    Log.d("xioami321","支付");
                    pay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailed(String msg) {
            	// The first failure sends the order request again, sets the flag and reports error
            	// code 1021 through GSErrorTool; a failure while the flag is set only shows the
            	// message and clears the flag, so no further request is sent.
            	if(!create_order){
            		createOrder();
            		create_order=true;
            		GSErrorTool.sendError("1021", activity);
            	}else{
            		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            		create_order = false;
            	}
                
            }

            @Override
            public boolean getActivityRunnable() {
                return true;
            }
        });
    }

    /**
     * Reports status 1 with both order numbers to pay/{name}/callback; a non-null response calls
     * onPaySuccess and a failure shows a toast and calls onPayFailed, while a null response calls
     * neither hook.
     */
    public final void sendOrderResult(final String order, final String third_order) {
        final Activity activity = getCurActivity();
        GSRequestTool.startRequest(activity, new GSRequestInterface() {

            @Override
            public boolean getActivityRunnable() {
                return true;
            }

            @Override
            public String onRequestStart() {
                Map<String, String> data = new HashMap<String, String>();

                data.put("order_no", order);
                data.put("third_order_no", third_order);
                data.put("status", "1");

                return NetWorkUrlTool.initUrl(activity, "pay/" + getName() + "/callback?", data);
            }

            @Override
            public void onRequestFinish(Object obj) {
                if (obj != null) {
                    onPaySuccess();
                }
            }

            @Override
            public void onRequestFailed(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                onPayFailed();
            }
        });
    }
    /**
     * Opens the result screen with the order number; getCurActivity is called twice here and must
     * return an activity both times.
     */
    public void getResult(String order) {
        Intent i = new Intent();
        i.setClass(getCurActivity(), HandlerResultThirdActivity.class);
        i.putExtra("order_no", order);
        getCurActivity().startActivity(i);
    }
    public String getOrder() {
        return mOrder_no;
    }
    /**
     * Empty hooks that a subclass overrides to react to the outcome reported by sendOrderResult.
     */
    public void onPaySuccess() {

    }
    public void onPayFailed() {

    }



}
