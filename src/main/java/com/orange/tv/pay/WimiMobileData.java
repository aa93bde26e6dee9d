/*
 * Lazily created singleton holding Wimi mobile billing items. It builds a "weimi_mobile:[...]"
 * string for an amount, in the same format as the telecom list.
 */
package com.orange.tv.pay;

import java.util.ArrayList;

public class WimiMobileData {

	private static WimiMobileData data;

	
	private ArrayList<WimiMobilePayData> itemIdList;
	
	public static WimiMobileData getInstance() {
		if (data == null) {
			data = new WimiMobileData();
		}
		return data;
	}

	private WimiMobileData() {
		this.itemIdList = new ArrayList<WimiMobilePayData>();
	}
	
	public void addWimiMobileData(WimiMobilePayData payData) {
		itemIdList.add(payData);
	}
	
	
	/**
	 * Returns true when at least one item has been added, so despite the name true means items are
	 * present.
	 */
	public boolean getCodeIsNull() {
		return itemIdList.size() > 0;
	}
	
	/**
	 * Each entry with an equal amount string appends "itemId:itemName:amount]"; with no match only
	 * "weimi_mobile:[" is returned.
	 */
	public String getItemIdToString(String monney) {
		String sourceData = "weimi_mobile:[";
		for (WimiMobilePayData payData : itemIdList) {
			if (payData.getMonney().equals(monney)) {
				sourceData = sourceData + payData.getItemId() + ":" + payData.getItemName() + ":" 
							+ payData.getMonney() + "]";
			}
		}
		return sourceData;
	}
}
