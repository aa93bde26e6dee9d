package com.cmgame.homesdk;

import java.util.UUID;

/**
 * Stand-in for the operator billing SDK (billing is not rebuilt): answers each token request with
 * a fresh token made for it and never reports a payment as made.
 */
public class HomeSDK {

	public HomeSDK() {
	}

	public void reqPayToken(PaymentInfo info, String requestIP, OnTokenStatusListener listener) {
		listener.onTokenGot(UUID.randomUUID().toString(), requestIP);
	}
}
