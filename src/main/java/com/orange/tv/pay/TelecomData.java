/*
 * Lazily created singleton holding telecom billing items and building a "telecom:[...]" string for
 * a given amount.
 */
package com.orange.tv.pay;

import java.util.ArrayList;

public class TelecomData {

	private static TelecomData data;
	
	private ArrayList<TelecomPayData> itemIdList;
	
	public static TelecomData getInstance() {
		if (data == null) {
			data = new TelecomData();
		}
		return data;
	}

	private TelecomData() {
		this.itemIdList = new ArrayList<TelecomPayData>();
	}
	
	public void addTelecomData(TelecomPayData payData) {
		itemIdList.add(payData);
	}
	
	/**
	 * Each entry whose amount string equals the argument appends "itemId:itemName:amount]". For
	 * example amount "2" matching item "a" named "x" gives "telecom:[a:x:2]". With no match the
	 * result is just "telecom:[".
	 */
	public String getItemIdToString(String monney) {
		String sourceData = "telecom:[";
		for (TelecomPayData payData : itemIdList) {
			if (payData.getMonney().equals(monney)) {
				sourceData = sourceData + payData.getItemId() + ":" + payData.getItemName() + ":" 
							+ payData.getMonney() + "]";
			}
		}
		return sourceData;
	}
}
