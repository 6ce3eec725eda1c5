/*
 * Stores the Application object statically in onCreate so instance() can return it; null before
 * then.
 */
package com.zensara.ercet;

import android.app.Application;

public class ErApplication extends Application {
	private static ErApplication gInstance;
	
	public static ErApplication instance(){
		return gInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		gInstance = this;
	}
}
