/*
 * Shows a centred image on a black screen, then records a start event and installs a RewardSystem
 * in Settings. After the time-out from Settings, it picks the next Activity. It opens a channel
 * splash class if one can be loaded, else a channel login class, else the game Activity named in
 * Settings. Settings are saved to the phone first when JSON data was read. The splash then
 * finishes itself without animation, even when the launch failed.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrator.analytics.AnalyticsSystem;
import com.talrator.analytics.RewardSystem;

public class MySplashScreen extends Activity {
	/**
	 * Static, so shared by every instance; onCreate clears it and the delayed task sets it, so
	 * each created splash starts at most one next Activity.
	 */
	private static boolean isNextStarted;
	/**
	 * Built with the activity on the thread that created it, so the delayed task runs on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isNextStarted = false;
		ImageView myImage = new ImageView(this);
		// The drawable is looked up by name at run time, so it comes from the app's own package
		// resources.
		int r = getResources().getIdentifier("my_transparent", "drawable", getPackageName());
		myImage.setImageResource(r);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Centre image on screen
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// Add a margin to image
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		layoutParams.setMargins(px, px, px, px);
		myImage.setLayoutParams(layoutParams);

		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		myLayout.setLayoutParams(rootLayoutParams);
		myLayout.setBackgroundColor(Color.BLACK);
		myLayout.addView(myImage);

		setContentView(myLayout);

		// Both of these run at once in onCreate, not after the time-out.
		new AnalyticsSystem(this).saveStartEvent();
		
		Settings.Instance.setRewardSystem(new RewardSystem(this));

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = null;
				Log.i("MySDK Common Java","Splash Screen time is over. Moving to next activity.");

				try {
					// Settings go to the phone only when JSON data was read; otherwise nothing is
					// saved here.
					if (Settings.Instance.isJsonRead()){
						Log.i("MySDK Common Java","JSON data is received and in use. Going to save settings to phone.");
						Settings.Instance.saveToPhone(MySplashScreen.this);
					}

					try {
						// Lookup order is ChannelSplash, then LoginScreen, then the configured
						// game Activity; the first class that loads wins.
						Class<?> nextCls = Class.forName("com.talrator.channels.ChannelSplash");
						Log.e("MySDK Common Java","Channel has a splash screen, moving to channel splash screen Activity.");
						i = new Intent(MySplashScreen.this, nextCls);
					} catch (ClassNotFoundException e){
						try {
							Class<?> nextCls = Class.forName("com.talrator.channels.LoginScreen");
							Log.e("MySDK Common Java","Channel has a login screen, moving to channel login screen Activity.");
							i = new Intent(MySplashScreen.this, nextCls);
						} catch (ClassNotFoundException ee){ // No channel splash or login screen.
							Log.e("MySDK Common Java","Moving to Activity set in AndroidManifest.xml meta-data 'com_talrator_game_activity':" + Settings.Instance.getGameActivityName());
							// If this name cannot be loaded either, the ClassNotFoundException
							// goes to the outer catch and no Activity is started.
							i = new Intent(MySplashScreen.this, Class.forName(Settings.Instance.getGameActivityName()));
						}
					}
					// Stops a second start if the flag is already set.
					if(!isNextStarted){
						isNextStarted = true;
						startActivity(i);
					}
				} catch (ClassNotFoundException e) {
					Log.e("MySDK Common Java","Game Activity class not found:" + Settings.Instance.getGameActivityName());
					ExceptionHandler.HandleException(MySplashScreen.class.getName(), "onCreate", e, true);
				} catch (Exception e) {
					Log.e("MySDK Common Java","Problems launching Game Activity.");
					ExceptionHandler.HandleException(MySplashScreen.class.getName(), "onCreate", e, true);
				}

				// Close splash activity so it won't be accessed later
				MySplashScreen.this.finish();
				// Passing 0 for both animations drops the closing transition.
				overridePendingTransition(0, 0); // Destroy Animation
			}
		}, Settings.Instance.getSplashTimeOut());
	}

	/** A splash left before its time-out opens nothing. */
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, including the delayed launch task.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
