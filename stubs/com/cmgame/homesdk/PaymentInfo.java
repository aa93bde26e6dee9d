package com.cmgame.homesdk;

/**
 * Stand-in for the operator billing SDK's payment request (billing is not rebuilt).
 */
public class PaymentInfo {
	private String useSms;
	private String billingIndex;
	private String propertyId;
	private String cpparam;

	public void setUseSms(String useSms) {
		this.useSms = useSms;
	}

	public void setBillingIndex(String billingIndex) {
		this.billingIndex = billingIndex;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public void setCpparam(String cpparam) {
		this.cpparam = cpparam;
	}
}
