/*
 * Holds one shared set of SDK settings. load fills it from the settings.json asset or, when that
 * cannot be read, from the JSON string that saveToPhone stored in preferences. load keeps the
 * parsed JsonObject whole for other parts to read, maps the keys it knows into Values for the
 * getters here, and makes sure a per-install ID exists and persists. load must run before the
 * getters, because the Context that getGameActivityName and getOperator use is set only there.
 */
package com.talrator.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.analytics.RewardSystem;
import com.talrator.channels.AbstractChannel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.UUID;

/**
 * The SDK's settings: read from assets/settings.json at the start (MyBilling.applicationHeater), or
 * from the copy that saveToPhone kept when the app holds no JSON.
 */
public class Settings {
	public static final Settings Instance = new Settings();

	private static final String PREFS = "com.talrator.settings";
	private static final String KEY_JSON = "settings_json";
	private static final String KEY_INSTALLATION_ID = "installation_id";

	/** The values of the settings JSON that Settings itself answers; Gson fills them by name. */
	private static class Values {
		String appId;
		long splashTimeOut;
		boolean cmccTestingPassed;
		String leaderboardSessionURL;
		String leaderboardScoreURL;
		String leaderboardFetchURL;
		String wordsApiCheckWordURL;
		String wordsApiGetWordsURL;
	}

	private Context context;
	private JsonObject json = new JsonObject();
	private Values values = new Values();
	/**
	 * This is true only when the last load read the asset; SettingsTest uses it to tell which
	 * source was taken.
	 */
	private boolean jsonRead;
	private String installationID;
	private AbstractChannel channelSdk;
	private RewardSystem rewardSystem;

	public void load(Context context) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Any failure opening or parsing the asset, not only a missing file, lands in the catch
		// below.
		try (Reader reader = new InputStreamReader(context.getAssets().open("settings.json"), "UTF-8")) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
			jsonRead = true;
		} catch (Exception e) {
			Log.i("MySDK Common Java", "No settings JSON in the app, using the settings kept on the phone.");
			// If nothing was ever saved, the default "{}" gives an empty object, so every Values
			// field stays null, 0 or false.
			json = JsonParser.parseString(prefs.getString(KEY_JSON, "{}")).getAsJsonObject();
			jsonRead = false;
		}
		values = new Gson().fromJson(json, Values.class);

		// The ID is made once and kept in preferences, so later loads give the same value,
		// including a load that falls back from the asset.
		installationID = prefs.getString(KEY_INSTALLATION_ID, null);
		if (installationID == null) {
			installationID = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_INSTALLATION_ID, installationID).commit();
		}
	}

	/** The whole settings JSON, for the parts that read their own values from it. */
	public JsonObject getJson() {
		return json;
	}

	public boolean isJsonRead() {
		return jsonRead;
	}

	public void saveToPhone(Context context) {
		// This stores the JSON held right now, which is what a later load without the asset reads
		// back.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_JSON, json.toString()).commit();
	}

	public String getAppID() {
		return values.appId;
	}

	public long getSplashTimeOut() {
		return values.splashTimeOut;
	}

	public boolean isCMCCTestingPassed() {
		return values.cmccTestingPassed;
	}

	public String getLeaderboardSessionURL() {
		return values.leaderboardSessionURL;
	}

	public String getLeaderboardScoreURL() {
		return values.leaderboardScoreURL;
	}

	public String getLeaderboardFetchURL() {
		return values.leaderboardFetchURL;
	}

	public String getWordsApiCheckWordURL() {
		return values.wordsApiCheckWordURL;
	}

	public String getWordsApiGetWordsURL() {
		return values.wordsApiGetWordsURL;
	}

	public String getInstallationID() {
		return installationID;
	}

	/** The game activity named in the manifest's meta-data "com_talrator_game_activity". */
	public String getGameActivityName() {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString("com_talrator_game_activity");
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionHandler.HandleException(Settings.class.getName(), "getGameActivityName", e, true);
			return null;
		}
	}

	/**
	 * The operator of the SIM by its MCC+MNC, or null when there is no SIM or it is another
	 * operator's.
	 */
	public Consts.Operators getOperator() {
		String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (simOperator == null) {
			return null;
		}
		// Each case compares the whole string, so a code outside these lists, such as "310260" in
		// MyBillingTest, gives null.
		switch (simOperator) {
			case "46000": case "46002": case "46004": case "46007": case "46008":
				return Consts.Operators.ChinaMobile;
			case "46001": case "46006": case "46009":
				return Consts.Operators.ChinaUnicom;
			case "46003": case "46005": case "46011":
				return Consts.Operators.ChinaTelecom;
			default:
				return null;
		}
	}

	/**
	 * This keeps the channel that MyBilling hands over; MyBillingTest checks that it is the same
	 * object.
	 */
	public void setChannelSdk(AbstractChannel channelSdk) {
		this.channelSdk = channelSdk;
	}

	public void setRewardSystem(RewardSystem rewardSystem) {
		this.rewardSystem = rewardSystem;
	}
}
