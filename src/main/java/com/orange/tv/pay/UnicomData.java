/*
 * Lazily created singleton that pairs Unicom billing entries with a code value read from an asset.
 * init loads the code value through SAXUnicomData, addUnicomData fills the list, and
 * getMoneyToString builds the "home_unicom:[...]" string for an amount. Without init the code
 * value stays null and shows as "null" in the output.
 */
package com.orange.tv.pay;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class UnicomData {

	private static UnicomData data;
	
	private ArrayList<UnicomPayData> unicomList;
	
	private String codeValue;
	private String game;
	private String props;
	
	public static UnicomData getInstance() {
		if (data == null) {
			data = new UnicomData();
		}
		return data;
	}

	/**
	 * An IOException leaves the code value as an empty string rather than null.
	 */
	public void init(Context context) {
		try {
			codeValue = SAXUnicomData.getUnicomPayData(context);
			Log.e("ERROR", "支付:" + codeValue);
		} catch (IOException e) {
			e.printStackTrace();
			this.codeValue = "";

		}
	}

	private UnicomData() {
		this.unicomList = new ArrayList<UnicomPayData>();
	}
	
	public void addUnicomData(UnicomPayData data) {
		unicomList.add(data);
	}
	
	/**
	 * Every entry whose amount string matches appends "code:vacCode:game:props:amount]". With code
	 * C and entry V, G, P, "5" this gives "home_unicom:[C:V:G:P:5]". With no match only the prefix
	 * is returned.
	 */
	public String getMoneyToString(String money) {
		Log.e("ERROR", "接收到的支付金额：" + money);
		String sourceData = "home_unicom:[";
		for (UnicomPayData payData : unicomList) {
			if (payData.getMonney().equals(money)) {
				sourceData = sourceData +  
						      codeValue + ":" + payData.getVacCode() +  ":" + 
						      payData.getGame() + ":" + payData.getProps() + ":" + payData.getMonney() + "]";
				Log.e("ERROR", "支付数据：" + sourceData);
			}
		}
		return sourceData;
	}

}
