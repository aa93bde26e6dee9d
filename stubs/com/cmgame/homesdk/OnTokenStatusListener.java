package com.cmgame.homesdk;

/**
 * Stand-in for the operator billing SDK's token listener (billing is not rebuilt).
 */
public interface OnTokenStatusListener {

	void onTokenGot(String token, String requestIP);

	void onTokenPayResult(String payType, String tokenInfo, PayResultInfo result);
}
