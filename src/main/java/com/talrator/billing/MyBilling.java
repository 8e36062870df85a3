/*
 * Gives the game one static entry point that builds a biller and a channel, then forwards billing,
 * price and gift queries, exit, store links, lifecycle hooks, game events, logout and sharing to
 * them. The Application must call applicationHeater first and the launching Activity initializeApp
 * next; until then both fields are null and every forwarding call throws NullPointerException.
 * Lifecycle hooks and game events reach both objects, biller first. The Unity variants wrap
 * results so they arrive as UnitySendMessage calls to a named object and method, posted to the UI
 * thread when the context is an Activity.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.channels.AbstractChannel;
import com.talrator.channels.Channel;
import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.unity3d.player.UnityPlayer;

public class MyBilling {
	/**
	 * Package-visible and null until applicationHeater runs; most public methods dereference it
	 * with no null check.
	 */
	static AbstractBiller biller;
	/**
	 * Set together with biller; initializeApp also registers it with Settings so other code can
	 * reach the channel SDK.
	 */
	private static AbstractChannel channel;
	
	/* ------------------------------------------------------ **
	 * 
	 * Initialization code from here on
	 * 
	 * ------------------------------------------------------ */

	public static void applicationHeater(Application app){
		// Each call builds fresh instances, so calling this twice discards the first pair and
		// anything they set up.
		MyBilling.biller = new Biller();
		MyBilling.channel = new Channel();
		
		// The channel receives the Application before the biller does.
		channel.applicationHeater(app);
		biller.applicationHeater(app);
		
	}

	public static void initializeApp(Activity activity){

		// This is the only guard against skipping applicationHeater; the other methods fail later
		// with a bare NullPointerException.
		if(channel != null && biller != null){
			// Settings gets the channel before either side is initialised, and the channel is
			// initialised before the biller.
			Settings.Instance.setChannelSdk(channel);

			channel.initializeChannel(activity);
			biller.initialiseFromActivity(activity);
		} else{
			throw new NullPointerException("Channel and/or Biller is not properly initialized. Make sure MyBilling.applicationHeater() is called in Application class.");
		}
	}


	/* ------------------------------------------------------ **
	 *
	 * This section is for billing
	 *
	 * ------------------------------------------------------ */

	public static void doBilling(Context context, String billingIndex, ChinaBillingPayCallback chinaBillingPayCallback) {
		// The callback goes to the biller unchanged; doBillingUnity builds its own callback and
		// calls the biller directly.
		biller.doBilling(context, billingIndex, chinaBillingPayCallback);
	}
	
	public static String getPriceForBillingIndex(String index) {
		return biller.getPriceForBillingIndex(index);
	}
	
	public static int getAmountForBillingIndex(String index) {
		return biller.getAmountForBillingIndex(index);
	}

	public static String getNormalDiscountForBillingIndex(String billingIndex) {
		return biller.getNormalDiscountForBillingIndex(billingIndex);
	}
	

	public static int getIAPGiftAmountForBillingIndex(String billingIndex) {
		return biller.getIAPGiftAmountForBillingIndex(billingIndex);
	}

	public static boolean isIAPGiftEnabledForBillingIndex(String billingIndex) {
		return biller.isIAPGiftEnabledForBillingIndex(billingIndex);
	}

	public static String getIAPGiftText(String billingIndex) {
		return biller.getIAPGiftText(billingIndex);
	}

	public static long getIAPGiftRemainingTimeForBillingIndex(String billingIndex) {
		return biller.getIAPGiftRemainingTimeForBillingIndex(billingIndex);
	}

	public static boolean isIAPGiftDialogShownForBillingIndex(String billingIndex) {
		return biller.isIAPGiftDialogShownForBillingIndex(billingIndex);
	}

	public static void setIAPGiftDialogShownForBillingIndex(String billingIndex, boolean isShown) {
		biller.setIAPGiftDialogShownForBillingIndex(billingIndex, isShown);
	}


	/**
	 * Returns an int, not a boolean; the meaning of its values is set by the biller.
	 */
	public static int isMusicEnabled(){
		return biller.isMusicEnabled();
	}


	/* ------------------------------------------------------ **
	 * 
	 * This section is for exit
	 * 
	 * ------------------------------------------------------ */

	public static void exit(Context context, final TalraTorExitCallback onExitConfirmed) {
		// The channel is torn down only once the exit is confirmed, before the exit callback
		// fires; a cancelled exit leaves it running.
		biller.exit(context, new TalraTorExitCallback(new ITalraTorExitCallbackListener() {
			@Override
			public void onConfirmExit() {
				channel.deinitializeChannel();
				onExitConfirmed.onConfirmExit();
			}

			@Override
			public void onCancelExit() {
				onExitConfirmed.onCancelExit();
			}
		}));
	}
	
	/* ------------------------------------------------------ **
	 * 
	 * This section is for view more games
	 * 
	 * ------------------------------------------------------ */
	
	public static void viewMoreGames(Context context) {
		biller.viewMoreGames(context);
	}

	public static void viewMoreGames(Context context, Consts.GameStore store){
		biller.viewMoreGames(context, store);
	}

	/* ------------------------------------------------------ **
	 * 
	 * This section is for call back
	 * 
	 * ------------------------------------------------------ */
	public static void onPause(Context c) {
		// Each lifecycle hook sends one code to both sides, biller first: 1 create, 2 start, 3
		// restart, 4 resume, 5 pause, 6 stop, 7 destroy, 8 new intent. Only the biller also gets
		// the context.
		biller.onActivityLifeCycle(5, c);
		channel.onActivityLifeCycle(5);
	}

	public static void onResume(Context c) {
		biller.onActivityLifeCycle(4, c);
		channel.onActivityLifeCycle(4);
	}

	public static void onCreate(Context c) {
		biller.onActivityLifeCycle(1, c);
		channel.onActivityLifeCycle(1);
	}

	public static void onDestroy(Context c) {
		biller.onActivityLifeCycle(7, c);
		channel.onActivityLifeCycle(7);
	}

	public static void onNewIntent(Intent i) {
		// Here the biller gets the Intent itself in place of a context, and the channel still gets
		// only the code.
		biller.onActivityLifeCycle(8, i);
		channel.onActivityLifeCycle(8);
	}

	public static void onStart(Context c) {
		biller.onActivityLifeCycle(2, c);
		channel.onActivityLifeCycle(2);
	}

	public static void onRestart(Context c) {
		biller.onActivityLifeCycle(3, c);
		channel.onActivityLifeCycle(3);
	}

	public static void onStop(Context c) {
		biller.onActivityLifeCycle(6, c);
		channel.onActivityLifeCycle(6);
	}

	/* ------------------------------------------------------ **
	 *
	 * This section is specifically for Unity bindings
	 *
	 * ------------------------------------------------------ */

	public static void doBillingUnity(final Context context, String billingIndex, final String gameObject, final String callback) {

		// The BillingResult reaches Unity as the string from toJSON, sent to the gameObject and
		// method named by the caller.
		IChinaBillingListener chinaBillingListener = new IChinaBillingListener() {
			@Override
			public void onChinaBillingResult(final BillingResult result) {
				// Callback from Billing needs to run on UI thread
				Activity act = (Activity)context;
				// context must be an Activity or null for this cast. With null, the message is
				// sent on the thread that delivered the result.
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
				}
			}
		};

		// Passed straight to the biller, so the result reaches Unity without going through
		// doBilling.
		ChinaBillingPayCallback chinaBillingCallback = new ChinaBillingPayCallback(chinaBillingListener);
		biller.doBilling(context, billingIndex, chinaBillingCallback);
	}

	public static void exitUnity(final Context context, final String gameObject, final String callback){

		// Unity gets "1" when the exit is confirmed and "0" when it is cancelled, on the UI thread
		// when an Activity is given.
		ITalraTorExitCallbackListener exitCallback = new ITalraTorExitCallbackListener() {
			@Override
			public void onConfirmExit() {
				// Callback from Exit might need to run on UI thread
				Activity act = (Activity)context;
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, "1");
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "1");
				}
			}

			@Override
			public void onCancelExit() {
				// Callback from Exit needs to run on UI thread
				Activity act = (Activity)context;
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, "0");
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "0");
				}
			}
		};

		TalraTorExitCallback talraTorExitCallback = new TalraTorExitCallback(exitCallback);
		// Routed through exit, so on confirmation the channel is torn down before "1" is posted.
		MyBilling.exit(context, talraTorExitCallback);
	}

	/* ------------------------------------------------------ **
	 *
	 * This section is for channeling events through to Channel class
	 *
	 * ------------------------------------------------------ */

	public static void onGameEventPauseGame(){
		// Game event 1 means pause; the biller is told before the channel.
		biller.onGameEvent(1);
		channel.onGameEvent(1);
	}

	/* ------------------------------------------------------ **
	 * 
	 * This section is for operator and account info
	 * 
	 * ------------------------------------------------------ */

	public static boolean isCMCCTestingPassed() {
		// Answered from Settings, so it works even before applicationHeater.
		return Settings.Instance.isCMCCTestingPassed();
	}

	public static String getOperatorID() {
		return Settings.Instance.getOperator().toString();		
	}
	
	public static boolean isShowLogoutButton() {
		// Returns false unless the channel subclass overrides the AbstractChannel default.
		return channel.isShowLogoutButton();
	}
	
	public static void doLogout() {
		channel.doLogout();
	}

	/* ------------------------------------------------------ **
	 * 
	 * This section is for sharing
	 * 
	 * ------------------------------------------------------ */

	public static void SharePictureAndText(Context context,String content, String path){
		// The image is passed as a file path; a channel without its own share API falls back to
		// the shared utility in AbstractChannel.
		channel.SharePictureAndText(context,content, path);
	}


}
