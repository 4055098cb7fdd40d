/*
 * Holds shared constants: a text colour, the build's debug flag, and the immutable product record
 * that IxnoNexCommon builds from products.json.
 */
package com.ixnonex.tvpay;

import android.graphics.Color;

public class Constants {
	/** 未选中输入框的文字颜色 */
	public static final int GSGreen = Color.rgb(0x2e, 0xb8, 0x6a);

	/**
	 * Follows the app's BuildConfig, so it is true only in debug builds.
	 */
	public static final boolean DEBUG = org.cocos2dx.crazyChampion.BuildConfig.DEBUG;

	/**
	 * 商品：商店id、名称、价格(元)、是否为金币商品
	 */
	public static class ProductItem {
		public final String id;
		public final String name;
		public final int price;
		public final boolean isGold;

		public ProductItem(String id, String name, int price, boolean isGold) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.isGold = isGold;
		}
	}
}
