/*
 * Maps names to HttpHandlers in a ConcurrentHashMap; registering a name again replaces its
 * handler, and looking up an unknown name returns null.
 */
package com.orange.tv.server.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字（请求路径）登记的HttpHandler
 */
public class HandlerManager {

	private Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();

	public void registerHandler(String name, HttpHandler handler) {
		handlers.put(name, handler);
	}

	public HttpHandler getHandler(String name) {
		return handlers.get(name);
	}
}
