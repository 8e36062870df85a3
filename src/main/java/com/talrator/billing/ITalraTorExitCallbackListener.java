/*
 * Receives the exit dialog's answer, handed on by TalraTorExitCallback.
 */
package com.talrator.billing;

public interface ITalraTorExitCallbackListener {
	public void onConfirmExit();
	public void onCancelExit();
}
