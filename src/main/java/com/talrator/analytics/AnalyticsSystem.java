package com.talrator.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the app's starts in shared preferences: how many there were and when the last one was.
 */
public class AnalyticsSystem {
	private final Context context;

	public AnalyticsSystem(Context context) {
		this.context = context;
	}

	/**
	 * A first start reads the missing count as 0 and stores 1. The count and the time go in one
	 * commit, written before the method returns.
	 */
	public void saveStartEvent() {
		SharedPreferences prefs = context.getSharedPreferences("com.talrator.analytics", Context.MODE_PRIVATE);
		prefs.edit()
				.putInt("start_count", prefs.getInt("start_count", 0) + 1)
				.putLong("last_start_time", System.currentTimeMillis())
				.commit();
	}
}
