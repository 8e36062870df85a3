/*
 * Declares what a biller must supply and gives the lifecycle and game-event hooks default bodies
 * that only write a line under the tag "MySDK Common Java". A subclass implements the abstract
 * members and may override each hook on its own. Any hook it leaves alone still writes these exact
 * lines, and MyBillingTest searches the log for that text, so changing the wording changes what
 * those tests see.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrator.common.Consts;

/**
 * Base for billers: MyBilling forwards billing, products, exit and more games to one. Lifecycle and
 * game events default to log-only stubs.
 */
public abstract class AbstractBiller {
	/**
	 * Biller loads the settings and its product table here, and doBilling and every getter read
	 * what this loads, so it must run before them.
	 */
	public abstract void applicationHeater(Application application);
	public abstract void initialiseFromActivity(Activity activity);
	public abstract void doBilling(Context context, String billingIndex, ChinaBillingPayCallback callback);
	public abstract String getPriceForBillingIndex(String index);
	public abstract int getAmountForBillingIndex(String index);
	public abstract String getNormalDiscountForBillingIndex(String index);
	public abstract int getIAPGiftAmountForBillingIndex(String index);
	public abstract boolean isIAPGiftEnabledForBillingIndex(String index);
	public abstract String getIAPGiftText(String index);
	public abstract long getIAPGiftRemainingTimeForBillingIndex(String index);
	public abstract boolean isIAPGiftDialogShownForBillingIndex(String index);
	public abstract void setIAPGiftDialogShownForBillingIndex(String index, boolean isShown);
	public abstract int isMusicEnabled();
	public abstract void exit(Context context, TalraTorExitCallback callback);
	public abstract void viewMoreGames(Context context);
	public abstract void viewMoreGames(Context context, Consts.GameStore store);

	/**
	 * Lifecycle codes as in MyBilling: 1 create to 7 destroy with a Context, 8 new intent with the
	 * Intent.
	 */
	public void onActivityLifeCycle(int lifeCycle, Context context) {
		Log.i("MySDK Common Java", "Biller Activity LifeCycle called with LifeCycle " + lifeCycle);
	}

	public void onActivityLifeCycle(int lifeCycle, Intent intent) {
		// The Intent is logged through its toString, so an Intent with action "game" shows as
		// "Intent { act=game }", the text MyBillingTest looks for.
		Log.i("MySDK Common Java", "Biller Activity LifeCycle called with LifeCycle " + lifeCycle + " and Intent " + intent);
	}

	public void onGameEvent(int gameEventID) {
		Log.i("MySDK Common Java", "Biller Game Event called with GameEventID " + gameEventID);
	}
}
