/*
 * An immutable price point whose item id, name and amount are strings fixed at construction and
 * only read back through getters.
 */
package com.orange.tv.pay;

/**
 * One price point: item id, item name and amount.
 */
public class WimiMobilePayData {
	private String itemId;
	private String itemName;
	private String monney;

	public WimiMobilePayData(String itemId, String itemName, String monney) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.monney = monney;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getMonney() {
		return monney;
	}
}
