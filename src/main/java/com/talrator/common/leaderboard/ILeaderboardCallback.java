/*
 * Callback contract for leaderboard operations: for login, data loading, player-name setting and
 * score submission, one method reports an error code and text, the other takes no arguments.
 */
package com.talrator.common.leaderboard;

public interface ILeaderboardCallback {
    public void onSessionLoginResultReceived(int error_code, String error_text);
    public void onLoadLeaderboardDataResultReceived(int error_code, String error_text);
    public void onSetPlayerNameResultReceived(int error_code, String error_text);
    public void onScoreSubmitResultReceived(int error_code, String error_text);
    public void onSessionLogin();
    public void onLoadLeaderboardData();
    public void onSetPlayerName();
    public void onScoreSubmit();
}
