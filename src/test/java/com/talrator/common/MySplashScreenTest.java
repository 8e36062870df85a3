/*
 * Starts the app's splash activity under Robolectric and follows it through one timeout read from
 * the settings JSON. Creating the activity must already have counted one start in the analytics
 * preferences and shown the image on a black layout. After half the timeout nothing has started
 * yet. After a further full timeout the Unity activity has been launched, the splash is finishing,
 * and the settings JSON has been saved to preferences.
 */
package com.talrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MySplashScreenTest {

	@Test
	public void splashShowsImageOnBlackThenOpensGameActivity() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);

		MySplashScreen splash = Robolectric.setupActivity(MySplashScreen.class);
		RelativeLayout layout = (RelativeLayout) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
		ImageView image = (ImageView) layout.getChildAt(0);
		assertNotNull(image.getDrawable());
		assertEquals(1, app.getSharedPreferences("com.talrator.analytics", Context.MODE_PRIVATE).getInt("start_count", 0));

		// Idling for only half the timeout proves that the launch is delayed rather than
		// immediate. The later idle for a full timeout carries the clock past the deadline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.Instance.getSplashTimeOut() / 2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.Instance.getSplashTimeOut()));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNotNull(app.getSharedPreferences("com.talrator.settings", Context.MODE_PRIVATE).getString("settings_json", null));
	}
}
