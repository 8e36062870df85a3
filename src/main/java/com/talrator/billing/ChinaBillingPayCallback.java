package com.talrator.billing;

import operator.billing.OperatorBilling;

/**
 * Takes the operator billing SDK's answer and hands it to its listener as a BillingResult.
 */
public class ChinaBillingPayCallback implements OperatorBilling.PayListener {
	private final IChinaBillingListener listener;

	public ChinaBillingPayCallback(IChinaBillingListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPayResult(String billingIndex, boolean paid, String message) {
		// Any unpaid answer maps to RESULT_FAILED, including Biller's unknown index. The SDK's
		// message is kept as it came.
		listener.onChinaBillingResult(new BillingResult(billingIndex,
				paid ? BillingResult.RESULT_SUCCESS : BillingResult.RESULT_FAILED, message));
	}
}
