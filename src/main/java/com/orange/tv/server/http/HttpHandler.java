/*
 * Empty interface; WebServer.registerHandler accepts implementations of it under a name.
 */
package com.orange.tv.server.http;

public interface HttpHandler {
	
}
