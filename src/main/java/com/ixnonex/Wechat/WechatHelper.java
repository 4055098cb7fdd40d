/*
 * Finds the first product in the IxnoNexCommon table whose price matches. When two products share
 * a price, the one earlier in products.json wins.
 */
package com.ixnonex.Wechat;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

public class WechatHelper {
	/**
	 * 根据价格取商品，没有该价格的商品时返回null
	 */
	public static Constants.ProductItem getProductItem(int price) {
		for (Constants.ProductItem item : IxnoNexCommon.getInstance().getProducts()) {
			if (item.price == price) {
				return item;
			}
		}
		return null;
	}
}
