/*
 * Drives the app's share, toast, volume and manifest helpers from a Robolectric-built
 * UnityPlayerActivity and checks what Android recorded: the intent the activity started, the file
 * written to the public Pictures folder, the latest toast and the music stream volume. Each test
 * gets a fresh activity that has been passed to MyBilling.initializeApp, and the share tests read
 * the started intent back through sharedIntent.
 */
package com.talrator.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;

import com.talrator.billing.MyBilling;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private UnityPlayerActivity activity;

	@Before
	public void startGame() {
		// setupActivity takes the activity through create, start and resume, so the helpers run
		// against a resumed activity.
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		MyBilling.initializeApp(activity);
	}

	/** The ACTION_SEND inside the chooser that the last share started. */
	private Intent sharedIntent() {
		// getNextStartedActivity takes the intent off Robolectric's queue. The second share in
		// olderShareFormsWriteThePictureAndShareIt therefore reads its own intent and not the
		// first one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sharePictureAndTextStartsTheChooserWithTextAndImage() {
		MyBilling.SharePictureAndText(activity, "My score", "/sdcard/shot.png");
		Intent send = sharedIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void olderShareFormsWriteThePictureAndShareIt() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The folder is created before the helper writes the picture into it, because the test
		// then checks the written file's length.
		pictures.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

		utils.SharePictureAndText(activity, "level.png", "Level done", bitmap);
		File written = new File(pictures, "level.png");
		assertTrue(written.length() > 0);
		Intent send = sharedIntent();
		assertEquals("Level done", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file://" + written.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// With a null file name and PNG bytes, the helper is expected to write share.png, which is
		// what the next assertion checks.
		utils.SharePictureAndText(activity, null, "Bytes", png.toByteArray());
		assertTrue(new File(pictures, "share.png").length() > 0);
		assertEquals("Bytes", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toastNeedsAnActivity() {
		utils.ShowToastMessage(activity, "Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The application context is not an Activity, and this test expects no toast to be shown
		// for it.
		utils.ShowToastMessage(RuntimeEnvironment.getApplication(), "Lost");
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void volumeActsOnTheMusicStream() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// Setting 3 must read back as 3 both from AudioManager's music stream and from getVolume,
		// so the level is expected to be stored as given, without scaling.
		utils.setVolume(activity, 3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, utils.getVolume(activity));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), utils.getMaxVolume(activity));
	}

	@Test
	public void channelIdComesFromTheManifest() {
		// This only holds while the app's manifest gives a channel ID of 1001.
		assertEquals("1001", utils.GetChannelID(activity));
	}
}
