/*
 * Shared API addresses and push sender id.
 */
package com.dortavan.callme.utils;

public class Constants {
	// The system property callme.api.url points the app at another API server, e.g. one on this machine.
	public static final String BASE_URL = System.getProperty("callme.api.url", "http://service.example/api/");
	/**
	 * Fixed at class load, so setting the property afterwards changes neither URL.
	 */
	public static final String IMAGES_URL = BASE_URL + "images/";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
}
