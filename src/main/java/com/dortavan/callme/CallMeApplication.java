/*
 * Application subclass that sets up the shared image loader once per process, with default
 * settings, before any activity or service runs.
 */
package com.dortavan.callme;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CallMeApplication extends Application {
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();

		initImageLoader();
	}

	public void initImageLoader() {
		
 		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);

	    ImageLoader.getInstance().init(config);
	}
}
