package com.talrator.common.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.wordsapi.IWordsApiCallback;
import com.talrator.common.wordsapi.WordsApi;

import java.util.Calendar;

public class Leaderboard {

    public static final int SUCCESS_CODE = 0;
    /**
     * Error code used to notify that incorrect json string has been posted to leaderboard
     *
     * @see MyLeaderboard ERROR_CODE_INVALID_JSON
     */
    public static final int ERROR_CODE_INVALID_JSON = 1;
    /**
     * Error code used to notify when invalid nick name is used when trying to submit score to
     * leader board.
     *
     * @see MyLeaderboard ERROR_CODE_INVALID_NAME
     */
    public static final int ERROR_CODE_INVALID_NAME = 2;
    /**
     * Error code used to notify when invalid login is posted to MyLeaderboard service because
     * session id is already valid.
     *
     * @see MyLeaderboard ERROR_CODE_ALREADY_LOGGED_IN
     */
    public static final int ERROR_CODE_ALREADY_LOGGED_IN = 3;
    /**
     * Error code used to notify when submit score has been called before player has been logged
     * into the leader board with valid session id.
     */
    public static final int ERROR_CODE_NOT_LOGGED_IN = 4;
    /**
     * Error code that is used to notify when player does not break the personal record on the
     * leaderboard.
     */
    public static final int ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN = 5;
    /**
     * Error code that is used to notify when when the game server is not reachable in the leader
     * board submitting
     */
    public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 6;
    /**
     * Error code that is used to notify when when the session id is not valid any more.
     */
    public static final int ERROR_CODE_SESSION_ID_NOT_VALID = 7;
    private LeaderboardData leaderboard = null;
    private String playerName;
    private ILeaderboardCallback callback;
    private Activity activity;
    private DBboard local;
    private WordsApi wordsApi;

    /**
     * Builds the game and player ids from Settings and then starts a session login right away, so
     * the callback passed in must already be able to receive login results.
     */
    public Leaderboard(Activity activity, ILeaderboardCallback callback) {
        this.activity = activity;
        this.callback = callback;
        leaderboard = new LeaderboardData();
        local = new DBboard(activity.getApplicationContext());
        local.setActivity(activity);

        leaderboard.setGameid(Settings.Instance.getAppID());
        leaderboard.setPlayerid(Settings.Instance.getInstallationID());
        this.playerName = null;
        wordsApi = new WordsApi(new IWordsApiCallback() {
            @Override
            public void onCheckWord() {
                Log.i("MySDK Leaderboard", "onCheckWord");
            }

            @Override
            public void onGetAllWords() {

            }

            @Override
            public void onGetAllWordsResultReceived(int code, String message) {

            }

            // Only codes 0 and 2 reach the leaderboard callback; any other code from the word
            // check is logged and gets no callback.
            @Override
            public void onCheckWordResultReceived(int code, String message) {
                Log.i("MySDK Leaderboard", "onCheckWordResultReceived");
                Log.i("MySDK Leaderboard", "Code: " + code + ", message: " + message);
                switch (code) {
                    case WordsApi.SUCCESS_CODE:
                        Log.i("MySDK Leaderboard", "Valid name set to " + getPlayerName());
                        Leaderboard.this.callback.onSetPlayerNameResultReceived(code, message);
                        break;
                    case WordsApi.ERROR_CODE_WORD_NOT_VALID:
                        Log.i("MySDK Leaderboard", "Invalid name");
                        // A rejected name is cleared to an empty string rather than null, so
                        // getPlayerName still returns the empty string.
                        playerName = "";
                        Leaderboard.this.callback.onSetPlayerNameResultReceived(code, message);
                        break;
                }
            }
        });

        loginSession(this.activity);
    }

    public void setCallback(ILeaderboardCallback callback) {
        this.callback = callback;
    }

    /**
     * Gets the current session id of the player session.
     * <p/>
     * This session is the key to post score to server.
     *
     * @return The session id for current application
     * @see Leaderboard loginSession
     */
    public String getSessionId() {
        return this.leaderboard.getSessionid();
    }

    /**
     * Gets the player id, which is the installation ID from settings.
     *
     * @return The player id related to session id on server side.
     * @see Leaderboard loginSession
     */
    public String getPlayerId() {
        return this.leaderboard.getPlayerid();
    }

    /**
     * Gets the game id
     *
     * @return The Game ID
     * @see Leaderboard loginSession
     */
    public String getGameId() {
        return this.leaderboard.getGameid();
    }

