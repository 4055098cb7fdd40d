/*
 * Public entry point of the SDK. init passes every argument straight on to the IxnoNexCommon
 * singleton.
 */
package com.ixnonex.tvpay;

/**
 * SDK入口
 */
public class IxnoNex {

	/**
	 * 初始化SDK：appId、应用名、环境(IxnoNexCommon.SANDBOX_ENV/PROD_ENV)、渠道号、回调(游戏的Activity)
	 */
	public static void init(int appId, String appName, int env, int channel, TvPayListener listener) {
		IxnoNexCommon.getInstance().init(appId, appName, env, channel, listener);
	}
}
