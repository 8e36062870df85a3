package com.talrator.common.leaderboard;

import android.app.Activity;

/**
 * Static facade over a single Leaderboard instance. initialize must run first, because every other
 * method dereferences the shared instance.
 */
public class MyLeaderboard {
    public static final int SUCCESS_CODE = Leaderboard.SUCCESS_CODE;


    /**
     * Error code used to notify that incorrect json string has been posted to leaderboard
     *
     * @see Leaderboard ERROR_CODE_INVALID_JSON
     */
    public static final int ERROR_CODE_INVALID_JSON = Leaderboard.ERROR_CODE_INVALID_JSON;
    /**
     * Error code used to notify when invalid nick name is used when trying to submit score to
     * leaderboard.
     *
     * @see Leaderboard ERROR_CODE_INVALID_NAME
     */
    public static final int ERROR_CODE_INVALID_NAME = Leaderboard.ERROR_CODE_INVALID_NAME;
    /**
     * Error code used to notify when invalid login is posted to MyLeaderboard service because
     * session id is already valid.
     *
     * @see Leaderboard ERROR_CODE_ALREADY_LOGGED_IN
     */
    public static final int ERROR_CODE_ALREADY_LOGGED_IN = Leaderboard.ERROR_CODE_ALREADY_LOGGED_IN;
    /**
     * Error code used to notify when submit score has been called before player has been logged
     * into the leaderboard with valid session id.
     */
    public static final int ERROR_CODE_NOT_LOGGED_IN = Leaderboard.ERROR_CODE_NOT_LOGGED_IN;
    /**
     * Error code that is used to notify when player does not break the personal record on the
     * leaderboard.
     */
    public static final int ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN = Leaderboard.ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN;
    /**
     * Error code that is used to notify when when the game server is not reachable in the leader
     * board submitting
     */
    public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = Leaderboard.ERROR_CODE_SERVER_NOT_AVAILABLE;
    /**
     * Error code that is used to notify when when the session id is not valid any more.
     */
    public static final int ERROR_CODE_SESSION_ID_NOT_VALID = Leaderboard.ERROR_CODE_SESSION_ID_NOT_VALID;
    /**
     * Shared by all callers; calling initialize again replaces it, which also starts a new session
     * login with the new callback.
     */
    private static Leaderboard leaderboard;


    /**
     * Creating the instance also triggers a session login, so login results arrive without an
     * explicit loginSession call.
     */
    public static void initialize(Activity activity, ILeaderboardCallback callback) {
        leaderboard = new Leaderboard(activity, callback);
    }

    /**
     * Logs the player to leader board service by using the installation id.
     * <p/>
     * If a session already exists, an already-logged-in error code is returned.
     *
     * @param activity The application activity context
     */
    public static void loginSession(Activity activity) {
        leaderboard.loginSession(activity);
    }

    /**
     * Submits the score if it breaks the player's personal record on the leaderboard.
     *
     * @param activity      The application activity context
     * @param leaderboardid Leaderboard id that this score is submitted for
     * @param score         The score value for the leaderboard
     */
    public static void submitScore(Activity activity, String leaderboardid, int score) {
        leaderboard.submitScore(activity, leaderboardid, score);
    }

    /**
     * Loads data for all leaderboards of the application.
     *
     * @param activity The application activity context
     */
    public static void loadLeaderboardData(Activity activity) {
        leaderboard.loadLeaderboardData(activity);
    }

    /**
     * Loads a single board, using a cache window of its own separate from the all-boards load.
     */
    public static void loadLeaderboardData(Activity activity, String leaderboardid) {
        leaderboard.loadLeaderboardData(activity, leaderboardid);
    }

    public static LeaderboardData getLeaderboardData(Activity activity) {
        return leaderboard.getLeaderboardData(activity);
    }

    public static LeaderboardData.LeaderboardObj getLeaderboardData(Activity activity, String leaderboardid) {
        return leaderboard.getLeaderboardData(activity, leaderboardid);
    }

    /**
     * The result arrives asynchronously through onSetPlayerNameResultReceived after the word check
     * replies.
     */
    public static void setPlayerName(String playername) {
        leaderboard.setPlayerName(playername);
    }

    public static String getPlayerName() {
        return leaderboard.getPlayerName();
    }
}
