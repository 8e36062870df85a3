/*
 * Drives MyLeaderboard and Leaderboard against the leaderboard server that ServerTestSupport
 * starts on the local port, stopping or restarting it to produce each error code. The callback
 * adds "login", "load", "name" or "score" followed by the error code to the shared results list.
 * next() takes those entries in order, so each call is checked against exactly the result it
 * should produce. Other players' scores are posted straight to the server over HTTP, without the
 * SDK, to fill the boards.
 */
package com.talrator.common.leaderboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.talrator.common.ServerTestSupport;

import leaderboardserver.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyLeaderboardTest extends ServerTestSupport {

	/**
	 * Only the result callbacks record anything. The four no-argument callbacks stay empty, so
	 * they add no entries that next() would have to skip.
	 */
	private final ILeaderboardCallback callback = new ILeaderboardCallback() {
		@Override
		public void onSessionLoginResultReceived(int error_code, String error_text) {
			results.add("login " + error_code);
		}

		@Override
		public void onLoadLeaderboardDataResultReceived(int error_code, String error_text) {
			results.add("load " + error_code);
		}

		@Override
		public void onSetPlayerNameResultReceived(int error_code, String error_text) {
			results.add("name " + error_code);
		}

		@Override
		public void onScoreSubmitResultReceived(int error_code, String error_text) {
			results.add("score " + error_code);
		}

		@Override
		public void onSessionLogin() {
		}

		@Override
		public void onLoadLeaderboardData() {
		}

		@Override
		public void onSetPlayerName() {
		}

		@Override
		public void onScoreSubmit() {
		}
	};

	/**
	 * initialize logs in by itself, so its login result is taken before any call that needs a
	 * session.
	 */
	private void login() throws InterruptedException {
		MyLeaderboard.initialize(activity, callback);
		assertEquals("login " + MyLeaderboard.SUCCESS_CODE, next());
	}

	private void submit(String leaderboardid, int score, int expectedCode) throws InterruptedException {
		MyLeaderboard.submitScore(activity, leaderboardid, score);
		assertEquals("score " + expectedCode, next());
	}

	/** Another player's score, sent to the server as another installation would. */
	private static void otherPlayerScores(String leaderboardid, int score) throws Exception {
		// Splitting a reply that starts {"key":"value" on quotes gives the pieces {, key, : and
		// value, so index 3 is the first string value, taken here as the session ID.
		String session = post("session", "{\"gameid\":\"mysdk-sample\",\"playerid\":\"other\"}").split("\"")[3];
		post("score", "{\"gameid\":\"mysdk-sample\",\"playerid\":\"other\",\"sessionid\":\"" + session
				+ "\",\"leaderboardid\":\"" + leaderboardid + "\",\"score\":" + score + ",\"name\":\"Bo\"}");
	}

	private static String post(String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18089/leaderboard/" + path).openConnection();
		// setDoOutput turns the request into a POST. The body is written and closed before the
		// reply is read.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void initializeLogsInOnceAndReportsAServerThatIsDown() throws InterruptedException {
		login();
		assertNotNull(MyLeaderboard.getLeaderboardData(activity).getSessionid());
		MyLeaderboard.loginSession(activity);
		assertEquals("login " + MyLeaderboard.ERROR_CODE_ALREADY_LOGGED_IN, next());

		// With the server stopped, initialize reports it unavailable even though a session is
		// already held.
		server.stop();
		MyLeaderboard.initialize(activity, callback);
		assertEquals("login " + MyLeaderboard.ERROR_CODE_SERVER_NOT_AVAILABLE, next());
	}

	@Test
	public void loginReportsARefusedReplyAndOneWithoutASession() throws Exception {
		server.stop();
		final String[] reply = {null};
		// A bare HTTP server on the same port takes the leaderboard server's place so the session
		// reply can be set by hand. When reply[0] is null it answers 401; otherwise it sends
		// reply[0] with status 200.
		HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18089), 0);
		service.createContext("/leaderboard/session", exchange -> {
			if (reply[0] == null) {
				exchange.sendResponseHeaders(401, -1);
			} else {
				exchange.sendResponseHeaders(200, reply[0].length());
				exchange.getResponseBody().write(reply[0].getBytes(StandardCharsets.UTF_8));
			}
			exchange.close();
		});
		service.start();
		try {
			MyLeaderboard.initialize(activity, callback);
			assertEquals("login " + MyLeaderboard.ERROR_CODE_SESSION_ID_NOT_VALID, next());
			// An empty JSON object is a 200 reply without a session. It is still reported as not
			// valid, and no session ID is stored.
			reply[0] = "{}";
			MyLeaderboard.initialize(activity, callback);
			assertEquals("login " + MyLeaderboard.ERROR_CODE_SESSION_ID_NOT_VALID, next());
			assertNull(MyLeaderboard.getLeaderboardData(activity).getSessionid());
		} finally {
			service.stop(0);
		}
	}

	@Test
	public void submitScoreSendsOnlyAPersonalRecord() throws Exception {
		login();
		submit("easy", 100, MyLeaderboard.SUCCESS_CODE);
		Cursor stored = new DBboard(activity).getAllData("easy");
		stored.moveToFirst();
		// The stored timestamp is in seconds and must lie within 60 of now.
		assertEquals(System.currentTimeMillis() / 1000, stored.getLong(stored.getColumnIndex("timestamp")), 60);
		stored.close();
		// 50 is below the stored 100, so it is refused and does not become the record. 200 then
		// becomes the record, and 150 fails against it.
		submit("easy", 50, MyLeaderboard.ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN);
		submit("easy", 200, MyLeaderboard.SUCCESS_CODE);
		submit("easy", 150, MyLeaderboard.ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN);

		MyLeaderboard.loadLeaderboardData(activity, "easy");
		assertEquals("load " + MyLeaderboard.SUCCESS_CODE, next());
		assertEquals(200, MyLeaderboard.getLeaderboardData(activity, "easy").getRank().getScore());

		// A restarted server no longer accepts the old session, so the next submit reports it not
		// valid. With the server down, a submit reports it unavailable.
		server.stop();
		server = LeaderboardServer.start();
		submit("easy", 300, MyLeaderboard.ERROR_CODE_SESSION_ID_NOT_VALID);
		server.stop();
		submit("easy", 400, MyLeaderboard.ERROR_CODE_SERVER_NOT_AVAILABLE);
	}

	@Test
	public void aScoreTheServerDidNotTakeIsNoRecord() throws Exception {
		MyLeaderboard.initialize(activity, callback);
		// Submitting before the login result arrives gives not logged in, and the login result
		// comes after it in the list.
		submit("easy", 100, MyLeaderboard.ERROR_CODE_NOT_LOGGED_IN);
		assertEquals("login " + MyLeaderboard.SUCCESS_CODE, next());
		server.stop();
		submit("easy", 90, MyLeaderboard.ERROR_CODE_SERVER_NOT_AVAILABLE);
		server = LeaderboardServer.start();
		login();
		// 80 succeeds although it is below both 100 and 90, so neither a refused score nor one the
		// server never took set a personal record.
		submit("easy", 80, MyLeaderboard.SUCCESS_CODE);
	}

	@Test
	public void loadReportsAServerThatIsDownAndASessionThatIsNotValid() throws Exception {
		login();
		server.stop();
		MyLeaderboard.loadLeaderboardData(activity);
		assertEquals("load " + MyLeaderboard.ERROR_CODE_SERVER_NOT_AVAILABLE, next());
		MyLeaderboard.loadLeaderboardData(activity, "easy");
		assertEquals("load " + MyLeaderboard.ERROR_CODE_SERVER_NOT_AVAILABLE, next());
		server = LeaderboardServer.start();
		MyLeaderboard.loadLeaderboardData(activity);
		assertEquals("load " + MyLeaderboard.ERROR_CODE_SESSION_ID_NOT_VALID, next());
		MyLeaderboard.loadLeaderboardData(activity, "easy");
		assertEquals("load " + MyLeaderboard.ERROR_CODE_SESSION_ID_NOT_VALID, next());
	}

	@Test
	public void loadGivesTheServersBoardsThenTheLocalCopy() throws Exception {
		login();
		submit("easy", 100, MyLeaderboard.SUCCESS_CODE);
		submit("hard", 7, MyLeaderboard.SUCCESS_CODE);
		otherPlayerScores("easy", 300);

		MyLeaderboard.loadLeaderboardData(activity, "hard");
		assertEquals("load " + MyLeaderboard.SUCCESS_CODE, next());
		// Loading one board by name leaves only that board in the data.
		assertEquals(1, MyLeaderboard.getLeaderboardData(activity).getLeaderboards().length);

		MyLeaderboard.loadLeaderboardData(activity);
		assertEquals("load " + MyLeaderboard.SUCCESS_CODE, next());
		LeaderboardData.LeaderboardObj easy = MyLeaderboard.getLeaderboardData(activity, "easy");
		assertEquals(2, MyLeaderboard.getLeaderboardData(activity).getLeaderboards().length);
		// The other player's 300 ranks first. The current player's 100 is second and is flagged as
		// the current player.
		assertEquals(300, easy.getTop10()[0].getScore());
		assertFalse(easy.getTop10()[0].isCurrentPlayer());
		assertEquals(100, easy.getTop10()[1].getScore());
		assertTrue(easy.getTop10()[1].isCurrentPlayer());
		assertEquals(2, easy.getRank().getRank());

		// With the server down, a full load still succeeds from the copy kept from the last load,
		// with the same names and rank.
		server.stop();
		MyLeaderboard.loadLeaderboardData(activity);
		assertEquals("load " + MyLeaderboard.SUCCESS_CODE, next());
		easy = MyLeaderboard.getLeaderboardData(activity, "easy");
		assertEquals(2, MyLeaderboard.getLeaderboardData(activity).getLeaderboards().length);
		assertEquals("Bo", easy.getTop10()[0].getName());
		assertEquals(2, easy.getRank().getRank());
	}

	@Test
	public void playerNameIsCheckedAndAForbiddenOneCleared() throws InterruptedException {
		login();
		MyLeaderboard.setPlayerName("Ace");
		assertEquals("name " + MyLeaderboard.SUCCESS_CODE, next());
		assertEquals("Ace", MyLeaderboard.getPlayerName());

		// A name that the words check rejects is cleared to an empty string rather than kept.
		MyLeaderboard.setPlayerName("StupidCat");
		assertEquals("name " + MyLeaderboard.ERROR_CODE_INVALID_NAME, next());
		assertEquals("", MyLeaderboard.getPlayerName());

		// A name outside the Latin alphabet is accepted and comes back unchanged through the
		// server's board.
		MyLeaderboard.setPlayerName("\u738b\u5c0f\u660e");
		assertEquals("name " + MyLeaderboard.SUCCESS_CODE, next());
		submit("easy", 10, MyLeaderboard.SUCCESS_CODE);
		MyLeaderboard.loadLeaderboardData(activity, "easy");
		assertEquals("load " + MyLeaderboard.SUCCESS_CODE, next());
		assertEquals("\u738b\u5c0f\u660e", MyLeaderboard.getLeaderboardData(activity, "easy").getTop10()[0].getName());
	}

	@Test
	public void localBoardsAfterSubmitsAndGlobalAfterLoad() throws InterruptedException {
		// Constructing a Leaderboard logs in by itself, as MyLeaderboard.initialize does.
		Leaderboard leaderboard = new Leaderboard(activity, callback);
		assertEquals("login " + MyLeaderboard.SUCCESS_CODE, next());
		leaderboard.submitScore(activity, "easy", 100);
		leaderboard.submitScore(activity, "easy", 200);
		leaderboard.submitScore(activity, "hard", 7);
		// All three submits succeed, since each is a record for its board. Their results are taken
		// only after all three are sent.
		assertEquals(Arrays.asList("score 0", "score 0", "score 0"), Arrays.asList(next(), next(), next()));

		LeaderboardData.Score[] local = leaderboard.getLocalLeaderboard("easy");
		assertEquals(200, local[0].getScore());
		assertEquals(100, local[1].getScore());
		// The local board is sorted highest first, with positions counting from 1.
		assertEquals(2, local[1].getPosition());
		assertEquals(200, leaderboard.getLocalTopScore("easy").getScore());
		String[] names = leaderboard.getLocalLeaderboardNames();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"easy", "hard"}, names);

		// The global board stays empty until a load brings in the server's copy.
		assertEquals(0, leaderboard.getGlobalLeaderboard("easy").length);
		leaderboard.loadLeaderboardData(activity);
		assertEquals("load " + MyLeaderboard.SUCCESS_CODE, next());
		assertEquals(200, leaderboard.getGlobalLeaderboard("easy")[0].getScore());
	}
}
