package com.dortavan.callme.utils;

public class Constants {
	public static final String BASE_URL = "http://service.example/api/";
	public static final String IMAGES_URL = "http://service.example/api/images/";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
}
