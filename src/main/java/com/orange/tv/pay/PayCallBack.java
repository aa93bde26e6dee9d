/*
 * Callback that receives the outcome of a payment for a given order.
 */
package com.orange.tv.pay;

public interface PayCallBack {
	public void onPayServer(String orderInfo, boolean payStatus, String payInfo);
}
