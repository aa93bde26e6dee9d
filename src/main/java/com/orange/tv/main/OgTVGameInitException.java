/*
 * Checked exception OgTVGame throws for null constructor arguments or a missing control asset.
 */
package com.orange.tv.main;

/**
 * 初始化异常
 */
public class OgTVGameInitException extends Exception {

	public OgTVGameInitException (String message){
		super(message);
	}
}
