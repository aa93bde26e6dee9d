/*
 * SDK version number that OgTVGame appends to the server identity string.
 */
package com.orange.tv.main;

public class OgTVSDKConfig {

	public static final int OGTVSDK_VERSION = 27459;
}
