/*
 * Stand-in for Unity's UnityPlayer, the host engine that loads MySDK; only the one call that MySDK
 * makes. It logs each message and keeps the last one, so that the caller can read what Unity
 * received.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static String lastGameObject;
	public static String lastMethod;
	public static String lastMessage;

	/**
	 * Unlike Unity, no script method is called here; the message is only logged and kept.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
		lastGameObject = gameObject;
		lastMethod = method;
		lastMessage = message;
	}
}
