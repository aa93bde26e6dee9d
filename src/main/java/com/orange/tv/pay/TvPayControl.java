/*
 * Singleton that forwards every pay request to the ITvPay implementation given to init.
 */
package com.orange.tv.pay;

public class TvPayControl {
	
	private static TvPayControl instance = new TvPayControl();
	
	private ITvPay tvPay;
	
	private TvPayControl(){}
	
	public static TvPayControl getInstance() {
		return instance;
	}
	
	/**
	 * Must be called before pay; otherwise tvPay is null and pay throws NullPointerException.
	 */
	public void init(ITvPay t) {
		this.tvPay = t;
	}
	
	public void pay(String type, float monney, String orderInfo, String productName, String goodsdesc, PayCallBack callback) {
		tvPay.pay(type, monney, orderInfo, productName, goodsdesc, callback);
	}
	
}
