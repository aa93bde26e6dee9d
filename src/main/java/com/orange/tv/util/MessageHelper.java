/*
 * Converts a BaseMessage to and from the one-line text form "from=…&body=…&isSystem=…", where
 * encode writes it and decode parses it back. It also wraps a socket stream in an
 * ObjectInputStream whose class resolution accepts only BaseMessage.
 */
package com.orange.tv.util;

import com.orange.tv.model.BaseMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class MessageHelper {
	
	private static String FROM = "from=";
	private static String BODY = "&body=";
	private static String ISSYSTEM = "&isSystem=";

	/**
	 * Returns null unless both "from=" and "&body=" occur. From runs from index 5 to "&body=",
	 * body runs up to "&isSystem=", and the rest is read as a boolean. For example,
	 * "from=tv&body=hi&isSystem=true\n" gives tv, hi, true; any text except true in any case gives
	 * false.
	 */
	public static BaseMessage decode(String str){
		String messageStr = str.trim();
		BaseMessage message = null;
		if(messageStr.indexOf(FROM) != -1 && messageStr.indexOf(BODY) != -1){
			String from = messageStr.substring(FROM.length(), messageStr.indexOf(BODY));
			String body = messageStr.substring(messageStr.indexOf(BODY) + BODY.length(), messageStr.indexOf(ISSYSTEM));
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
		// The trailing newline closes the line; decode trims it away before parsing.
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * socket方式的对象流：只读BaseMessage和握手的String，其他类不解析
	 */
	public static ObjectInputStream newObjectInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Names are compared before any class is loaded, so a stream naming any other
				// class fails with InvalidClassException without resolving it.
				if (!BaseMessage.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "not a message");
				}
				return super.resolveClass(desc);
			}
		};
	}
}
