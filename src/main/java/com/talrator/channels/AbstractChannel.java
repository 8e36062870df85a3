/*
 * Base for the per-store channel integrations: subclasses must implement setup, teardown, exit
 * behaviour and lifecycle handling. Optional features default to off: no login screen, logout
 * button or share API. Default logout and game-event handling only log, and default sharing logs
 * before handing off to a common utility.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talrator.services.utils;

public abstract class AbstractChannel {
	public abstract void initializeChannel(Activity activity);
	public abstract void applicationHeater(Application application);
	public abstract void deinitializeChannel();
	public abstract boolean hasExitDialog();
	public abstract boolean exitOnDeinit();
	public abstract boolean isInitialized();
	/**
	 * lifeCycle uses the codes MyBilling sends: 1 create to 8 new intent.
	 */
	public abstract void onActivityLifeCycle(int lifeCycle);

	/**
	 * These defaults all report false, so callers treat a channel that doesn't override them as
	 * lacking the feature.
	 */
	public boolean isShowLoginScreen(){return false;}
	
	public boolean isShowLogoutButton() {return false;}
	
	public boolean hasShareAPI() {return false;}
	
	public void doLogout() {
		Log.i("MySDK Common Java", "Logout stub called. This channel doesn't have its own logout function!");
	}
	
	public void SharePictureAndText(Context context,String content,String imageAbsolutePath){
		Log.i("MySDK Common Java", "Sharing stub called. This channel doesn't have its own sharing API!");
		// Despite the stub message, sharing still happens here through the shared utility, with
		// the same three arguments.
		utils.SharePictureAndText(context, content, imageAbsolutePath);
	}

	/*
	 * GAME EVENTS FOR ALL CHANNELS. NOT ALL ARE MANDATORY
	 * 1: PauseGame (Maybe show Pause Menu on Top)
	*/
	public void onGameEvent(int gameEventID){
		// Only logs; a subclass overrides this to act on ids such as 1, pause.
		Log.i("MySDK Common Java", "Channel Game Event called with GameEventID " + gameEventID);

	}
}
