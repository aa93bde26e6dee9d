/*
 * Lazily created singleton holding Wimi Unicom billing items. It builds a "weimi_unicom:[...]"
 * string for an amount, in the same format as the telecom list.
 */
package com.orange.tv.pay;

import java.util.ArrayList;

public class WimiUnicomData {

	private static WimiUnicomData data;

	
	private ArrayList<WimiUnicomPayData> itemIdList;
	
	public static WimiUnicomData getInstance() {
		if (data == null) {
			data = new WimiUnicomData();
		}
		return data;
	}

	private WimiUnicomData() {
		this.itemIdList = new ArrayList<WimiUnicomPayData>();
	}
	
	public void addWimiUnicomData(WimiUnicomPayData payData) {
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
	 * "weimi_unicom:[" is returned.
	 */
	public String getItemIdToString(String monney) {
		String sourceData = "weimi_unicom:[";
		for (WimiUnicomPayData payData : itemIdList) {
			if (payData.getMonney().equals(monney)) {
				sourceData = sourceData + payData.getItemId() + ":" + payData.getItemName() + ":" 
							+ payData.getMonney() + "]";
			}
		}
		return sourceData;
	}
}