    public ILeaderboardCallback getCallback() {
        return callback;
    }

    /**
     * Gets all leaderboards for the applications.
     * <p/>
     * In this method there is no an ordering system to get correct leaderboard but all is returns
     * at the same time. This function can be used to get information for situation like for example
     * message board that need to give information from all leaderboard.
     *
     * @param activity Activity to where leaderboard is related to
     * @return All leaderboard data as structure
     */
    public LeaderboardData getLeaderboardData(Activity activity) {
        this.activity = activity;
        return this.leaderboard;
    }

    /**
     * Gets data of leaderboard defined by given leadership id. This does not do any updating.
     *
     * @param activity      Activity to where leaderboard is related to
     * @param leaderboardid Leadership id as a string
     * @return A leaderboard object that has all information related to single leaderboard
     */
    public LeaderboardData.LeaderboardObj getLeaderboardData(Activity activity, String leaderboardid) {
        this.activity = activity;
        return this.leaderboard.getLeaderboard(leaderboardid);
    }

    /**
     * Gets content of all leaderboards from server for the application.
     * <p/>
     * The returned data is used for example to fill leaderboard panes in menu section of application
     * flow in games.
     *
     * @param activity The activity where leaderboard is asked from
     */
    public void loadLeaderboardData(Activity activity) {
        this.activity = activity;
        callback.onLoadLeaderboardData();
        try {
            DataConn dc = new DataConn() {
                @Override
                protected void onPostExecute(String result) {
                    // DataConn passes null or these marker strings instead of JSON when the request
                    // fails, so they must be checked before parsing.
                    if (result == null || result.equals(DataConn.SERVER_NOT_AVAILABLE)) {
                        callback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
                    } else if (result.equals(DataConn.UNAUTHORIZED_401)) {
                        callback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
                    } else {
                        LeaderboardData data = new Gson().fromJson(result, LeaderboardData.class);

                        // Marks the current player's rows by matching installation ids, so the UI
                        // can highlight them without a second lookup.
                        for (LeaderboardData.LeaderboardObj obj : data.getLeaderboards()) {
                            for (LeaderboardData.Score s : obj.getTop10()) {
                                if (s.getPlayerid().equals(leaderboard.getPlayerid())) {
                                    s.setCurrentPlayer(true);
                                } else {
                                    s.setCurrentPlayer(false);
                                }
                            }
                        }
                        // The local cache is written before the in-memory data, so the next call
                        // within the cache window sees the same boards.
                        local.insertGlobalResultData(data.getLeaderboards());
                        leaderboard.setLeaderboards(data.getLeaderboards());
                        callback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success");
                    }
                }
            };
            // GET DATA: {"gameid": "abcdefg", "playerid": "abcdefg", "sessionid": "cceb8247-b540-495b-bfab-cf5e411afb62"}
            String json = "{\"gameid\": \"" + leaderboard.getGameid() + "\", \"playerid\": \"" + leaderboard.getPlayerid() + "\", \"sessionid\": \"" + leaderboard.getSessionid() + "\"}";

            LeaderboardData.LeaderboardObj[] global_from_local = local.getGlobalResults();

            if (global_from_local.length > 0) {
                long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
                // The empty key reads the fetch time for the all-boards load; a board id reads
                // that board's own entry.
                long fetch_time = this.getFetchedDateTime("");
                Log.i("MySDK Leaderboard", "Time now " + timestamp);
                Log.i("MySDK Leaderboard", "Fetched time " + fetch_time);
                // A missing fetch time reads as 0, so "now - 0" is never under 150 and the server
                // is queried. Example: fetched at 1000 s, now 1100 s gives 100, so local data is
                // used; at 1200 s it gives 200, so it refetches.
                if (timestamp - fetch_time < 150L) {
                    Log.i("MySDK Leaderboard", "Leaderboards recent enough, loading from local.");
                    leaderboard.setLeaderboards(global_from_local);

                    callback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success. Loaded from local database.");

                    return;
                }
            }

            dc.execute(json, Settings.Instance.getLeaderboardFetchURL(), "true");
        } catch (Exception ex) {
            ExceptionHandler.HandleException(Leaderboard.class.getName(), "loadLeaderboardData", ex, true);
            callback.onLoadLeaderboardDataResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
        }
    }

