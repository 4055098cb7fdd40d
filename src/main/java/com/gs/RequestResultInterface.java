/*
 * Lets the order poller report and check whether its screen is still alive.
 */
package com.gs;

/**
 * 订单或扫码结果的轮询回调
 */
public interface RequestResultInterface {
	void onResult();

	void onFailed();

	boolean getActivityRunnable();
}
