/*
 * Holds a user's id and name exactly as given, read-only, with no checks on null.
 */
package com.ixnonex.tvpay;

/**
 * 登录账号：用户id与名称
 */
public class LoginAccount {
	private String mId;
	private String mName;

	public LoginAccount(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