    /**
     * Same flow as the all-boards load, but the local lookup, the fetch time key and the request
     * are limited to one leaderboard id.
     */
    public void loadLeaderboardData(Activity activity, String leaderboardid) {
        this.activity = activity;
        callback.onLoadLeaderboardData();
        try {
            DataConn dc = new DataConn() {
                @Override
                protected void onPostExecute(String result) {
                    if (result == null || result.equals(DataConn.SERVER_NOT_AVAILABLE)) {
                        callback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
                    } else if (result.equals(DataConn.UNAUTHORIZED_401)) {
                        callback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
                    } else {
                        LeaderboardData data = new Gson().fromJson(result, LeaderboardData.class);

                        for (LeaderboardData.LeaderboardObj obj : data.getLeaderboards()) {
                            for (LeaderboardData.Score s : obj.getTop10()) {
                                if (s.getPlayerid().equals(leaderboard.getPlayerid())) {
                                    s.setCurrentPlayer(true);
                                } else {
                                    s.setCurrentPlayer(false);
                                }
                            }
                        }
                        local.insertGlobalResultData(data.getLeaderboards());
                        leaderboard.setLeaderboards(data.getLeaderboards());
                        callback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success");
                    }
                }
            };
            // GET DATA: {"gameid": "abcdefg", "playerid": "abcdefg", "sessionid": "cceb8247-b540-495b-bfab-cf5e411afb62", "leaderboardid": "leaderboard1"}
            String json = "{\"gameid\": \"" + leaderboard.getGameid() + "\", \"playerid\": \"" + leaderboard.getPlayerid() + "\", \"sessionid\": \"" + leaderboard.getSessionid() + "\", \"leaderboardid\": \"" + leaderboardid + "\"}";

            LeaderboardData.LeaderboardObj[] global_from_local = local.getGlobalResults(leaderboardid);

            if (global_from_local.length > 0) {

                long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
                long fetch_time = this.getFetchedDateTime(leaderboardid);
                Log.i("MySDK Leaderboard", "Time now " + timestamp);
                Log.i("MySDK Leaderboard", "Fetched time " + fetch_time);
                if (timestamp - fetch_time < 150L) {
                    Log.i("MySDK Leaderboard", "Leaderboards recent enough, loading from local.");
                    leaderboard.setLeaderboards(global_from_local);

                    callback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success. Loaded from local database.");

                    return;
                }
            }

            dc.execute(json, Settings.Instance.getLeaderboardFetchURL(), "true");
        } catch (Exception ex) {
            ExceptionHandler.HandleException(Leaderboard.class.getName(), "loadLeaderboardData", ex, true);
            callback.onLoadLeaderboardDataResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
        }
    }

    public LeaderboardData.Score[] getLocalLeaderboard(String leaderboardid) {
        return this.local.getScores(leaderboardid);
    }

    public LeaderboardData.Score getLocalTopScore(String leaderboardid) {
        return this.local.getTopResultScore(leaderboardid);
    }

    public String[] getLocalLeaderboardNames() {
        return this.local.getLocalLeaderboardNames();
    }

    /**
     * Returns an empty array instead of null when no data is loaded or the id is unknown, so
     * callers can iterate the result directly.
     */
    public LeaderboardData.Score[] getGlobalLeaderboard(String leaderboardid) {
        return leaderboard == null ? new LeaderboardData.Score[0] : leaderboard.getLeaderboard(leaderboardid) == null ? new LeaderboardData.Score[0] : leaderboard.getLeaderboard(leaderboardid).getTop10();
    }

