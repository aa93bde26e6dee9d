/*
 * Looks up a billing entry by amount and asks HomeSDK for a pay token, then reports the result to
 * a connected client. MobileData is a lazily created singleton: initHomeSDK stores the SDK and
 * creates the entry list, addMobileData fills it, and getMoneyToString reads it. The token arrives
 * through a listener callback, so the reply to the client is sent asynchronously. When no entry
 * matches, the reply is sent right away.
 */
package com.orange.tv.pay;

import android.util.Log;

import com.cmgame.homesdk.HomeSDK;
import com.cmgame.homesdk.OnTokenStatusListener;
import com.cmgame.homesdk.PayResultInfo;
import com.cmgame.homesdk.PaymentInfo;
import com.orange.tv.model.ClientDevice;
import com.orange.tv.server.TVseverClient;

import java.util.ArrayList;

public class MobileData {

	private static MobileData data;

	/**
	 * Created only in initHomeSDK, so addMobileData before that call throws NullPointerException,
	 * and a second initHomeSDK call discards every entry added so far.
	 */
	private ArrayList<MobilePayData> tokenList;
	private HomeSDK homeSDK;
	
	public static MobileData getInstance() {
		if (data == null) {
			data = new MobileData();
		}
		return data;
	}
	
	public void initHomeSDK(HomeSDK homeSDK) {
		this.homeSDK = homeSDK;
		this.tokenList = new ArrayList<MobilePayData>();
	}

	public void addMobileData(MobilePayData mobilePayData) {
		tokenList.add(mobilePayData);
	}
	
	/**
	 * Matching compares amount strings exactly, so "6" and "6.0" differ; with several matches the
	 * last one's label and index win.
	 */
	public void getMoneyToString(final String monney, final String orderInfo, String ip, final ClientDevice client) {
		String payLabel = "";
		String index = "";
		// Before initHomeSDK the list is null, the loop is skipped, and the empty reply below is
		// sent.
		if (tokenList != null) {
			for (MobilePayData infoData : tokenList) {
				Log.e("ERROR", "getMonney:" + infoData.getMonney() + "+++++++" + monney);
				if (infoData.getMonney().equals(monney)) {
					payLabel = infoData.getLabel();
					index = infoData.getIndex();
				}
			}
		}
		Log.e("ERROR", "_______________PayLabel:" + payLabel);
		// An empty label means no match (or a matching entry with an empty label), and both take
		// the else branch.
		if (payLabel.length() > 0) {
			PaymentInfo info = new PaymentInfo();
			info.setUseSms("0");
			info.setBillingIndex(index);
			info.setPropertyId(payLabel);
			info.setCpparam(orderInfo);
			
			OnTokenStatusListener listener=new OnTokenStatusListener() {
				
				@Override
				public void onTokenPayResult(String payType, String tokenInfo,
						PayResultInfo result) {
				}
				
				@Override
				public void onTokenGot(String token, String requestIP) {
					// For amount "6" and token T the client receives "home_mobile:[6:T]".
					TVseverClient.sendSystemMessage(client.getId(), 
							"home_mobile:[" + monney + ":" + token + "]");
				}
			};
			
			// Returns before the token exists; the result comes only through onTokenGot, and
			// onTokenPayResult ignores pay results.
			homeSDK.reqPayToken(info, ip, listener);
		} else {
			// The no-match reply keeps the same shape with both fields empty: "home_mobile:[:]".
			TVseverClient.sendSystemMessage(client.getId(), "home_mobile:[" + ":" + "]");
		}
	}
}
