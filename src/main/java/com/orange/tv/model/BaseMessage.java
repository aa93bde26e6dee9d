/*
 * Serializable message holding a sender, a body and a system flag. The body predicates recognise
 * control messages: heartbeat, first connection and UDP confirmation. toMessage keeps only the
 * sender and body and drops the flag.
 */
package com.orange.tv.model;

import java.io.Serializable;

public class BaseMessage implements Serializable {
	private static final long serialVersionUID = 5494067922554427395L;
	private String from;
	private String body;
	private boolean isSystem;

	public BaseMessage(String from, String body, boolean isSystem) {
		this.from = from;
		this.body = body;
		this.isSystem = isSystem;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}



	/**
	 * Exact match, while the two checks below only test the prefix; all three throw
	 * NullPointerException when body is null.
	 */
	public boolean isHreatbeat() {
		return body.equals("hreatbeat");
	}

	public boolean isFirstConn() {
		return body.startsWith("firstConn");
	}

	public boolean isConfirmUdp() {
		return body.startsWith("confirmUdp");
	}

	public boolean isSystem() {
		return isSystem;
	}

	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public Message toMessage() {
		return new Message(from, body);
	}

	@Override
	public String toString() {
		return "BaseMessage [from=" + from + ", body=" + body + ", isSystem="
				+ isSystem + "]";
	}
}
