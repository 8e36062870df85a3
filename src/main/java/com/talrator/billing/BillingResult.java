package com.talrator.billing;

import com.google.gson.Gson;

/**
 * The outcome of one purchase, as Unity receives it through doBillingUnity.
 */
public class BillingResult {
	/**
	 * 0 means paid and 1 means not paid. ChinaBillingPayCallback sets no other codes.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;

	private final String billingIndex;
	private final int resultCode;
	private final String message;

	public BillingResult(String billingIndex, int resultCode, String message) {
		this.billingIndex = billingIndex;
		this.resultCode = resultCode;
		this.message = message;
	}

	/**
	 * Gson writes the private fields by name, e.g.
	 * {"billingIndex":"1","resultCode":0,"message":"Paid"}.
	 */
	public String toJSON() {
		return new Gson().toJson(this);
	}
}
