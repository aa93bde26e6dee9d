/*
 * Mutable holder pairing a client device with a BaseMessage; neither value is checked, so either
 * may be null.
 */
package com.orange.tv.model;

public class BroadcastMessage {
	private ClientDevice client;
	private BaseMessage message;
	public BroadcastMessage(ClientDevice client, BaseMessage message) {
		super();
		this.client = client;
		this.message = message;
	}
	public ClientDevice getClient() {
		return client;
	}
	public void setClient(ClientDevice client) {
		this.client = client;
	}
	public BaseMessage getMessage() {
		return message;
	}
	public void setMessage(BaseMessage message) {
		this.message = message;
	}

	
}
