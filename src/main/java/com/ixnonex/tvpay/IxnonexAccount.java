/*
 * Holds a login account plus a gold amount and an account type, both kept as the strings given to
 * the constructor.
 */
package com.ixnonex.tvpay;

/**
 * 优开账号：id、金币、名称、账号类型
 */
public class IxnonexAccount extends LoginAccount {
	private String mGold;
	private String mType;

	public IxnonexAccount(String id, String gold, String name, String type) {
		super(id, name);
		mGold = gold;
		mType = type;
	}

	public String getGold() {
		return mGold;
	}

	public String getType() {
		return mType;
	}
}
