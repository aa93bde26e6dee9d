/*
 * Reacts to server events for OgTVGame; only received messages trigger any work, connects are just
 * logged, and close or drop do nothing. Message bodies are colon-separated and routed by which
 * carrier marker they contain, tested in the order mobile, unicom, telecom, so a body with several
 * markers takes the first matching branch. Most branches answer the sending client with a system
 * message built by a pay-data singleton.
 */
package com.orange.tv.main;

import android.util.Log;

import com.orange.tv.model.ClientDevice;
import com.orange.tv.model.Message;
import com.orange.tv.notification.ServerSystemNotification;
import com.orange.tv.pay.MobileData;
import com.orange.tv.pay.TelecomData;
import com.orange.tv.pay.UnicomData;
import com.orange.tv.pay.WimiMobileData;
import com.orange.tv.pay.WimiUnicomData;
import com.orange.tv.server.TVseverClient;

class OgTVGameSystemListener extends ServerSystemNotification {

	private OgTVGame ogTVGame;

	public OgTVGameSystemListener(OgTVGame ogTVGame) {
		this.ogTVGame = ogTVGame;
	}

	@Override
	public void onConnect(ClientDevice c) {
		System.out.println("TVGameActivity.onConnect:" + c.getName());
	}

	@Override
	public void onReceive(ClientDevice client, Message message) {
		// A message with a null body is ignored.
		if(message.getBody() != null){
			if(message.getBody().contains("MOBILE_CONTENT")){
				String[] monney = message.getBody().split(":");
				if(monney.length < 2){
					return;
				}
				
				// Example "MOBILE_CONTENT:a:b:c": when the Wimi mobile code is set, all three
				// values and the client go to MobileData and nothing is sent here; otherwise only
				// "a" is converted and sent back.
				if(!WimiMobileData.getInstance().getCodeIsNull()){
					if(monney.length < 4){
						return;
					}
					MobileData.getInstance().
					getMoneyToString(monney[1], monney[2], monney[3],client);
					
				}else{
					TVseverClient.sendSystemMessage(client.getId(), 
							WimiMobileData.getInstance().getItemIdToString(monney[1]));
				}
				
			}else if(message.getBody().contains("UNICOM_CONTENT")){
				
				String[] monney = message.getBody().split(":");
				if(monney.length < 2){
					return;
				}
				
				// When the Wimi unicom code is set, UnicomData converts the value; otherwise
				// WimiUnicomData does.
				if(!WimiUnicomData.getInstance().getCodeIsNull()){
					Log.e("_____", "_______________");
				TVseverClient.sendSystemMessage(client.getId(), UnicomData.getInstance().getMoneyToString(monney[1]));
				}else{
					Log.e("+++++", "+++++++++++++++");

					TVseverClient.sendSystemMessage(client.getId(), 
							WimiUnicomData.getInstance().getItemIdToString(monney[1]));
				}
				
				
			}else if(message.getBody().contains("TELECOM_CONTENT")){
				
				String[] monney = message.getBody().split(":");
				if(monney.length < 2){
					return;
				}
				// Telecom has one path and needs only the first value after the marker.
				TVseverClient.sendSystemMessage(client.getId(), 
						TelecomData.getInstance().getItemIdToString(monney[1]));
				
			}
		}
		
	}

	@Override
	public void onClose(ClientDevice client) {
		
		
	}

	@Override
	public void onDorp() {
		
		
	}

}
