package com.talrator.analytics;

import android.content.Context;

/**
 * The reward system that the splash screen hands to Settings; it keeps the context it is made
 * with.
 */
public class RewardSystem {
	private final Context context;

	/**
	 * The context is kept exactly as given. No application context is taken from it.
	 */
	public RewardSystem(Context context) {
		this.context = context;
	}
}
