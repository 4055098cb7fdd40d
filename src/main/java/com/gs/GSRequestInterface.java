/*
 * Callbacks for one GSRequestTool request: the address comes first, then at most one result, on
 * the main thread.
 */
package com.gs;

/**
 * 一次网络请求：onRequestStart给出请求地址，结果在主线程回调
 */
public interface GSRequestInterface {
	String onRequestStart();

	void onRequestFinish(Object obj);

	void onRequestFailed(String msg);

	/** 界面还活着时才回调结果 */
	boolean getActivityRunnable();
}
