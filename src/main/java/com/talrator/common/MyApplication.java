package com.talrator.common;

import android.app.Application;

import com.talrator.billing.MyBilling;

/**
 * The Application class named in the manifest: it warms up the billing and channel side, which
 * loads the settings before the splash screen reads them.
 */
public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Loads the settings and the biller's values before any activity starts.
		MyBilling.applicationHeater(this);
	}
}
