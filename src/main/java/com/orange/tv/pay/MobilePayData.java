package com.orange.tv.pay;

/**
 * One mobile (HomeSDK) price point: amount, billing property id and billing index.
 */
public class MobilePayData {
	private String monney;
	private String label;
	private String index;

	public MobilePayData(String monney, String label, String index) {
		this.monney = monney;
		this.label = label;
		this.index = index;
	}

	public String getMonney() {
		return monney;
	}

	public String getLabel() {
		return label;
	}

	public String getIndex() {
		return index;
	}
}
