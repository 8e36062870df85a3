/*
 * Implements the biller over a product table taken from the settings JSON. applicationHeater loads
 * Settings and maps its JSON into Values. After that, the price, amount, discount and gift getters
 * each look up a Product by billing index. doBilling checks the index against that table before it
 * hands the purchase and the caller's callback to OperatorBilling. The gift-dialog flags are kept
 * apart in shared preferences so they outlast a reload, while exit and viewMoreGames act on the
 * Context they are given.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.talrator.common.Consts;
import com.talrator.common.Settings;

import java.util.HashMap;
import java.util.Map;

import operator.billing.OperatorBilling;

/**
 * Operator billing. Products, gifts, music and the more-games addresses come from the settings
 * JSON; purchases go to the operator's billing SDK.
 */
public class Biller extends AbstractBiller {

	/** One entry of the settings JSON's "products"; giftEndTime is in milliseconds since the epoch. */
	private static class Product {
		String price;
		int amount;
		String normalDiscount;
		int giftAmount;
		boolean giftEnabled;
		String giftText;
		long giftEndTime;
	}

	/** The biller's part of the settings JSON; Gson fills it by name. */
	private static class Values {
		boolean music;
		String moreGamesURL;
		Map<String, String> gameStores = new HashMap<String, String>();
		Map<String, Product> products = new HashMap<String, Product>();
	}

	private Application application;
	private Activity activity;
	private Values values = new Values();

	@Override
	public void applicationHeater(Application application) {
		this.application = application;
		Settings.Instance.load(application);
		// This replaces the empty default Values. Gson fills only the fields declared in Values
		// and ignores the other keys the settings JSON holds, such as appId.
		values = new Gson().fromJson(Settings.Instance.getJson(), Values.class);
	}

	@Override
	public void initialiseFromActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void doBilling(Context context, String billingIndex, ChinaBillingPayCallback callback) {
		// An index missing from "products" is answered at once on the same callback, so
		// OperatorBilling never sees it. ChinaBillingPayCallback turns the answer into a
		// BillingResult with resultCode 1 and the message "Unknown billing index".
		if (!values.products.containsKey(billingIndex)) {
			callback.onPayResult(billingIndex, false, "Unknown billing index");
			return;
		}
		OperatorBilling.pay(billingIndex, callback);
	}

	/** An index the list lacks reads as an empty product. */
	private Product product(String index) {
		Product product = values.products.get(index);
		// A fresh Product in place of null lets each getter read a field without a null check. An
		// unknown index gives a null price, discount and text, zero amounts and a disabled gift.
		return product == null ? new Product() : product;
	}

	@Override
	public String getPriceForBillingIndex(String index) {
		return product(index).price;
	}

	@Override
	public int getAmountForBillingIndex(String index) {
		return product(index).amount;
	}

	@Override
	public String getNormalDiscountForBillingIndex(String index) {
		return product(index).normalDiscount;
	}

	@Override
	public int getIAPGiftAmountForBillingIndex(String index) {
		return product(index).giftAmount;
	}

	@Override
	public boolean isIAPGiftEnabledForBillingIndex(String index) {
		return product(index).giftEnabled;
	}

	@Override
	public String getIAPGiftText(String index) {
		return product(index).giftText;
	}

	/** Milliseconds left until the gift ends, 0 once it has ended. */
	@Override
	public long getIAPGiftRemainingTimeForBillingIndex(String index) {
		// Example: a giftEndTime 1000 ms ahead of now gives 1000. An end time already passed, or
		// the 0 of a product without one, makes the difference negative, so the result is 0.
		return Math.max(0L, product(index).giftEndTime - System.currentTimeMillis());
	}

	private SharedPreferences prefs() {
		// application is set only in applicationHeater, so this needs that call first. The flags
		// live in a preferences file of their own, so reloading the settings leaves them as they
		// were.
		return application.getSharedPreferences("com.talrator.billing", Context.MODE_PRIVATE);
	}

	@Override
	public boolean isIAPGiftDialogShownForBillingIndex(String index) {
		// The index is part of the key, so "1" and "2" keep separate flags. A flag that was never
		// set reads false.
		return prefs().getBoolean("iap_gift_dialog_shown_" + index, false);
	}

	@Override
	public void setIAPGiftDialogShownForBillingIndex(String index, boolean isShown) {
		prefs().edit().putBoolean("iap_gift_dialog_shown_" + index, isShown).commit();
	}

	@Override
	public int isMusicEnabled() {
		return values.music ? 1 : 0;
	}

	/** Asks whether to leave the game; cancelling the dialog counts as the cancel button. */
	@Override
	public void exit(Context context, final TalraTorExitCallback callback) {
		new AlertDialog.Builder(context)
				.setMessage("Do you want to leave the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onCancelExit();
					}
				})
				.show();
	}

	@Override
	public void viewMoreGames(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(values.moreGamesURL)));
	}

	@Override
	public void viewMoreGames(Context context, Consts.GameStore store) {
		// The store's enum name is the key into gameStores; for example, Amazon looks up the entry
		// "Amazon".
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(values.gameStores.get(store.name()))));
	}
}
