package com.talrator.billing;

/**
 * Hands the exit dialog's answer on to its listener.
 */
public class TalraTorExitCallback {
	/**
	 * Calls are forwarded with nothing added, so the listener decides what exiting does.
	 */
	private final ITalraTorExitCallbackListener listener;

	public TalraTorExitCallback(ITalraTorExitCallbackListener listener) {
		this.listener = listener;
	}

	public void onConfirmExit() {
		listener.onConfirmExit();
	}

	public void onCancelExit() {
		listener.onCancelExit();
	}
}
