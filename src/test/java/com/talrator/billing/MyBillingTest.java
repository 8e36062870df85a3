/*
 * Runs MyBilling's static entry points under Robolectric on a started UnityPlayerActivity, with
 * Biller and the default Channel behind them. Every test starts after initializeApp, and each one
 * ends by setting OperatorBilling back to answer unpaid, so a test that sets it paid does not leak
 * into the next. Answers meant for Unity are read from UnityPlayer's last game object, method and
 * message. The product values, addresses and flags all come from the app's settings JSON.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talrator.channels.AbstractChannel;
import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.talrator.services.utils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import operator.billing.OperatorBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyBillingTest {
	private UnityPlayerActivity activity;

	@Before
	public void startGame() {
		// Robolectric creates the manifest's Application before the activity, so applicationHeater
		// has already created the biller that initializeApp needs.
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		MyBilling.initializeApp(activity);
	}

	@After
	public void unpaid() {
		OperatorBilling.setAnswerPaid(false);
	}

	private static AbstractChannel channel() {
		// This reads MyBilling's static "channel" field by reflection, so assertions reach the
		// very instance MyBilling holds.
		return ReflectionHelpers.getStaticField(MyBilling.class, "channel");
	}

	@Test
	public void initializeAppInitializesChannelAndBillerAndHandsChannelToSettings() {
		assertTrue(channel().isInitialized());
		assertSame(channel(), ReflectionHelpers.getField(Settings.Instance, "channelSdk"));
		assertSame(activity, ReflectionHelpers.getField(MyBilling.biller, "activity"));
	}

	@Test
	public void initializeAppBeforeApplicationHeaterThrows() {
		// Clearing the biller sets up a start where applicationHeater never ran. initializeApp
		// must then fail with a message that says where that call belongs.
		MyBilling.biller = null;
		NullPointerException e = assertThrows(NullPointerException.class, () -> MyBilling.initializeApp(activity));
		assertTrue(e.getMessage().contains("MyBilling.applicationHeater() is called in Application class"));
	}

	@Test
	public void doBillingUnityFailsUnpaidSucceedsPaidAndFailsUnknownIndex() {
		// While OperatorBilling answers unpaid, index "1" fails with resultCode 1 and the message
		// "Not paid".
		MyBilling.doBillingUnity(activity, "1", "Shop", "OnBilling");
		assertEquals("Shop", UnityPlayer.lastGameObject);
		assertEquals("OnBilling", UnityPlayer.lastMethod);
		assertEquals("{\"billingIndex\":\"1\",\"resultCode\":1,\"message\":\"Not paid\"}", UnityPlayer.lastMessage);

		OperatorBilling.setAnswerPaid(true);
		MyBilling.doBillingUnity(activity, "1", "Shop", "OnBilling");
		assertEquals("{\"billingIndex\":\"1\",\"resultCode\":0,\"message\":\"Paid\"}", UnityPlayer.lastMessage);

		// Index "99" is not in the products table, so Biller answers before OperatorBilling is
		// called, whatever it would say.
		MyBilling.doBillingUnity(activity, "99", "Shop", "OnBilling");
		assertEquals("{\"billingIndex\":\"99\",\"resultCode\":1,\"message\":\"Unknown billing index\"}", UnityPlayer.lastMessage);
	}

	@Test
	public void doBillingHandsTheResultToItsListener() {
		final List<String> results = new ArrayList<String>();
		MyBilling.doBilling(activity, "2", new ChinaBillingPayCallback(new IChinaBillingListener() {
			@Override
			public void onChinaBillingResult(BillingResult result) {
				results.add(result.toJSON());
			}
		}));
		assertEquals("[{\"billingIndex\":\"2\",\"resultCode\":1,\"message\":\"Not paid\"}]", results.toString());
	}

	@Test
	public void productListGiftAndMusicComeFromSettings() {
		// These numbers come from the products in the settings JSON. Index "2" has its gift
		// disabled and no gift end time in the future, so its remaining time is 0.
		assertEquals("2.00 CNY", MyBilling.getPriceForBillingIndex("1"));
		assertEquals(400, MyBilling.getAmountForBillingIndex("2"));
		assertEquals("33% off", MyBilling.getNormalDiscountForBillingIndex("2"));
		assertEquals(20, MyBilling.getIAPGiftAmountForBillingIndex("1"));
		assertTrue(MyBilling.isIAPGiftEnabledForBillingIndex("1"));
		assertFalse(MyBilling.isIAPGiftEnabledForBillingIndex("2"));
		assertEquals("+20 coins free", MyBilling.getIAPGiftText("1"));
		assertTrue(MyBilling.getIAPGiftRemainingTimeForBillingIndex("1") > 0);
		assertEquals(0, MyBilling.getIAPGiftRemainingTimeForBillingIndex("2"));
		assertEquals(1, MyBilling.isMusicEnabled());
	}

	@Test
	public void giftDialogShownFlagIsKeptPerIndexPastARestart() {
		assertFalse(MyBilling.isIAPGiftDialogShownForBillingIndex("1"));
		MyBilling.setIAPGiftDialogShownForBillingIndex("1", true);
		MyBilling.applicationHeater(RuntimeEnvironment.getApplication());
		assertTrue(MyBilling.isIAPGiftDialogShownForBillingIndex("1"));
		assertFalse(MyBilling.isIAPGiftDialogShownForBillingIndex("2"));
	}

	/**
	 * Each call opens a new dialog, clears the last message so a stale answer cannot pass, and
	 * checks that showing the dialog leaves the channel initialised.
	 */
	private AlertDialog exitDialog() {
		UnityPlayer.lastMessage = null;
		MyBilling.exitUnity(activity, "Menu", "OnExit");
		assertTrue(channel().isInitialized());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void exitUnityGivesOneOnConfirmAndZeroOnCancel() {
		exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's click reaches its listener through the main looper, so the looper is idled
		// before the message sent to Unity is read.
		ShadowLooper.idleMainLooper();
		assertEquals("0", UnityPlayer.lastMessage);

		// cancel() fires the cancel listener, which Biller routes to onCancelExit just as it does
		// the negative button.
		exitDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertEquals("0", UnityPlayer.lastMessage);

		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", UnityPlayer.lastMessage);
		// Only the confirmed exit deinitialises the channel.
		assertFalse(channel().isInitialized());
	}

	@Test
	public void viewMoreGamesOpensTheSettingsAddresses() {
		MyBilling.viewMoreGames(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.example.com/more-games", intent.getDataString());

		MyBilling.viewMoreGames(activity, Consts.GameStore.Amazon);
		assertEquals("amzn://apps/android?s=MySDK", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void operatorChecksFollowTheSim() {
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Robolectric's TelephonyManager shadow sets the SIM code that Settings.getOperator maps.
		// The more-games button and the telecom disclaimer follow it: both are shown for "46003"
		// and hidden for "46007".
		shadowOf(telephony).setSimOperator("46003");
		assertEquals("ChinaTelecom", MyBilling.getOperatorID());
		assertTrue(utils.IsMoreGamesButtonVisible());
		assertTrue(utils.IsTelecomDisclaimerVisible());

		shadowOf(telephony).setSimOperator("46007");
		assertEquals("ChinaMobile", MyBilling.getOperatorID());
		assertFalse(utils.IsMoreGamesButtonVisible());
		assertFalse(utils.IsTelecomDisclaimerVisible());

		shadowOf(telephony).setSimOperator("46001");
		assertEquals("ChinaUnicom", MyBilling.getOperatorID());

		shadowOf(telephony).setSimOperator("310260");
		// An unmapped code gives a null operator, yet isCMCCTestingPassed still answers true.
		assertNull(Settings.Instance.getOperator());
		assertTrue(MyBilling.isCMCCTestingPassed());
	}

	@Test
	public void lifecycleAndGameEventsReachBillerAndChannel() {
		// onPause reaches the biller and the channel as lifecycle code 5, and onNewIntent reaches
		// them as code 8. The log-only defaults make the log lines the evidence.
		MyBilling.onPause(activity);
		MyBilling.onNewIntent(new Intent("game"));
		MyBilling.onGameEventPauseGame();
		String logs = ShadowLog.getLogsForTag("MySDK Common Java").toString();
		assertTrue(logs.contains("Biller Activity LifeCycle called with LifeCycle 5"));
		assertTrue(logs.contains("Channel Activity LifeCycle called with LifeCycle 5"));
		assertTrue(logs.contains("Biller Activity LifeCycle called with LifeCycle 8 and Intent Intent { act=game }"));
		assertTrue(logs.contains("Channel Activity LifeCycle called with LifeCycle 8"));
		assertTrue(logs.contains("Biller Game Event called with GameEventID 1"));
		assertTrue(logs.contains("Channel Game Event called with GameEventID 1"));

		assertFalse(MyBilling.isShowLogoutButton());
		MyBilling.doLogout();
		assertTrue(ShadowLog.getLogsForTag("MySDK Common Java").toString().contains("Logout stub called"));
	}
}
