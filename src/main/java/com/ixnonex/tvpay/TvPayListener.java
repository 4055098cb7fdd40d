/*
 * Callback contract through which the game hears SDK events: initialisation progress, the login
 * outcome, a payment result with type, product, user and method, leaving payment, binding success,
 * balance updates, and account or gesture information.
 */
package com.ixnonex.tvpay;

public interface TvPayListener {
	// 初始化成功
	public void onSDKInitSuccess();
	
	// 初始化中
	public void onSDKInitialize();
		
	// 初始化失败
	public void onSDKInitFailed();
	
	// 登录优开账号成功
	public void onLoginSuccess(LoginAccount account);
	
	// 登录优开账号失败
	public void onLoginFailed();
	
	// 支付回调
	public void onPayResult(Boolean isSuccess, int payType, String productId, String userID, String method);
	
	
	// 游客登录
	public void TouristLogin();
	
	// 退出支付
	public void onExitPay();
	
	// SDK登录画面
	public void SDKAccountLogin();
	
	// 绑定成功
	public void BindSuccess();

	public void getIxnonexGestureInfo(String gesture, String name);

	public void onBalanceUpdated(int result);
	
	public void getIxnonexInfo(IxnonexAccount account);
}
