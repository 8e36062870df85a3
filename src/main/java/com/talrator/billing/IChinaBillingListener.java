/*
 * Receives each purchase outcome that ChinaBillingPayCallback wraps as a BillingResult.
 */
package com.talrator.billing;

public interface IChinaBillingListener {
	public void onChinaBillingResult(BillingResult result);
}
