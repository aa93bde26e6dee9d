/*
 * Declares the single payment call that TvPayControl forwards each request to.
 */
package com.orange.tv.pay;

public interface ITvPay {
	
	public void pay(String type, float monney, String orderInfo, String productName, String goodsdesc, PayCallBack callback);
}
