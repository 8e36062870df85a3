/*
 * Runs the app's start-up in the order a player would meet it. A local server comes up first, the
 * splash screen's timeout is played out on the main looper until the splash opens the game
 * activity, and then billing, the exit dialog and the leaderboard are driven from that activity,
 * printing what each step gave. The server is started first and stopped last, so every leaderboard
 * call has something to reach. Leaderboard results arrive on callbacks that add to a shared list,
 * which printCallback drains one entry per call.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talrator.billing.MyBilling;
import com.talrator.common.MySplashScreen;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.ILeaderboardCallback;
import com.talrator.common.leaderboard.LeaderboardData;
import com.talrator.common.leaderboard.MyLeaderboard;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import leaderboardserver.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start, not a test: Android starts the app from its manifest under Robolectric, with
 * the leaderboard and words stand-in running, and the game's scripts then call MySDK as Unity would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private final List<String> callbacks = new ArrayList<String>();

	@Test
	public void start() throws Exception {
		LeaderboardServer server = LeaderboardServer.start();

		MySplashScreen splash = Robolectric.setupActivity(MySplashScreen.class);
		// Idling the main looper for the splash timeout runs whatever the splash posted for that
		// span, which is what starts the next activity read below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.Instance.getSplashTimeOut()));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash screen opened " + next.getComponent().getClassName() + ", finishing: " + splash.isFinishing());
		// The intent the splash started is passed to buildActivity, so the game activity gets that
		// intent.
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();

		MyBilling.initializeApp(game);
		System.out.println("MyBilling.initializeApp done");
		System.out.println("getPriceForBillingIndex(\"1\") = " + MyBilling.getPriceForBillingIndex("1"));
		MyBilling.doBillingUnity(game, "1", "Shop", "OnBillingResult");
		System.out.println("doBillingUnity(\"1\"): Unity received " + UnityPlayer.lastMessage);
		MyBilling.exitUnity(game, "Menu", "OnExit");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the button click posted to the main looper before lastMessage is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("exitUnity confirmed: Unity received " + UnityPlayer.lastMessage);

		// Each result callback appends "kind: code text" to callbacks, while the start callbacks
		// do nothing. The first printCallback then waits for whatever result initialize produces.
		MyLeaderboard.initialize(game, new ILeaderboardCallback() {
			public void onSessionLoginResultReceived(int code, String text) { callbacks.add("login: " + code + " " + text); }
			public void onLoadLeaderboardDataResultReceived(int code, String text) { callbacks.add("load: " + code + " " + text); }
			public void onSetPlayerNameResultReceived(int code, String text) { callbacks.add("name: " + code + " " + text); }
			public void onScoreSubmitResultReceived(int code, String text) { callbacks.add("score: " + code + " " + text); }
			public void onSessionLogin() { }
			public void onLoadLeaderboardData() { }
			public void onSetPlayerName() { }
			public void onScoreSubmit() { }
		});
		printCallback();
		MyLeaderboard.submitScore(game, "level1", 120);
		printCallback();
		MyLeaderboard.loadLeaderboardData(game);
		printCallback();
		// getLeaderboardData gives what loadLeaderboardData fetched. Reading getTop10()[0] needs
		// at least one score on every board, which the level1 score submitted above is there to
		// provide.
		for (LeaderboardData.LeaderboardObj board : MyLeaderboard.getLeaderboardData(game).getLeaderboards()) {
			LeaderboardData.Score top = board.getTop10()[0];
			System.out.println("Board " + board.getLeaderboardid() + ": top score " + top.getScore()
					+ (top.isCurrentPlayer() ? " (you)" : "") + ", your rank " + board.getRank().getRankstr());
		}
		server.stop();
	}

	/**
	 * Waits up to 10 seconds, sleeping 10 ms and idling the main looper on each round so that
	 * callbacks posted there can run. It then prints and removes the oldest entry. Taking one
	 * entry per call pairs each leaderboard call with its own result, as long as the results
	 * arrive in call order.
	 */
	private void printCallback() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (callbacks.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Leaderboard callback " + (callbacks.isEmpty() ? "did not come" : callbacks.remove(0)));
	}
}
