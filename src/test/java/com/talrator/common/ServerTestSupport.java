package com.talrator.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import leaderboardserver.LeaderboardServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app started from its manifest on the game activity, with the leaderboard and words stand-in
 * running; callbacks add their results to a list that next() waits on.
 */
public abstract class ServerTestSupport {
	protected LeaderboardServer server;
	protected UnityPlayerActivity activity;
	protected final List<String> results = new ArrayList<String>();

	@Before
	public void startGame() throws IOException {
		server = LeaderboardServer.start();
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
	}

	@After
	public void stopServer() {
		// Stopping after each test frees the port for the next test's server.
		server.stop();
	}

	/** The first result not yet taken, once the request behind it has come back. */
	protected String next() throws InterruptedException {
		// Polls for up to 10 s, idling the main looper so that callbacks posted there run.
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Gives "no result" instead of throwing, so the failing assertion shows what was missing.
		return results.isEmpty() ? "no result" : results.remove(0);
	}
}
