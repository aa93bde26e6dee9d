package com.orange.tv.util;

import com.orange.tv.model.BaseMessage;

public class MessageHelper {
	
	private static String FROM = "from=";
	private static String BODY = "&body=";
	private static String ISSYSTEM = "&isSystem=";

	/**
	 * Expects "from=...&body=...&isSystem=..." as written by encode. Returns null without "from="
	 * or "&body=", and throws if "&isSystem=" is absent.
	 */
	public static BaseMessage decode(String str){
		// Trimming drops the newline that encode appends.
		String messageStr = str.trim();
		BaseMessage message = null;
		if(messageStr.indexOf(FROM) != -1 && messageStr.indexOf(BODY) != -1){
			String from = messageStr.substring(FROM.length(), messageStr.indexOf(BODY));
			String body = messageStr.substring(messageStr.indexOf(BODY) + BODY.length(), messageStr.indexOf(ISSYSTEM));
			// Any value other than "true" (ignoring case) decodes as false.
			boolean isSystem = Boolean.valueOf(messageStr.substring(messageStr.indexOf(ISSYSTEM) + ISSYSTEM.length()));
			message = new BaseMessage(from, body, isSystem);
		}
		
		return message;
	}
	
	public static String encode(BaseMessage message){
		StringBuilder sb = new StringBuilder();
		sb.append(FROM).append(message.getFrom());
		sb.append(BODY).append(message.getBody());
		sb.append(ISSYSTEM).append(message.isSystem());
		sb.append("\n");
		return sb.toString();
	}
}