    /**
     * Submits score of the player to the leaderboard.
     * <p/>
     * This method is called every time player wants to upload new score from the application and
     * player has been logged into system previously.
     *
     * @param activity      The activity from where this is called
     * @param leaderboardid Is the leaderboard ID that is used to store this score
     * @param score         The actual score that is sent to the leaderboard in server
     * @see Leaderboard LoginSession
     */
    public void submitScore(Activity activity, final String leaderboardid, final int score) {
        this.activity = activity;

        callback.onScoreSubmit();

        if (this.getSessionId() == null || this.getSessionId().isEmpty()) {
            callback.onScoreSubmitResultReceived(ERROR_CODE_NOT_LOGGED_IN, "Not logged in");
            return;
        }
        boolean broke = compareLastResult(leaderboardid, score);

        if (broke) {
            try {
                DataConn dc = new DataConn() {
                    @Override
                    protected void onPostExecute(String result) {
                        if (result == null || result.equals(DataConn.SERVER_NOT_AVAILABLE)) {
                            callback.onScoreSubmitResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
                        } else if (result.equals(DataConn.UNAUTHORIZED_401)) {
                            callback.onScoreSubmitResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
                        } else {
                            // Only a score the server took is kept as the local record.
                            local.insertResult(leaderboardid, getPlayerId(), score, Calendar.getInstance().getTimeInMillis() / 1000, getPlayerName());
                            callback.onScoreSubmitResultReceived(SUCCESS_CODE, "Score submit success");
                        }
                    }
                };
                //Submit data json strings are for example:  {"gameid": "abcdefg", "playerid": "abcdefg", "sessionid": "cceb8247-b540-495b-bfab-cf5e411afb62", "leaderboardid": "leaderboard1", "score": "100", "name": "mypet"}
                // The player name is user input, so it is written as an escaped JSON string.
                String json = "{\"gameid\": \"" + leaderboard.getGameid() + "\", \"playerid\": \"" + leaderboard.getPlayerid() + "\", \"sessionid\": \"" + leaderboard.getSessionid() + "\", \"leaderboardid\": \"" + leaderboardid + "\", \"score\": \"" + score + "\", \"name\": " + new Gson().toJson(this.getPlayerName()) + "}";

                dc.execute(json, Settings.Instance.getLeaderboardScoreURL(), "true");
            } catch (Exception ex) {
                ExceptionHandler.HandleException(Leaderboard.class.getName(), "submitScore", ex, true);
                callback.onScoreSubmitResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
            }
        } else {
            callback.onScoreSubmitResultReceived(ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN, "Personal record not broken");
        }
    }

    /**
     * Never returns null; an unset name is reported as an empty string.
     */
    public String getPlayerName() {
        return this.playerName == null ? "" : this.playerName;
    }

    /**
     * The name is stored before the word check returns, so until the check replies it is used as
     * is; a rejected name is then cleared.
     */
    public void setPlayerName(String name) {
        callback.onSetPlayerName();
        this.playerName = name;
        wordsApi.checkWord(name);
    }

    /**
     * Returns true only when DBboard reports the score as better than the stored result for that
     * board; the score is stored once the server has taken it.
     */
    private boolean compareLastResult(String leaderboardid, int current_score) {
        if (local.isBetterResult(leaderboardid, current_score)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates session login to the leaderboard service. After a successful login the playerId
     * and sessionId are valid.
     *
     * @param activity Activity to where leaderboard is related to
     */
    public void loginSession(Activity activity) {
        this.activity = activity;

        callback.onSessionLogin();

        if (leaderboard.getSessionid() == null || leaderboard.getSessionid().isEmpty()) {
            try {

                DataConn dc = new DataConn() {
                    @Override
                    protected void onPostExecute(String result) {
                        if (result == null || result.equals(DataConn.SERVER_NOT_AVAILABLE)) {
                            callback.onSessionLoginResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
                        } else if (result.equals(DataConn.UNAUTHORIZED_401)) {
                            callback.onSessionLoginResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
                        } else {
                            // The session id is taken from the parsed reply; a reply without one
                            // leaves it null and is reported as not valid, and the next login
                            // attempt then tries again.
                            LeaderboardData data = new Gson().fromJson(result, LeaderboardData.class);
                            leaderboard.setSessionid(data.getSessionid());

                            if (data.getSessionid() == null) {
                                callback.onSessionLoginResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
                            } else {
                                callback.onSessionLoginResultReceived(SUCCESS_CODE, "Login success");
                            }
                        }
                    }
                };
                String json = "{\"gameid\": \"" + leaderboard.getGameid() + "\", \"playerid\": \"" + leaderboard.getPlayerid() + "\"}";

                dc.execute(json, Settings.Instance.getLeaderboardSessionURL(), "true");
            } catch (Exception ex) {
                ExceptionHandler.HandleException(Leaderboard.class.getName(), "loginSession", ex, true);
                callback.onSessionLoginResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
            }
        } else {
            callback.onSessionLoginResultReceived(ERROR_CODE_ALREADY_LOGGED_IN, "Already logged in");
        }
    }

    /**
     * Reads the stored fetch time in seconds from the app-scoped preferences, using the most
     * recent activity passed to this object; it returns 0 when no value is stored.
     */
    private long getFetchedDateTime(String board) {
        Log.i("MySDK Leaderboard", "On getFetchedDateTime(). Board: " + board);
        SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
        return prefs.getLong("leaderboard_data_fetched_" + board, 0);
    }
}
