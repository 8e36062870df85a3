/*
 * Implements the channel with no SDK behind it. initializeChannel and deinitializeChannel only
 * flip the flag that isInitialized reports. The channel shows no exit dialog of its own, does not
 * exit on deinit, and only logs lifecycle calls.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * The default channel, for builds with no channel SDK. Logout, sharing and game events keep
 * AbstractChannel's defaults.
 */
public class Channel extends AbstractChannel {
	private boolean initialized;

	@Override
	public void initializeChannel(Activity activity) {
		initialized = true;
	}

	@Override
	public void applicationHeater(Application application) {
		Log.i("MySDK Common Java", "Default channel has no SDK to warm up.");
	}

	@Override
	public void deinitializeChannel() {
		initialized = false;
	}

	@Override
	public boolean hasExitDialog() {
		return false;
	}

	@Override
	public boolean exitOnDeinit() {
		return false;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void onActivityLifeCycle(int lifeCycle) {
		Log.i("MySDK Common Java", "Channel Activity LifeCycle called with LifeCycle " + lifeCycle);
	}
}
