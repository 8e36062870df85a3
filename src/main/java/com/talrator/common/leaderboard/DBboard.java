/*
 * Keeps leaderboard data in a local SQLite database with three tables: the player's own results
 * per board, the most recently fetched global top lists, and one rank row per board. Local results
 * start as a -1 placeholder row from insertNewLeaderboards, can be compared with isBetterResult
 * and replaced by updateLeaderboard, and are read back as cursors or Score arrays. Global data is
 * replaced as a whole by insertGlobalResultData and read by getGlobalResults, which groups rows
 * into LeaderboardObj values, attaches each board's rank and records the fetch time in shared
 * preferences. setActivity must be called before reading non-empty global data, since that path
 * reaches preferences through the stored activity.
 */
package com.talrator.common.leaderboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.LeaderboardData.LeaderboardObj;
import com.talrator.common.leaderboard.LeaderboardData.Rank;
import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DBboard extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate all three tables, so stored local
     * results and fetched global data are lost on upgrade.
     */
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "leaderboard";

    // Table names
    private static final String TABLE_RESULTS = "results";
    /**
     * Rows copied from the server's top lists; the whole table is dropped and refilled on each
     * non-empty insertGlobalResultData call.
     */
    private static final String TABLE_RESULTS_GLOBAL = "global_results";
    /**
     * Holds the player's rank and score per board, keyed by the leaderboard column rather than the
     * id column that the two results tables use.
     */
    private static final String TABLE_RANKS = "ranks";

    // Column names
    private static final String KEY_RID = "cid";
    private static final String KEY_LEADERBOARD_ID = "leaderboard";
    /**
     * The player id is stored in the column called name; the display name lives in playername.
     */
    private static final String KEY_PLAYERID = "name";
    private static final String KEY_PLAYERNAME = "playername";
    private static final String KEY_RESULT = "result";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_RANK = "rank";
    private static final String KEY_ID = "id";
    private static final String KEY_POSITION = "position";
    /**
     * Fetch time in seconds, set to the same value for every row written by one
     * insertGlobalResultData call.
     */
    private static final String KEY_GLOBAL_FETCHED = "updated";
    /**
     * Stored as 1 or 0 and read back as a boolean by comparing with 1.
     */
    private static final String KEY_ISCURRENT_PLAYER = "iscurrent";

    /**
     * Used only to reach SharedPreferences while reading global results; null until setActivity is
     * called.
     */
    private Activity activity;

    // Table Create Statements
    private static final String CREATE_RESULTS_TABLE = "create table " + TABLE_RESULTS + "(" + KEY_RID
            + " integer primary key autoincrement, " + KEY_ID
            + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP
            + " integer, " + KEY_PLAYERNAME + " text);";
    /**
     * Besides the local columns, each global row carries its fetch time, its position in the top
     * list and whether it belongs to the current player.
     */
    private static final String CREATE_RESULTS_GLOBAL_TABLE = "create table " + TABLE_RESULTS_GLOBAL + "(" + KEY_RID
            + " integer primary key autoincrement, " + KEY_ID + " text, " + KEY_PLAYERID
            + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP + " long, " + KEY_PLAYERNAME
            + " text, " + KEY_GLOBAL_FETCHED + " integer, " + KEY_POSITION + " integer, "
            + KEY_ISCURRENT_PLAYER + " integer);";
    /**
     * There is no unique constraint on the board id, so getRank reads just the first matching row.
     */
    private static final String CREATE_RANK_TABLE = "create table " + TABLE_RANKS + " (" + KEY_RID
            + " integer primary key autoincrement, " + KEY_LEADERBOARD_ID
            + " text, " + KEY_RANK + " integer, " + KEY_RESULT + " integer);";

    /**
     * Passing the version lets SQLiteOpenHelper call onCreate on first open and onUpgrade when
     * DATABASE_VERSION is higher than the stored one.
     */
    public DBboard(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RESULTS_TABLE);
        db.execSQL(CREATE_RESULTS_GLOBAL_TABLE);
        db.execSQL(CREATE_RANK_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS_GLOBAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RANKS);

        // Create tables again
        onCreate(db);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ordering by board id first keeps each board's rows contiguous, which the grouping loop in
     * getGlobalResultsObjects depends on; within a board, rows come in top-list order.
     */
    private Cursor getResultsGlobalCursor(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " ORDER BY " + KEY_ID + ", " + KEY_POSITION,null);
        return res;
    }

    /**
     * Parameterised query for one board's rows in position order; the cursor is closed by
     * getGlobalResultsObjects.
     */
    private Cursor getResultsGlobalCursor(String board_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE "+KEY_ID+"=? ORDER BY " + KEY_POSITION,new String[]{String.valueOf(board_id)});
        return res;
    }

    /**
     * With LIMIT 1 the loop runs at most once; when the board has no row, the freshly built Rank
     * is returned unchanged.
     */
    private Rank getRank(String board_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ? LIMIT 1", new String[]{String.valueOf(board_id)});
        cur.moveToFirst();
        Rank rank = new Rank();
        while(!cur.isAfterLast()){
            rank.setRank(cur.getInt(cur.getColumnIndex(KEY_RANK)));
            rank.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
            cur.moveToNext();
        }
        cur.close();
        return rank;
    }

    /**
     * Global top list and rank of a single board, as an array of zero elements when no rows exist,
     * otherwise exactly one.
     */
    public LeaderboardObj[] getGlobalResults(String board){

        Cursor cur = getResultsGlobalCursor(board);
        return getGlobalResultsObjects(cur);
    }

    /**
     * Every stored global board with its top list and rank; array order follows HashMap iteration,
     * not board id or insertion order.
     */
    public LeaderboardObj[] getGlobalResults(){

        Cursor cur = getResultsGlobalCursor();
        return getGlobalResultsObjects(cur);
    }

    /**
     * Consumes and closes the cursor, turning rows sorted by board id into one LeaderboardObj per
     * distinct id.
     */
    private LeaderboardObj[] getGlobalResultsObjects(Cursor cur) {
        LeaderboardObj[] objs;
        // An empty cursor returns an empty array without touching shared preferences, so the
        // activity is not needed on this path.
        if(cur.getCount() == 0){
            objs = new LeaderboardObj[0];
        }else{
            cur.moveToFirst();

            HashMap<String, ArrayList<Score>> boards = new HashMap<String, ArrayList<Score>>();
            ArrayList<Score> arr = new ArrayList<Score>();

            // The empty name marks that no board has been started yet, so the first id change
            // opens a list without storing anything.
            String current_name = "";

            SharedPreferences prefs = activity.getSharedPreferences("com.talrator."+ Settings.Instance.getAppID(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // The fetch time is read only from the first row; all rows from one
            // insertGlobalResultData call share it.
            long time = cur.getLong(cur.getColumnIndex(KEY_GLOBAL_FETCHED));

            while(!cur.isAfterLast()){

                // A new id closes the previous board's list; because rows are sorted by id, each
                // board id appears in a single run.
                if(!cur.getString(cur.getColumnIndex(KEY_ID)).equals(current_name)){
                    if(!current_name.equals("")){
                        boards.put(current_name, arr);
                    }
                    arr = new ArrayList<Score>();
                    current_name = cur.getString(cur.getColumnIndex(KEY_ID));
                }

                // Written once per row, but each board key ends up holding the same fetch time.
                editor.putLong("leaderboard_data_fetched_" + cur.getString(cur.getColumnIndex(KEY_ID)), time);

                Score ts = new Score();
                ts.setName(cur.getString(cur.getColumnIndex(KEY_PLAYERNAME)));
                ts.setPlayerid(cur.getString(cur.getColumnIndex(KEY_PLAYERID)));
                ts.setPosition(cur.getInt(cur.getColumnIndex(KEY_POSITION)));
                ts.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
                ts.setCurrentPlayer(cur.getInt(cur.getColumnIndex(KEY_ISCURRENT_PLAYER)) == 1);

                arr.add(ts);

                cur.moveToNext();
            }

            // Example: rows A1, A2, B1 leave boards holding A and arr holding B1, so B is added in
            // the else branch and the key without a board suffix is written; with only board A
            // rows, boards is still empty here and that key is not written.
            if(boards.size() == 0){
                boards.put(current_name, arr);
            }else{
                // The last board is not stored inside the loop
                boards.put(current_name, arr);
                editor.putLong("leaderboard_data_fetched_", time);
            }

            // commit writes the preferences synchronously on the calling thread.
            editor.commit();

            Log.i("MySDK Leaderboard", "boards SIZE " + boards.size());

            ArrayList<LeaderboardObj> boardList = new ArrayList<LeaderboardObj>();
            // getRank opens one more query per board.
            for(String name : boards.keySet()){
                LeaderboardObj obj = new LeaderboardObj();
                ArrayList<Score> scores = boards.get(name);
                obj.setTop10(scores.toArray(new Score[scores.size()]));
                obj.setRank(getRank(name));
                obj.setLeaderboardid(name);
                boardList.add(obj);
            }

            objs = boardList.toArray(new LeaderboardObj[boardList.size()]);
        }
        cur.close();
        return objs;
    }

    private LeaderboardObj[] getGlobalResultsPerBoard() {
        Log.i("MySDK Leaderboard", "On getGlobalResults().");

        ArrayList<LeaderboardObj> objs = new ArrayList<LeaderboardObj>();

        String[] names = getGlobalLeaderboardNames();

        SharedPreferences prefs = activity.getSharedPreferences("com.talrator."+ Settings.Instance.getAppID(), Context.MODE_PRIVATE);
        boolean fetch_got = false;

        for(String name: names){
            if(name.equals("")){
                continue;
            }
            Cursor cur = getResultsGlobalCursor(name);
            LeaderboardObj obj = new LeaderboardObj();
            cur.moveToFirst();
            ArrayList<Score> scores = new ArrayList<Score>();
            while(!cur.isAfterLast()){
                Score s = new Score();
                s.setName(cur.getString(cur.getColumnIndex(KEY_PLAYERNAME)));
                s.setPlayerid(cur.getString(cur.getColumnIndex(KEY_PLAYERID)));
                s.setPosition(cur.getInt(cur.getColumnIndex(KEY_POSITION)));
                s.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
                scores.add(s);

                if(!fetch_got){
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("leaderboard_data_fetched_"+name, cur.getInt(cur.getColumnIndex(KEY_GLOBAL_FETCHED)));
                    editor.commit();
                    editor.putInt("leaderboard_data_fetched_", cur.getInt(cur.getColumnIndex(KEY_GLOBAL_FETCHED)));
                    editor.commit();
                    fetch_got = true;
                }

                cur.moveToNext();
            }
            obj.setLeaderboardid(name);
            obj.setTop10(scores.toArray(new Score[scores.size()]));
            obj.setRank(getRank(name));
            objs.add(obj);
        }

        Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Found "+objs.size()+" boards.");

        return objs.toArray(new LeaderboardObj[objs.size()]);
    }

    /**
     * An empty array leaves the stored global data in place. Otherwise both global tables are
     * dropped and recreated before the transaction starts, so a rollback in the finally block
     * leaves them empty rather than restoring earlier rows.
     */
    public void insertGlobalResultData(LeaderboardObj[] data){
        if(data.length == 0){
            Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Length zero, nothing to insert.");
        }else{
            Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Inserting values.");

            SQLiteDatabase db = this.getWritableDatabase();

            //Recreate temporary detailed data for leaderboards table
            db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL);
            db.execSQL("DROP TABLE " + TABLE_RESULTS_GLOBAL);
            db.execSQL(CREATE_RESULTS_GLOBAL_TABLE);

            //Recreate ranks table
            db.execSQL("DELETE FROM " + TABLE_RANKS);
            db.execSQL("DROP TABLE " + TABLE_RANKS);
            db.execSQL(CREATE_RANK_TABLE);

            db.beginTransaction();
            try {
                // One fetch time in seconds for every row of this batch, later read back by
                // getGlobalResultsObjects.
                long gametime = Calendar.getInstance().getTimeInMillis()/1000;


                for(LeaderboardObj board:data){
                    for(Score s:board.getTop10()){
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(KEY_ID, board.getLeaderboardid());
                        contentValues.put(KEY_PLAYERID, s.getPlayerid());
                        contentValues.put(KEY_RESULT, s.getScore());
                        // The timestamp column gets an empty string; the readers here use the
                        // fetched column instead.
                        contentValues.put(KEY_TIMESTAMP, "");
                        contentValues.put(KEY_PLAYERNAME, s.getName());
                        contentValues.put(KEY_POSITION, s.getPosition());
                        contentValues.put(KEY_ISCURRENT_PLAYER, s.isCurrentPlayer() ? 1 : 0);
                        contentValues.put(KEY_GLOBAL_FETCHED, gametime);
                        db.insert(TABLE_RESULTS_GLOBAL, null, contentValues);
                    }

                    // One ranks row per board, which getRank later finds by board id.
                    Rank rank = board.getRank();
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_LEADERBOARD_ID, board.getLeaderboardid());
                    cv.put(KEY_RANK, rank.getRank());
                    cv.put(KEY_RESULT, rank.getScore());
                    db.insert(TABLE_RANKS, null, cv);
                }
                // Without this call, endTransaction rolls back every insert made in the loop.
                db.setTransactionSuccessful();
                Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Inserted values.");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * All local rows of one board in no defined order; the caller owns the cursor and must close
     * it.
     */
    public Cursor getAllData(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from "+TABLE_RESULTS+" where "+ KEY_ID+"=?",new String[]{String.valueOf(id)});
        return res;
    }

    /**
     * Rows still holding the -1 placeholder written by insertNewLeaderboards, that is, boards
     * registered but not yet given a real result.
     */
    public Cursor getAllNoResultData(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from "+TABLE_RESULTS+" where "+ KEY_ID+"=? "
                + "AND "+KEY_RESULT+" = -1",new String[]{String.valueOf(id)});
        return res;
    }

    /**
     * Same query as getAllData.
     */
    public Cursor getCurrentResult(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from "+TABLE_RESULTS+" where "+KEY_ID+"=?",new String[]{String.valueOf(id)});
        return res;
    }

    public Cursor getTopResult(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Descending order with LIMIT 1 returns the highest result, the personal record; a -1
        // placeholder comes first only on a board with no real result.
        Cursor res = db.rawQuery("select * from "+TABLE_RESULTS+" where "+KEY_ID+"=? order by "+KEY_RESULT+" desc limit 1",new String[]{String.valueOf(id)});
        return res;
    }

    /**
     * Builds one Score from the top row, with position 1 and the current-player flag set; with no
     * row for the id, the Score is returned as newly built.
     */
    public Score getTopResultScore(String id){
        Cursor res = getTopResult(id);
        res.moveToFirst();
        Score score = new Score();
        int i = 1;
        while(!res.isAfterLast()){
            score.setPlayerid(res.getString(res.getColumnIndex(KEY_PLAYERID)));
            score.setPosition(i);
            score.setScore(res.getInt(res.getColumnIndex(KEY_RESULT)));
            score.setCurrentPlayer(true);
            score.setName(res.getString(res.getColumnIndex(KEY_PLAYERNAME)));
            res.moveToNext();
            i++;
        }
        res.close();
        return score;
    }

    /**
     * True when no row exists or the stored highest result is not greater than current_result;
     * equal values count as better.
     */
    public boolean isBetterResult(String id, int current_result){
        // LIMIT 1 in getTopResult means the loop body runs at most once. Example: stored 120 and
        // current 100 give false; a stored -1 placeholder and current 0 give true.
        Cursor res = getTopResult(id);
        res.moveToFirst();
        boolean isBetter = true;
        while(!res.isAfterLast()){
            Log.i("Leaderboard","Previous: "+res.getInt(res.getColumnIndex(KEY_RESULT)));
            Log.i("Leaderboard","Current: "+current_result);
            if(res.getInt(res.getColumnIndex(KEY_RESULT)) > current_result){
                isBetter = false;
            }
            res.moveToNext();
        }
        res.close();
        return isBetter;
    }

    /**
     * Returns true whatever update reports. Example: rows with 50 and 80 and a current result of
     * 90 turn the 50 row into 90. With no rows for the board, the subquery yields NULL, nothing
     * matches and nothing is written.
     */
    public boolean updateLeaderboard(String id, int current_result, int timestamp){
        // The subquery yields the row id of the board's lowest result, so only that row is updated.
        String whereSql = KEY_RID + " = (SELECT " +
                KEY_RID + " FROM " + TABLE_RESULTS + " WHERE " + KEY_ID +
                " = ? ORDER BY " + KEY_RESULT + " ASC LIMIT 1)";
        String[] whereArgs = new String[] {id};
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_RESULT, current_result);
        contentValues.put(KEY_TIMESTAMP, timestamp);
        db.update(TABLE_RESULTS, contentValues, whereSql, whereArgs);
        return true;
    }

    /**
     * Creates a board's local entry as a -1 placeholder row; calling it twice for the same id adds
     * a second row.
     */
    public boolean insertNewLeaderboards(String id, String playerid, String playername){
        // Seconds since the epoch, as the global rows' fetch time.
        long s = Calendar.getInstance().getTimeInMillis()/1000;
        insertResult(id,playerid,-1,s,playername);
        return true;
    }

    /**
     * Returns true without checking insert's result; a new row is added even if the same board and
     * player already have one.
     */
    public boolean insertResult(String id, String playerid, int result, long timestamp, String playername){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, id);
        contentValues.put(KEY_PLAYERID, playerid);
        contentValues.put(KEY_RESULT, result);
        contentValues.put(KEY_TIMESTAMP, timestamp);
        contentValues.put(KEY_PLAYERNAME, playername);
        db.insert(TABLE_RESULTS, null, contentValues);
        return true;
    }

    /**
     * All local rows of a board, highest result first, numbered from 1 in that order and all
     * marked as the current player. Example: results 40, -1 and 75 give position 1 to 75, 2 to 40
     * and 3 to -1.
     */
    public Score[] getScores(String id){
        ArrayList<Score> scores = new ArrayList<Score>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+TABLE_RESULTS+" where "+KEY_ID+"=? order by "+KEY_RESULT+" desc",new String[]{String.valueOf(id)});
        res.moveToFirst();
        int i=1;
        while(!res.isAfterLast()){
            Score score = new Score();
            score.setPlayerid(res.getString(res.getColumnIndex(KEY_PLAYERID)));
            score.setPosition(i);
            score.setScore(res.getInt(res.getColumnIndex(KEY_RESULT)));
            score.setCurrentPlayer(true);
            score.setName(res.getString(res.getColumnIndex(KEY_PLAYERNAME)));
            scores.add(score);
            res.moveToNext();
            i++;
        }
        res.close();
        return scores.toArray(new Score[scores.size()]);
    }

    /**
     * GROUP BY on the id yields one row per distinct local board id.
     */
    public String[] getLocalLeaderboardNames(){
        ArrayList<String> names = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();
        final String sql = "SELECT * FROM "+TABLE_RESULTS+" GROUP BY "+KEY_ID;
        Cursor res = db.rawQuery(sql,null);
        res.moveToFirst();
        while(!res.isAfterLast()){
            String tmp = res.getString(res.getColumnIndex(KEY_ID));
            names.add(tmp);
            res.moveToNext();
        }
        res.close();
        return names.toArray(new String[names.size()]);
    }

    /**
     * One name per distinct board id in the global table.
     */
    private String[] getGlobalLeaderboardNames(){
        ArrayList<String> names = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();
        final String sql = "SELECT * FROM "+TABLE_RESULTS_GLOBAL+" GROUP BY "+KEY_ID;
        Cursor res = db.rawQuery(sql,null);
        res.moveToFirst();
        while(!res.isAfterLast()){
            String tmp = res.getString(res.getColumnIndex(KEY_ID));
            names.add(tmp);
            res.moveToNext();
        }

        Log.i("MySDK Leaderboard", "On getGlobalLeaderboardNames(), got "+names.size()+" board names.");

        return names.toArray(new String[names.size()]);
    }

}
