/*
 * Checks load's fallback. First saveToPhone stores the JSON read from the asset. Then a load runs
 * through a Context whose assets hold no settings.json, so it reads the stored copy instead, with
 * the same values and the same installation ID.
 */
package com.talrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void aStartWithoutTheJsonUsesTheSettingsKeptOnThePhone() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(Settings.Instance.isJsonRead());
		String installationID = Settings.Instance.getInstallationID();
		Settings.Instance.saveToPhone(app);

		Settings.Instance.load(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				// The system AssetManager holds none of the app's assets, so opening settings.json
				// throws and load takes its catch branch.
				return Resources.getSystem().getAssets();
			}
		});
		assertFalse(Settings.Instance.isJsonRead());
		assertEquals("mysdk-sample", Settings.Instance.getAppID());
		assertEquals("http://localhost:18089/words/check", Settings.Instance.getWordsApiCheckWordURL());
		assertEquals(installationID, Settings.Instance.getInstallationID());
	}
}
