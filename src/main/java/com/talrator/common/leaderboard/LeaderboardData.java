/*
 * Holds the leaderboard state that is sent to and parsed from the server: game, player and session
 * ids plus an array of boards. Gson fills instances from the server replies, and the same classes
 * are built by hand with the setters. Each board pairs the top scores with the player's own rank.
 * Gson writes the fields straight from the reply's fields of the same names.
 */
package com.talrator.common.leaderboard;

public class LeaderboardData {

    private String gameid;
    private String playerName;
    private String playerid;
    private String sessionid;
    /**
     * Stays null until setLeaderboards is called or a parsed reply holds boards. Lookups treat
     * null as "no boards"; setLeaderboard needs the array to be set.
     */
    private LeaderboardObj[] leaderboards = null;

    public String getGameid() {
        return this.gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getPlayerid() {
        return this.playerid;
    }

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public String getPlayerName() {
        return this.playerName;
    }

    public int setPlayerName(String playerName) {
        return 0;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Does a linear scan and returns the first board whose id equals the key. It returns null when
     * the array is unset or nothing matches. For example, with ids ["a", "b"] and key "b", it
     * returns the second element.
     */
    public LeaderboardObj getLeaderboard(String key) {
        if (leaderboards != null) {
            for (int i = 0; i < leaderboards.length; i++) {
                if (leaderboards[i].getLeaderboardid().equals(key)) {
                    return leaderboards[i];
                }
            }
        }
        return null;
    }

    /**
     * Only replaces an existing board with the same id, stopping at the first match. If no board
     * matches, nothing changes; a new board is never appended.
     */
    public void setLeaderboard(String key, LeaderboardObj leaderboard) {
        for (int i = 0; i < leaderboards.length; i++) {
            if (leaderboards[i].getLeaderboardid().equals(key)) {
                leaderboards[i] = leaderboard;
                break;
            }
        }
    }

    public LeaderboardObj[] getLeaderboards() {
        return leaderboards;
    }

    public void setLeaderboards(LeaderboardObj[] result) {
        leaderboards = result;
    }

    /**
     * One entry in a board's top list. isCurrentPlayer is not taken from the reply's meaning; it
     * is set after parsing by comparing playerid with the local player's id.
     */
    public static class Score {

        private String playerid;
        private int position;
        private int score;
        private boolean isCurrentPlayer;
        private String name;

        public String getPlayerid() {
            return playerid;
        }

        public void setPlayerid(String playerid) {
            this.playerid = playerid;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int pos) {
            position = pos;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public boolean isCurrentPlayer() {
            return isCurrentPlayer;
        }

        public void setCurrentPlayer(boolean current) {
            isCurrentPlayer = current;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "\t\"playerid\": " + playerid + ",\n" +
                    "\t\"position\": " + position + ",\n" +
                    "\t\"score\": " + score + ",\n" +
                    "\t\"isCurrentPlayer\": " + isCurrentPlayer + ",\n" +
                    "\t\"name\": " + name + "\n" +
                    "}";
        }
    }

    /**
     * The player's own placing on one board. message has no setter, so it only gets a value when
     * Gson writes the field directly.
     */
    public static class Rank {

        private String message;
        private int score;
        private int rank;
        private String rankstr;

        public String getMessage() {
            return message;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getRankstr() {
            return rankstr;
        }

        public void setRankstr(String rankstr) {
            this.rankstr = rankstr;
        }

        @Override
        public String toString() {
            // The "rank" key shows rankstr; the numeric rank field is not printed.
            return "{\n" +
                    "\t\"message\": " + message + ",\n" +
                    "\t\"rank\": " + rankstr + ",\n" +
                    "\t\"score\": " + score + "\n" +
                    "}";
        }
    }

    public static class LeaderboardObj {

        private String leaderboardid;
        /**
         * Read and iterated when scores are marked as the current player's, and returned as a
         * board's global list.
         */
        private Score[] top10;
        private Rank rank;

        public String getLeaderboardid() {
            return leaderboardid;
        }

        public void setLeaderboardid(String leaderboardid) {
            this.leaderboardid = leaderboardid;
        }

        public Score[] getTop10() {
            return top10;
        }

        public void setTop10(Score[] top10) {
            this.top10 = top10;
        }

        public Rank getRank() {
            return rank;
        }

        public void setRank(Rank rank) {
            this.rank = rank;
        }

        @Override
        public String toString() {
            // Both top10 and rank must be non-null here. The array's own toString is used, which
            // in Java prints its type and hash rather than the scores.
            return "{\n" +
                    "\t\"leaderboardid\": " + leaderboardid + ",\n" +
                    "\t\"top10\": " + top10.toString() + ",\n" +
                    "\t\"rank\": " + rank.toString() + "\n" +
                    "}";
        }
    }
}
