/*
 * Stand-in for Unity's game activity, which the splash screen opens; Unity's engine is not rebuilt
 * here, so it shows nothing of its own.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
