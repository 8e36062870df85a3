package com.talrator.common;

/**
 * Common handling for caught exceptions: logs where it happened and what, with the stack trace when
 * asked.
 */
public final class ExceptionHandler {
	public static void HandleException(String className, String methodName, Exception e, boolean printStackTrace) {
		// Uses this package's Log, which forwards to android.util.Log under the caller's tag.
		Log.e("MySDK Common Java", "Exception in " + className + "." + methodName + ": " + e);
		if (printStackTrace) {
			Log.e("MySDK Common Java", android.util.Log.getStackTraceString(e));
		}
	}
}
