package com.talrator.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.talrator.common.Consts;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class utils 
{
	public static void setVolume(Context aCtx, int volume) {
		AudioManager audio = (AudioManager)aCtx.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume (AudioManager.STREAM_MUSIC, volume, 0);		
	}
	public static int getVolume(Context aCtx) {
		AudioManager audio = (AudioManager)aCtx.getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamVolume( AudioManager.STREAM_MUSIC );		
	}
	public static int getMaxVolume(Context aCtx) {
		AudioManager audio = (AudioManager)aCtx.getSystemService(Context.AUDIO_SERVICE);
		return audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );		
	}

	/**
	 * Reads the integer meta-data entry "excode" from the application manifest.
	 */
	public static String GetChannelID(Context c) {

		int excode = 0;
		try {
			PackageManager pm = c.getPackageManager();
			ApplicationInfo ai = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
			// Missing meta-data makes metaData null or getInt return 0; either way the result is
			// "0".
			excode = ai.metaData.getInt("excode");

		} catch (Exception e) {
			// errors are ignored, the channel ID falls back to 0
		} 
		
		return Integer.toString(excode);
	}

	/**
	 * @deprecated Please use "public static void SharePictureAndText(final Context ctx, String desc, final String imageAbsolutePath)"
	 */
	@Deprecated
	public static void SharePictureAndText(Context ctx, String tmpName,
			String desc, Bitmap bm) {
		// Writes the bitmap as a PNG into the public Pictures directory, then shares it through a
		// chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);

		// A null name falls back to "share.png", so repeated shares overwrite the same file.
		if (tmpName == null)
			tmpName = "share.png";

		File imageFile;
		FileOutputStream fileOutPutStream;
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		try {
			imageFile = new File(path, tmpName);
			fileOutPutStream = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Debug code
		long startTime = System.currentTimeMillis();

		// Quality 100 is ignored for PNG, which is lossless. On failure the stream is closed and
		// nothing is shared.
		if (!bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream)) {
			Log.e("TalraTor",
					"<SharePictureAndText> Compress bitmap failed!");
			try {
				fileOutPutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		// Debug code
		long endTime = System.currentTimeMillis();
		Log.i("MySDK Services Java", "bm.compress in " + (endTime - startTime)
				+ "ms");

		try {
			fileOutPutStream.flush();
			fileOutPutStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Debug code
		startTime = System.currentTimeMillis();

		Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, desc);

		// The empty string is the chooser title.
		ctx.startActivity(Intent.createChooser(intent, ""));

		// Debug code
		endTime = System.currentTimeMillis();
		Log.i("MySDK Services Java", "Intent & Start Activity in "
				+ (endTime - startTime) + "ms");
	}

	/**
	 * @deprecated Please use "public static void SharePictureAndText(final Context ctx, String desc, final String imageAbsolutePath)"
	 */
	@Deprecated
	public static void SharePictureAndText(Context ctx, String tmpName,
			String desc, byte[] bytes) {
		Bitmap bm = null;

		try {
			long startTime = System.currentTimeMillis();
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution with no downscaling.
			opts.inSampleSize = 1;
			// Returns null for data that cannot be decoded; the null bitmap then fails in the
			// overload, where it is not caught here.
			bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

			
			long endTime = System.currentTimeMillis();
			Log.i("MySDK Services Java", "BitmapFactory.decodeByteArray in " + (endTime - startTime)
					+ "ms");

			SharePictureAndText(ctx, tmpName, desc, bm);
		} catch (Exception ex) {
			Log.e("MySDK Services Java",
					"Unable to convert byte[] to Bitmap. Sharing cancelled.");
			ExceptionHandler.HandleException(utils.class.getName(),
					"SharePictureAndText", ex, true);
		}
	}

	/**
	 * Share picture and text through a chooser of the installed apps
	 * 
	 * @param ctx
	 *            current context
	 * @param desc
	 *            description attached to the picture
	 * @param imageAbsolutePath
	 *            the absolute path to the image file
	 */
	public static void SharePictureAndText(final Context ctx, String desc,
			final String imageAbsolutePath) {
		try {
			Log.i("MySDK Services Java", "Share Image path: "+imageAbsolutePath);
			long startTime = System.currentTimeMillis();
			Intent intent = new Intent(Intent.ACTION_SEND);

			// The path is used as given; no check is made that the file exists.
			Uri uri = Uri.parse("file://" + imageAbsolutePath);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TEXT, desc);

			ctx.startActivity(Intent.createChooser(intent, ""));

			long endTime = System.currentTimeMillis();
			Log.i("MySDK Services Java", "Intent & Start Activity in "
					+ (endTime - startTime) + "ms");
		} catch (Exception ex) {
			Log.e("MySDK Services Java", "Unable Share .");
			ExceptionHandler.HandleException(utils.class.getName(),
					"SharePictureAndText", ex, true);
			return;
		}
	}

	/**
	 *  Display a message as a small popup Toast that will fade in and out
	 * @param ctx The Context of the Application
	 * @param message The Message
	 */
	public static void ShowToastMessage(final Context ctx, final String message) {
		try {
			// The context must be an Activity; any other context fails this cast and only gets
			// logged.
			Activity act = (Activity)ctx; 
			// The toast is posted to the UI thread, so this may be called from a background
			// thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception ex) {
			Log.e("MySDK Services Java", "ShowToastMessage failed." );
			ExceptionHandler.HandleException(utils.class.getName(), "ShowToastMessage", ex, true);
		}
	}

	/** Determines if More Games button should be visible.
	 *
	 * @return true if the operator is China Telecom.
	 */
	public static boolean IsMoreGamesButtonVisible() {
		// Settings.Instance must be set before this is called.
		return Consts.Operators.ChinaTelecom.equals(Settings.Instance.getOperator());
	}

	/** Determines if Telecom disclaimer should be visible.
	 * @return true if the operator is China Telecom.
	 */
	public static boolean IsTelecomDisclaimerVisible() {
		return Consts.Operators.ChinaTelecom.equals(Settings.Instance.getOperator());
	}
	
}
