/*
 * Stores lottery game settings, official draw results, user-generated drawings, played-game
 * records and test draws in one SQLite database, and exposes static helpers that build SQL text,
 * run it and map cursor rows into the app's model objects. The open-helper part creates the schema
 * on first open and applies stepwise schema changes in onUpgrade, then re-runs onCreate so any
 * table that is still absent gets created. Nearly every helper gets its connection from the nested
 * DatabaseManager singleton, which hands out one shared SQLiteDatabase and keeps an open count.
 * Readers fetch columns by position, so each SELECT's column order must stay aligned with the
 * index reads that follow it. Most helpers print failures and return an empty list, null, -1 or 0
 * instead of throwing.
 */
package com.mitario.baseapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.api.TestDraw;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Open-helper and static data-access class in one. DatabaseManager creates an instance to open
 * lottery3.db and run onCreate or onUpgrade. Every query and write below is a static method that
 * builds SQL text, runs it on the shared handle and maps the rows by column position.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; changing it makes the helper open a different, empty
     * file and run onCreate there, so rows stored under the old name are no longer reached.
     */
    public static final String DATABASE_NAME =          "lottery3.db";
    /**
     * Passed to SQLiteOpenHelper; on a device holding an older schema, onUpgrade receives the
     * stored number as oldVersion. Raising this value needs a matching case in the onUpgrade
     * switch for the previous number, otherwise that device falls into the default branch, which
     * throws in debug builds and only reports the event in release builds.
     */
    public static final int    DATABASE_VERSION =         17;
    public static final String COUNTRY =                "country";
    public static final String DRAW_DATE =              "draw_date";
    public static final String START_YEAR =             "start_year";

    /**
     * Table names shared by the CREATE strings, the upgrade steps and every query, so each method
     * reaches its table through these constants rather than through literals. Some raw queries
     * further down still spell column names such as settings_id and draw_date literally, and those
     * must be kept in step with the column constants by hand.
     */
    public static final String GAMES_SET_TABLE_NAME =               "gameSettings";
    public static final String APP_GENERATED_TABLE_NAME =           "appDrawings";
    public static final String GENERATED_DRAWINGS_TABLE_NAME =      "favoriteDrawings";
    public static final String PLAYED_GAMES_TABLE_NAME =            "playedGames";
    public static final String RESULTS_GAME_TABLE_NAME =            "officialResults";
    public static final String FRAGMENT_TABLE_NAME =                "fragments";
    public static final String RSS_STRUCTURE_TABLE_NAME =           "rssStructure";
    public static final String BALLS_STATS_OFFICIAL =               "balls_stats_official";
    public static final String TEST_NUMBERS_TABLE_NAME  =           "testNumbers";
    public static final String TEST_DRAW_TABLE_NAME =               "testDraw";

    /**
     * Fragments spliced into the CREATE strings; PRIMARY_KEY_AUTO_INC already carries the INTEGER
     * type, AUTOINCREMENT and NOT NULL, so a column built from it needs no further type text after
     * it.
     */
    public static final String PRIMARY_KEY =                "PRIMARY KEY";
    public static final String PRIMARY_KEY_AUTO_INC =       " INTEGER PRIMARY KEY autoincrement not null ";
    public static final String NOT_NULL =                   " NOT NULL";
    public static final String CREATE_TABLE_IF_NOT =        "CREATE TABLE IF NOT EXISTS";

    public static final String DATE_CREATED =               "date_created";
    public static final String DATE_UPDATED =               "date_updated";
    public static final String ID =                         "id";

    //games settings table columns
    public static final String STACK_ID =                   "stack_id";
    public static final String        GAME_DAYS =           "game_days";
    public static final String RSS_NAME =                   "rssName";
    public static final String        RSS_ID =              "rssId";
    public static final String        RSS_LINK =            "rssLink";
    public static final String SAVED_DATA =                 "saved_data";
    public static final String STATS_SIZE =                 "stats_size";
    public static final String EXTRA_DATA =                 "extra_data";
    public static final String HAS_STATS =                  "has_stats";
    public static final String BALLS =                      "balls";
    public static final String MIN_BALL =                   "min_ball";
    public static final String MAX_BALL =                   "max_ball";
    public static final String OUT_OF_MAX =                 "out_of_max";
    public static final String BONUS_TO_GET =               "bonus_to_get";
    public static final String MIN_BONUS =                  "bonus_min_ball";
    public static final String MAX_BONUS =                  "bonus_max_ball";
    /**
     * The *_MIN names are columns added by the version-2 upgrade step, while ODD_NUMBERS_MAX and
     * EVEN_NUMBERS_MAX map to the older columns odd_numbers and even_numbers;
     * getGameSettingsCursor reads those two into setOddsNumbers and setEvenNumbers.
     */
    public static final String ODD_NUMBERS_MIN =            "odd_numbers_min";
    public static final String EVEN_NUMBERS_MIN =           "even_numbers_min";
    public static final String ODD_NUMBERS_MAX =            "odd_numbers";
    public static final String EVEN_NUMBERS_MAX =           "even_numbers";
    public static final String SUM_MIN_NUMBERS =            "sum_min_numbers";
    public static final String SUM_MAX_NUMBERS =            "sum_max_numbers";
    public static final String MIN_BALL_LIMIT_VAL =         "min_ball_limit";
    public static final String MAX_BALL_LIMIT_VAL =         "max_ball_limit";
    /**
     * Flag columns hold the text 't' or 'f'. Readers treat any value other than 't' as false,
     * while the settings writer leaves a flag untouched when the matching Boolean is null, and
     * getGameSettingsCursor turns a NULL use flag back into a null Boolean.
     */
    public static final String OFFICIAL_GAME      =         "official_game";
    public static final String RECEIVE_UPDATES      =       "receive_updates";
    public static final String USE_GAME         =           "use_game";
    public static final String USE_SUM =                    "use_sum";
    public static final String USE_MIN_BALL =               "use_min_ball";
    public static final String USE_MAX_BALL =               "use_max_ball";
    public static final String USE_ODDS =                   "use_odds";
    public static final String USE_EVEN =                   "use_even";
    public static final String WEB_ADDRESS =                "web_address";
    /**
     * Soft-delete marker: delGameSettings writes 't' instead of removing the row, and the settings
     * queries filter with not in ('t'), so both NULL and 'f' count as present.
     */
    public static final String IS_DELETED =                 "is_deleted";
    public static final String GAME_ID =                    "game_id";
    public static final String GAME_NAME =                  "game_name";
    public static final String HISTORY =                    "history";

    public static final String          GAME_COMMENT =      "gameComment";
    public static final String          TIME =              "time";
    public static final String          MULTIPLIER =        "multiplier";
    public static final String          TEST_ID =           "test_id";
    public static final String          NUMBER_OF_GAMES =   "number_of_games";
    public static final String          START_DATE =        "start_date";
    public static final String          PLAYED_NUMBERS =    "played_numbers";
    public static final String          PLAYED_ID =         "played_id";
    public static final String          SETTING_ID =        "settings_id";
    public static final String          IS_FAVORITE =       "is_favorite";
    public static final String          SUM_OF_BALLS =      "sum_of_balls";
    public static final String          ODDS_BALLS_COUNT =   "odd_balls_count";
    public static final String          EVEN_BALLS_COUNT =  "even_balls_count";
    public static final String          BONUS_BALLS =       "bonus_balls";
    /**
     * Resolves to the same column text as SUM_OF_BALLS; every writer in this class fills that
     * column from UtilityFn.getAvgOfBalls, so it holds the average of the drawn balls under the
     * sum_of_balls name.
     */
    public static final String          AVG_OF_BALLS =      "sum_of_balls";
    public static final String          FRAGMENT_TAG =      "fragment_tag";
    /**
     * Jackpot text and its date; getGameSettingsCursor maps an empty jackpot string to null and a
     * jackpot date below 1 to null, and setSettingsJackpot overwrites both together, keyed by the
     * row's extra_data.
     */
    public static final String          JACKPOT =           "jackPotPrise";
    public static final String          JACKPOT_DATE =      "jackPotDateLong";
    /**
     * Next expected update time written by updateGameNextDrawTime; the cursor mapper turns any
     * stored value below 1 into 0 so callers can compare it numerically without a null check.
     */
    public static final String          NEXT_UPDATE =       "next_update";
    /**
     * Set through setSettingsUpdatedByUser; the cursor mapper reads it back as true only when the
     * stored value is exactly 't'.
     */
    public static final String          USER_UPDATED =      "user_updated";

    /**
     * Schema of the per-game settings row. Counts and limits are declared CHAR, which gives them
     * TEXT affinity in SQLite, so they are read back as strings and converted by the model.
     * Timestamps are NUMBER columns filled from System.currentTimeMillis(). IS_DELETED and
     * USER_UPDATED default to 'f', so rows inserted without them read as not deleted and not
     * user-edited.
     */
    private static final String GAMES_SETTINGS_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+ GAMES_SET_TABLE_NAME + " ("+
                GAME_NAME +                 " CHAR(80), "+
                GAME_ID + " " +             PRIMARY_KEY_AUTO_INC + ", "+
                BALLS +                     " CHAR(2), "+
                MIN_BALL +                  " CHAR(2), "+
                OUT_OF_MAX +                " CHAR(2), "+
                BONUS_TO_GET +              " CHAR(2), "+
                MIN_BONUS +                 " CHAR(2), "+
                MAX_BONUS +                 " CHAR(2), "+
                ODD_NUMBERS_MIN        +    " CHAR(2), "+
                EVEN_NUMBERS_MIN       +    " CHAR(2), "+
                ODD_NUMBERS_MAX        +    " CHAR(2), "+
                EVEN_NUMBERS_MAX       +    " CHAR(2), "+
                SUM_MIN_NUMBERS        +    " CHAR(4), "+
                SUM_MAX_NUMBERS        +    " CHAR(4), "+
                MIN_BALL_LIMIT_VAL  +       " CHAR(2), "+
                MAX_BALL_LIMIT_VAL  +       " CHAR(2), "+
                OFFICIAL_GAME     +         " CHAR(1), "+
                USE_GAME     +              " CHAR(1), "+
                RECEIVE_UPDATES     +       " CHAR(1), "+
                USE_SUM +                   " CHAR(1), "+
                USE_MIN_BALL +              " CHAR(1), "+
                USE_MAX_BALL +              " CHAR(1), "+
                USE_ODDS +                  " CHAR(1), "+
                USE_EVEN +                  " CHAR(1), "+
                WEB_ADDRESS   +             " TEXT, "+
                HISTORY +                   " TEXT, "+
                RSS_LINK +                  " TEXT, "+
                RSS_NAME +                  " TEXT, "+
                RSS_ID +                    " TEXT, "+
                HAS_STATS +                 " CHAR(1), "+
                IS_DELETED +                " CHAR(1) DEFAULT 'f', "+
                USER_UPDATED +              " CHAR(1) DEFAULT 'f', "+
                GAME_DAYS     +             " CHAR(20), "+
                COUNTRY   +                 " CHAR(30), "+
                JACKPOT +                   " TEXT, "+
                JACKPOT_DATE +              " NUMBER, "+
                DATE_CREATED +              " NUMBER, "+
                DATE_UPDATED +              " NUMBER, "+
                NEXT_UPDATE +               " NUMBER, "+
                STATS_SIZE +                " NUMBER, "+
                EXTRA_DATA +                " TEXT"+
            ");";

    /**
     * User-generated drawings (history). sum_of_balls, the odd/even counts and min/max are derived
     * from the balls when the row is written through setValuesGameGenerated. A played_id above
     * zero links the drawing to a playedGames row, which is how getGamesPlayedFromDB selects
     * played drawings.
     */
    private static final String GENERATED_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+ GENERATED_DRAWINGS_TABLE_NAME + " ("+
            GAME_NAME +         " CHAR(80), "+
            GAME_ID + " " +     PRIMARY_KEY_AUTO_INC + ", "+
            SETTING_ID +        " NUMBER, "+
            DATE_CREATED +      " NUMBER, "+
            DATE_UPDATED +      " NUMBER, "+
            BALLS +             " CHAR(50), "+
            BONUS_BALLS +       " CHAR(20), "+
            SUM_OF_BALLS +      " NUMBER, "+
            ODDS_BALLS_COUNT +  " INTEGER, "+
            EVEN_BALLS_COUNT +  " INTEGER, "+
            MIN_BALL +          " INTEGER, "+
            MAX_BALL +          " INTEGER, "+
            PLAYED_ID +         " INTEGER, "+
            IS_FAVORITE +       " CHAR(1), "+
            IS_DELETED +        " CHAR(1), "+
            EXTRA_DATA +        " TEXT"+
            ");";

    /**
     * Same draw layout as officialResults plus creation and update timestamps; it is created both
     * by onCreate and by the version-7 upgrade step, which is safe because the statement uses IF
     * NOT EXISTS.
     */
    private static final String APP_GENERATED_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+ APP_GENERATED_TABLE_NAME + " ("+
            GAME_ID + " " +     PRIMARY_KEY_AUTO_INC + ", "+
            SETTING_ID +        " NUMBER, "+
            GAME_NAME +         " CHAR(80), "+
            BALLS +             " CHAR(100), "+
            BONUS_BALLS +       " CHAR(20), "+
            MULTIPLIER +        " CHAR(20), "+
            SUM_OF_BALLS +      " NUMBER, "+
            ODDS_BALLS_COUNT +  " INTEGER, "+
            EVEN_BALLS_COUNT +  " INTEGER, "+
            MIN_BALL +          " INTEGER, "+
            MAX_BALL +          " INTEGER, "+
            DRAW_DATE +         " NUMBER, "+
            TIME +              " TEXT, "+
            DATE_CREATED +      " NUMBER, "+
            DATE_UPDATED +      " NUMBER, "+
            EXTRA_DATA +        " TEXT"+
        ");";

    /**
     * Official draw results. settings_id points at gameSettings.game_id, draw_date is compared
     * against System.currentTimeMillis() based values by the result queries, and extra_data is
     * used as a secondary sort key after draw_date when rows are listed.
     */
    private static final String RESULTS_GAME_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+ RESULTS_GAME_TABLE_NAME + " ("+
            GAME_ID + " " +     PRIMARY_KEY_AUTO_INC + ", " +
            SETTING_ID +        " NUMBER, "+
            GAME_NAME +         " CHAR(80), "+
            BALLS +             " CHAR(100), "+
            BONUS_BALLS +       " CHAR(20), "+
            MULTIPLIER +        " CHAR(20), "+
            SUM_OF_BALLS +      " NUMBER, "+
            ODDS_BALLS_COUNT +  " INTEGER, "+
            EVEN_BALLS_COUNT +  " INTEGER, "+
            MIN_BALL +          " INTEGER, "+
            MAX_BALL +          " INTEGER, "+
            DRAW_DATE +         " NUMBER, "+
            TIME +              " TEXT, "+
            EXTRA_DATA +        " TEXT"+
            ");";

    /**
     * Played-game records; played_id is the autoincrement key that generated drawings reference
     * through their own played_id column.
     */
    private static final String PLAYED_GAMES_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+ PLAYED_GAMES_TABLE_NAME + " ("+
            PLAYED_ID + " " +   PRIMARY_KEY_AUTO_INC + " , " +
            NUMBER_OF_GAMES +   " INTEGER, "+
            START_DATE +        " NUMBER, "+
            DATE_CREATED +      " NUMBER, "+
            DATE_UPDATED +      " NUMBER"+
            ");";

    /**
     * One generated line per row in a test run; test_id ties the row to its testDraw parent, and
     * delAllTests removes rows from both tables by that id.
     */
    private static final String TEST_GENERATED_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+ TEST_NUMBERS_TABLE_NAME + " ("+
            GAME_ID + " " +             PRIMARY_KEY_AUTO_INC + ", "+
            TEST_ID +                   " NUMBER, "+
            BALLS +                     " CHAR(100), "+
            BONUS_BALLS +               " CHAR(20), "+
            EXTRA_DATA +                " TEXT"+
            ");";

    /**
     * One row per test run. It has date_created but no date_updated, which is why createTestSet
     * reads its new id back through getLastItemInsertedTestId, ordering by date_created, instead
     * of the shared getLastItemInsertedId.
     */
    private static final String  TEST_DRAW_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS "+ TEST_DRAW_TABLE_NAME + " ("+
            TEST_ID + " " +             PRIMARY_KEY_AUTO_INC + ", "+
            SETTING_ID  +               " NUMBER, "+
            DATE_CREATED +              " NUMBER, "+
            EXTRA_DATA +                " TEXT"+
            ");";

    /**
     * Select list for every settings query. getGameSettingsCursor reads these columns by index in
     * exactly this order, so a new column must be appended here and read at the next index there;
     * inserting one in the middle shifts every later read onto the wrong field.
     */
    private static String QUERY_GAME_SETTING =      GAME_NAME+", "+
                                                    BALLS +", "+
                                                    OUT_OF_MAX +", "+
                                                    BONUS_TO_GET +", "+
                                                    MAX_BONUS +", "+
                                                    ODD_NUMBERS_MAX +", "+
                                                    EVEN_NUMBERS_MAX +", "+
                                                    SUM_MIN_NUMBERS +", "+
                                                    SUM_MAX_NUMBERS +", "+
                                                    MIN_BALL_LIMIT_VAL +", "+
                                                    MAX_BALL_LIMIT_VAL +", "+
                                                    OFFICIAL_GAME +", "+
                                                    DATE_UPDATED +", "+
                                                    USE_SUM +", "+
                                                    USE_MIN_BALL +", "+
                                                    USE_MAX_BALL +", "+
                                                    RECEIVE_UPDATES +", "+
                                                    USE_GAME +", "+
                                                    USE_EVEN +", "+
                                                    USE_ODDS +", "+
                                                    GAME_ID +", "+
                                                    GAME_DAYS +", "+
                                                    WEB_ADDRESS +", "+
                                                    STATS_SIZE +", "+
                                                    EXTRA_DATA +", "+
                                                    ODD_NUMBERS_MIN +", "+
                                                    EVEN_NUMBERS_MIN +", "+
                                                    IS_DELETED +", "+
                                                    HAS_STATS +", "+
                                                    COUNTRY +", "+
                                                    HISTORY +", "+
                                                    MIN_BALL +", "+
                                                    MIN_BONUS +", "+
                                                    RSS_ID +", "+
                                                    RSS_NAME +", "+
                                                    RSS_LINK +", "+
                                                    USER_UPDATED +", "+
                                                    JACKPOT+", "+
                                                    JACKPOT_DATE+", "+
                                                    NEXT_UPDATE;


    /**
     * Indexes on officialResults. The statements lack IF NOT EXISTS, so running one a second time
     * throws; onCreate therefore wraps its index call in try/catch, and the upgrade steps run each
     * of them once.
     */
    private static final String ADD_INDEX_RESULTS_SETTINGS = "create index resultsSets on " +
            RESULTS_GAME_TABLE_NAME+" (" +
            SETTING_ID +
            ")";
    private static final String ADD_INDEX_RESULTS_DATE = "create index resultsDate on " +
            RESULTS_GAME_TABLE_NAME+" (" +
            DRAW_DATE +
            ")";

    /**
     * Opens lottery3.db at DATABASE_VERSION with no custom cursor factory; the helper does not
     * touch the file until DatabaseManager asks for a readable or writable handle.
     */
    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates all seven tables with IF NOT EXISTS statements, so it is safe to run on an existing
     * database. onUpgrade calls it after every upgrade to add any table the upgrade path did not
     * create. The settings index is then attempted, and its failure on an already indexed database
     * is caught and printed rather than aborting the create.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        UtilityFn.logMsg(GAMES_SETTINGS_TABLE_CREATE);
        UtilityFn.logMsg(GENERATED_TABLE_CREATE);
        UtilityFn.logMsg(RESULTS_GAME_TABLE_CREATE);
        UtilityFn.logMsg(PLAYED_GAMES_TABLE_CREATE);
        UtilityFn.logMsg(TEST_GENERATED_TABLE_CREATE);
        UtilityFn.logMsg(TEST_DRAW_TABLE_CREATE);
        db.execSQL(GAMES_SETTINGS_TABLE_CREATE);
        db.execSQL(GENERATED_TABLE_CREATE);
        db.execSQL(APP_GENERATED_TABLE_CREATE);
        db.execSQL(RESULTS_GAME_TABLE_CREATE);
        db.execSQL(PLAYED_GAMES_TABLE_CREATE);
        db.execSQL(TEST_GENERATED_TABLE_CREATE);
        db.execSQL(TEST_DRAW_TABLE_CREATE);
        // The index statement has no IF NOT EXISTS, so when onCreate runs again at the end of
        // onUpgrade on a database that already has resultsSets, it throws; catching here keeps
        // that from failing the upgrade.
        try {
            UtilityFn.logMsg(ADD_INDEX_RESULTS_SETTINGS);
            db.execSQL(ADD_INDEX_RESULTS_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs schema changes starting at the step that matches oldVersion and falls through every
     * later case up to the version-16 step, then recreates missing tables through onCreate. The
     * elapsed time is logged for diagnostics. SQLiteOpenHelper runs this inside its own open, so
     * every statement must use the db passed in here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        long startTimeUpdateMilis=System.currentTimeMillis();
        UtilityFn.logMsg("Upgrading database from version " +
                oldVersion + " to " +
                newVersion + ", which will update some data");

        // Cases have no break until the version-16 step, so execution falls through: with
        // oldVersion 12 the NEXT_UPDATE column, the get_lotteries index, both results indexes and
        // the two test tables are added in that order. Versions 3, 4 and 10 have no case and go
        // straight to default.
        switch(oldVersion) {
            // From version 1 the stats_size column is added to gameSettings, and control then
            // continues into the version-2 step.
            case 1:
                String qUp8 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                                " ADD COLUMN "+ STATS_SIZE   +" NUMBER";
                UtilityFn.logMsg("update the table - query:" + qUp8);
                db.execSQL(qUp8);

            // Adds odd/even minimums, the soft-delete flag and country to gameSettings, plus
            // settings_id to officialResults; the five statements run in the order listed below,
            // not in the order they are built.
            case 2:
                String qQuery1 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                                    " ADD COLUMN "+ ODD_NUMBERS_MIN   +" CHAR(2) DEFAULT '0'";
                String qQuery2 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                                    " ADD COLUMN "+ EVEN_NUMBERS_MIN  +" CHAR(2) DEFAULT '0'";
                UtilityFn.logMsg("update the table - query1:" + qQuery1 + " \nquery2a:" + qQuery2);
                String qQuery3 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                                    " ADD COLUMN "+ IS_DELETED  +" CHAR(1) DEFAULT 'f'";
                String qQuery4 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                                " ADD COLUMN "+ COUNTRY        +" CHAR(30)";
                UtilityFn.logMsg("update the table - query3:" + qQuery3);
                UtilityFn.logMsg("update the table - query3:" + qQuery4);
                String qQuery5 = "ALTER TABLE "+ RESULTS_GAME_TABLE_NAME +
                               " ADD COLUMN "+ SETTING_ID +" CHAR(30)";
                UtilityFn.logMsg("update the table - query3:" + qQuery5);

                db.execSQL(qQuery5);
                db.execSQL(qQuery4);
                db.execSQL(qQuery3);
                db.execSQL(qQuery1);
                db.execSQL(qQuery2);
                // Recomputes derived stats for every existing row in both draw tables using this
                // upgrade's own db handle; going through DatabaseManager here would ask the helper
                // for a database while it is still inside this open.
                updateStatsInDb(db, RESULTS_GAME_TABLE_NAME);
                updateStatsInDb(db, GENERATED_DRAWINGS_TABLE_NAME);

            // Versions 5 and 6 share this step. The time column on officialResults is only added
            // when the package name is known and does not contain the fixed substring tested
            // below, while the history column on gameSettings is added for every package.
            case 5:
            case 6:
                String queryTime = "ALTER TABLE "+ RESULTS_GAME_TABLE_NAME +
                        " ADD COLUMN "+ TIME +" CHAR(15);";
                if(MainApplication.getNamePackage() != null &&
                        !MainApplication.getNamePackage().contains("dcloterry")) {
                    Logs.logMsg("update the table - queryTime:" + queryTime);
                    db.execSQL(queryTime);
                }

                String queryHist = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                        " ADD COLUMN "+ HISTORY +" Text;";
                Logs.logMsg("update the table - queryHist:" + queryHist);
                db.execSQL(queryHist);
            // Creates the appDrawings table for databases that predate it; onCreate would also
            // create it afterwards, but running it here keeps the table present before the later
            // steps.
            case 7:
                String query7 = APP_GENERATED_TABLE_CREATE;
                Logs.logMsg("create the table - query7:" + query7);
                db.execSQL(query7);
            // Adds the RSS id, name and link columns plus min_ball and bonus_min_ball to
            // gameSettings, one ALTER per column, because SQLite accepts only one ADD COLUMN per
            // ALTER TABLE statement.
            case 8:
                String queryT8p = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                    " ADD COLUMN "+ RSS_ID +" TEXT;";
                Logs.logMsg("update the table - queryT8:" + queryT8p);
                db.execSQL(queryT8p);
                String queryT8 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                    " ADD COLUMN "+ MIN_BALL +" CHAR(2); ";
                Logs.logMsg("update the table - queryT8:" + queryT8);
                db.execSQL(queryT8);
                String queryT8b = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                    " ADD COLUMN "+ MIN_BONUS +" CHAR(2);";
                Logs.logMsg("update the table - queryT8:" + queryT8b);
                db.execSQL(queryT8b);
                String queryT8rs = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                    " ADD COLUMN "+ RSS_LINK +" TEXT;";
                Logs.logMsg("update the table - queryT8:" + queryT8rs);
                db.execSQL(queryT8rs);
                String queryT8rn = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                        " ADD COLUMN "+ RSS_NAME +" TEXT;";
                Logs.logMsg("update the table - queryT8:" + queryT8rn);
                db.execSQL(queryT8rn);
            // Adds user_updated defaulting to 'f', so rows that existed before this step read as
            // not edited by the user.
            case 9:
                String queryT9 = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                        " ADD COLUMN "+ USER_UPDATED +" CHAR(1) DEFAULT 'f';";
                db.execSQL(queryT9);
            // Adds the jackpot text and jackpot date columns, with defaults of an empty string and
            // 0; the cursor mapper turns both of those back into null.
            case 11:
                String queryT11j = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                        " ADD COLUMN "+ JACKPOT +" Text  DEFAULT '';";
                String queryT11jdt = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                        " ADD COLUMN "+ JACKPOT_DATE +" Number  DEFAULT 0;";
                Logs.logMsg("update the table - query8j:" + queryT11j);
                Logs.logMsg("update the table - query8jd:" + queryT11jdt);
                db.execSQL(queryT11j);
                db.execSQL(queryT11jdt);
            case 12:
                String queryT12j = "ALTER TABLE "+ GAMES_SET_TABLE_NAME +
                        " ADD COLUMN "+ NEXT_UPDATE +" Number  DEFAULT '';";
                Logs.logMsg("update the table - query12j:" + queryT12j);
                db.execSQL(queryT12j);
            // Composite index on (settings_id, draw_date) for the per-game result queries that
            // filter by game and sort or filter by date.
            case 13:
                String queryT13j = "CREATE INDEX get_lotteries ON " + RESULTS_GAME_TABLE_NAME +
                        " ("+SETTING_ID+","+DRAW_DATE+")";
                Logs.logMsg("update the table - query13j:" + queryT13j);
                db.execSQL(queryT13j);
            // Version-14 and version-15 steps add the single-column results indexes; onCreate
            // later tries resultsSets again, and that duplicate attempt is absorbed by its
            // try/catch.
            case 14:
                String queryT14j = ADD_INDEX_RESULTS_SETTINGS;
                Logs.logMsg("update the table - query14:" + queryT14j);
                db.execSQL(queryT14j);
            case 15:
                String queryT15j = ADD_INDEX_RESULTS_DATE;
                Logs.logMsg("update the table - query15:" + queryT15j);
                db.execSQL(queryT15j);
            // Creates both test tables. The break after this step ends the fall-through chain, so
            // every supported oldVersion finishes here before the shared onCreate call.
            case 16:
                String queryT16j = TEST_GENERATED_TABLE_CREATE;
                UtilityFn.logMsg("update the table - query16:" + queryT16j);
                UtilityFn.logMsg("update the table - query16:" + TEST_DRAW_TABLE_CREATE);

                db.execSQL(queryT16j);
                db.execSQL(TEST_DRAW_TABLE_CREATE);
                break;
            // Reached for versions 3, 4, 10 and any value without a case. A debug build throws so
            // the gap is noticed; a release build reports an event and then still runs onCreate
            // below, which only adds missing tables.
            default:
                //crash on debug builds, report the event otherwise
                if(MainApplication.isDebug()){
                    throw new IllegalStateException(
                            "onUpgrade() with unknown oldVersion " + oldVersion);
                } else {
                    Logs.pushClickedEvents("ERROR", "DB_UPDATE",
                            "unknown oldVersion:"+oldVersion, "unknown oldVersion:"+oldVersion);
                }
        }
        // Runs after every upgrade path so that any table still absent is created; all table
        // statements use IF NOT EXISTS, and the index attempt inside onCreate is wrapped in
        // try/catch.
        long upgradeDuration = System.currentTimeMillis() - startTimeUpdateMilis;
        UtilityFn.logMsg("dbUpdateDuration:" + upgradeDuration);
        onCreate(db);
    }

    /**
     * Turns a downloaded result into the column values for one officialResults insert. Optional
     * text columns are only put when non-empty, so on insert they stay NULL rather than holding
     * empty strings. The average, odd and even counts, and min and max are computed from the
     * winning numbers at write time so statistics queries never parse ball strings.
     */
    private static ContentValues buildQueryDataForAddGameResults(GamesResultsNY result) {
        ContentValues values = new ContentValues();
        values.put(GAME_NAME, result.getGame_name());
        // A missing or non-positive settings id is only logged; the row is still built and would
        // be stored without a usable game link.
        if(result.getSettingsId() == null || result.getSettingsId() < 1){
            UtilityFn.logMsg("gameResult:"+ result.toString());
        }
        values.put(SETTING_ID, result.getSettingsId());
        // Stored balls are comma separated: a winning-numbers string "4 15 23" is saved as
        // "4,15,23", and a null string becomes an empty one.
        values.put(DbOpenHelper.BALLS, result.getWinning_numbers() == null? "":
                result.getWinning_numbers().replaceAll(" ", ","));
        if(UtilityFn.isNotEmptyString(result.getMega_ball()))
            values.put(DbOpenHelper.BONUS_BALLS, result.getMega_ball());
        if(UtilityFn.isNotEmptyString(result.getMultiplier()))
            values.put(DbOpenHelper.MULTIPLIER, result.getMultiplier());
        if(UtilityFn.isNotEmptyString(result.getTime()))
            values.put(DbOpenHelper.TIME, result.getTime());
        if(UtilityFn.isNotEmptyString(result.getExtra_data()))
            values.put(EXTRA_DATA, result.getExtra_data());

        // Derived values come from the original winning-numbers string as parsed by
        // UtilityFn.getAllItemsSplitted; sum_of_balls receives the average of the balls, not their
        // total.
        ArrayList<Integer> arrayOfBalls = UtilityFn.getAllItemsSplitted(result.getWinning_numbers());

        float avgOfBalls = UtilityFn.getAvgOfBalls(arrayOfBalls);
        values.put(SUM_OF_BALLS, avgOfBalls);

        int oddBalls = UtilityFn.getOddBalls(arrayOfBalls);
        values.put(ODDS_BALLS_COUNT, oddBalls);

        int evenBalls = UtilityFn.getEvenBalls(arrayOfBalls);
        values.put(EVEN_BALLS_COUNT, evenBalls);

        int minBall = UtilityFn.getMinBalls(arrayOfBalls);
        values.put(MIN_BALL, minBall);

        int maxBall = UtilityFn.getMaxBalls(arrayOfBalls);
        values.put(MAX_BALL, maxBall);
        // Prefers the numeric draw date already on the result; only when it is null is the text
        // date parsed through TimeUtil, so both forms end up as one comparable number in
        // draw_date.
        if(result.getDrawDateLong() != null )
            values.put(DbOpenHelper.DRAW_DATE, result.getDrawDateLong());
        else
            values.put(DbOpenHelper.DRAW_DATE, TimeUtil.getLongFromStringDate(result.getDraw_date()));

        return values;
    }

    /**
     * Bulk insert of preformatted VALUES text into officialResults; delegates to the table-taking
     * overload, whose column order the text must follow.
     */
    public static void saveToDbGameFromServer(SQLiteDatabase db, String values) {
        saveToDbGameFromServer(db, RESULTS_GAME_TABLE_NAME, values);
    }

    /**
     * Inserts one testDraw row for the given setting, stamped with the current time, and returns
     * its new test_id; -1 is returned when the insert or the read-back throws.
     */
    public static int createTestSet(SQLiteDatabase db, int settingId, String extraData) {
        int testNumberId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(DbOpenHelper.SETTING_ID, settingId);
            if(extraData != null){
                values.put(EXTRA_DATA, extraData);
            }
            Long tsLong = System.currentTimeMillis();
            values.put(DATE_CREATED, tsLong);

            UtilityFn.logMsg(values.toString());
            db.insert(TEST_DRAW_TABLE_NAME, null, values);

            // The id is read back as the testDraw row with the newest date_created, because the
            // table has no date_updated column; it matches the insert above as long as no other
            // test row is created with a later timestamp in between.
            testNumberId = (getLastItemInsertedTestId(DbOpenHelper.TEST_ID,
                    TEST_DRAW_TABLE_NAME));

            Logs.logMsg(" game added: " + testNumberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testNumberId;
    }

    /**
     * Inserts several test lines in one statement; values must already be SQL text for one or more
     * tuples in the order test_id, balls, bonus_balls, extra_data, for example
     * "(3,'1,2,3','7',NULL),(3,'4,5,6','9',NULL)".
     */
    public static void saveToDbTestNumbers(SQLiteDatabase db, String values) {
        try {
            String query = "INSERT INTO "+TEST_NUMBERS_TABLE_NAME+" ("+ DbOpenHelper.TEST_ID + ", " +
                    DbOpenHelper.BALLS + ", " +
                    DbOpenHelper.BONUS_BALLS + ", "+
                    DbOpenHelper.EXTRA_DATA + ")"+
                    " VALUES "+ values + ";";
            UtilityFn.logMsg(query);

            // The statement is run through rawQuery, which only executes when the cursor is first
            // read; the getCount call on the next line is what steps it, so dropping that call
            // would leave the rows uninserted.
            Cursor cursor = db.rawQuery(query, null);

            Logs.logMsg("cursorSize: " + (cursor == null ? "null" : cursor.getCount() + ""));
            if(cursor != null) cursor.close();
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Number of generated lines stored for one test; any exception is printed and reported as 0.
     */
    public static int getTestNumbersCount(int testId) {
        int c = 0;
        try {
            // getCountRow appends the where text verbatim, so it must start with its own WHERE
            // keyword as built here.
            c = getCountRow(
                    TEST_NUMBERS_TABLE_NAME,
                    " WHERE (" +
                    DbOpenHelper.TEST_ID + " = " + testId + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Lists every test run, newest first by date_created, as TestDraw objects carrying id, setting
     * id, creation time and extra data; an unopened database yields an empty list.
     */
    public static ArrayList<TestDraw> getAllTestsFromDB(){
        String queryDraw =
                "SELECT " +
                        DbOpenHelper.TEST_ID + ", " +
                        DbOpenHelper.SETTING_ID + ", "+
                        DbOpenHelper.DATE_CREATED + ", " +
                        DbOpenHelper.EXTRA_DATA +
                        " FROM " + DbOpenHelper.TEST_DRAW_TABLE_NAME +
                        " ORDER BY "  + DbOpenHelper.DATE_CREATED +
                        " " + "DESC" + " ";

        UtilityFn.logMsg(queryDraw);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        // A closed handle is treated as "no tests" rather than an error, so the screen shows an
        // empty list.
        if(!db.isOpen()){
            Logs.logMsg("DB not open. RETURN!");
            return new ArrayList<>();
        }

        Cursor cursor = db.rawQuery(queryDraw, null);
        ArrayList<TestDraw> testNumbers = new ArrayList<>();

        try {
            if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    do {
                        TestDraw testNumber = new TestDraw();
                        testNumber.setTestId(cursor.getInt(0));
                        testNumber.setSettingId(cursor.getInt(1));
                        testNumber.setCreatedTime(cursor.getLong(2));
                        testNumber.setExtraData(cursor.getString(3));
                        UtilityFn.logMsg("testDraw:" + (testNumber.toString()));
                        testNumbers.add(testNumber);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return testNumbers;
    }

    /**
     * Loads the generated lines of one test. Each line becomes a GamesResultsNY whose draw date
     * and settings id are copied from the parent test, so the lines can be compared against
     * official results like any other drawing.
     */
    public static ArrayList<GamesResultsNY> getAllTestGeneratedFromDB(final TestDraw testNumber){
        String queryDraw =
                "SELECT " +
                        DbOpenHelper.BALLS + ", " +
                        DbOpenHelper.BONUS_BALLS + " " +
                        "FROM " + TEST_NUMBERS_TABLE_NAME +
                        " WHERE " +
                        DbOpenHelper.TEST_ID + " = " + testNumber.getTestId();

        UtilityFn.logMsg(queryDraw);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        if(!db.isOpen()){
            Logs.logMsg("DB not open. RETURN!");
            return new ArrayList<>();
        }
        Cursor cursor = db.rawQuery(queryDraw, null);
        ArrayList<GamesResultsNY> savedResults = new ArrayList<>();

        try {
            if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    do {
                        GamesResultsNY gamesNY = new GamesResultsNY();
                        gamesNY.setWinning_numbers(cursor.getString(0));
                        gamesNY.setMega_ball(cursor.getString(1));
                        // Every line of a test shares the test's creation time as its draw date,
                        // so date ordering cannot tell lines of the same test apart.
                        gamesNY.setDrawDateLong(testNumber.getCreatedTime());
                        gamesNY.setSettingsId(testNumber.getSettingId());
                        savedResults.add(gamesNY);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return savedResults;
    }

    /**
     * Returns the distinct draw-time labels recorded for one game within the last ten days, which
     * lets callers offer per-time filters for games drawn more than once a day; an empty list
     * means no recent draws.
     */
    public static ArrayList<String> getTimeForGameFromDB(final GameSettings byGameSetting) {
        // last 10 days
        Long lastDate = System.currentTimeMillis() - 864000000L;
        // 864000000 ms is 10 × 86400000 ms, so only draws dated after now minus ten days count; a
        // game with no recent draw yields an empty list even if older rows exist.
        String queryDraw =
                "SELECT DISTINCT " +
                        DbOpenHelper.TIME + " " +
                        "FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                        SETTING_ID + " = " + byGameSetting.getGameId() + " AND " +
                        DRAW_DATE + " > " +  (lastDate);

        UtilityFn.logMsg(queryDraw);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        if(!db.isOpen()){
            Logs.logMsg("DB not open. RETURN!");
            return new ArrayList<>();
        }
        Cursor cursor = db.rawQuery(queryDraw, null);
        ArrayList<String> savedResults = new ArrayList<>();

        try {
            if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    do {
                        savedResults.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }
            else {
                // Early return of a fresh empty list; the finally block still closes the cursor
                // before the method returns.
                savedResults = new ArrayList<String>();
                return savedResults;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return savedResults;
    }

    /**
     * Inserts preformatted tuples into the given table. values must be SQL text for the 13 columns
     * in the order listed, game_name through max_ball, for example "('Pick
     * 3','1,2,3',NULL,'MID',NULL,'x',1700000000000,5,2.0,2,1,1,3)". The statement only runs when
     * the cursor is read, which the getCount in the try block does.
     */
    public static void saveToDbGameFromServer(SQLiteDatabase db, String table, String values) {
        String query = "INSERT INTO "+table+" ("+
                DbOpenHelper.GAME_NAME + ", " +
                DbOpenHelper.BALLS + ", " +
                DbOpenHelper.BONUS_BALLS + ", " +
                DbOpenHelper.TIME + ", " +
                DbOpenHelper.MULTIPLIER + ", " +
                DbOpenHelper.EXTRA_DATA + ", "+
                DbOpenHelper.DRAW_DATE + ", "+
                DbOpenHelper.SETTING_ID + ", "+
                DbOpenHelper.SUM_OF_BALLS + ", "+
                DbOpenHelper.ODDS_BALLS_COUNT + ", "+
                DbOpenHelper.EVEN_BALLS_COUNT + ", "+
                DbOpenHelper.MIN_BALL + ", "+
                DbOpenHelper.MAX_BALL + ")"+
                " VALUES "+ values + ";";

        Cursor cursor = db.rawQuery(query, null);

        try {
            Logs.logMsg("cursorSize: " + (cursor == null ? "null" : cursor.getCount() + ""));
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Converts a server draw into a result row. The settings row is found by matching the server's
     * game id against the extra_data column, and the stored extra_data is set to the current time
     * in milliseconds, which later acts as the tie-breaker in the extra_data DESC orderings and
     * decides which copy survives duplicate cleanup.
     */
    public static long saveToDbGameFromServer(GameDrive gameResponse) {
        GamesResultsNY result = new GamesResultsNY(gameResponse);
        GameSettings settings = getGameSettingsFromId(gameResponse.getGameId());
        result.setSettingsId(settings.getGameId());
        result.setGame_name(settings.getGameName());
        result.setExtra_data(String.valueOf(System.currentTimeMillis()));
        return saveToDbGameFromServer(result);
    }

    /**
     * Inserts one result through the shared handle and returns the new row id;
     * SQLiteDatabase.insert reports a failed insert as -1, and an exception also leaves -1.
     * closeDatabase is called to balance the openDatabaseWR above, so the shared counter drops
     * back.
     */
    public static long saveToDbGameFromServer(GamesResultsNY result) {
        long lastItemInsertedId = -1;
        SQLiteDatabase db;

        try {
            db = DatabaseManager.getInstance().openDatabaseWR();
            ContentValues values = buildQueryDataForAddGameResults(result);

            lastItemInsertedId = db.insert(RESULTS_GAME_TABLE_NAME, null, values);

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastItemInsertedId;
    }

    /**
     * Loads the full settings row for one game_id, or null when no row has that id or the mapping
     * throws; the id is spliced into the SQL as a number.
     */
    public static GameSettings getGameSettingsFromDB (Integer gameId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();

        String query =
                "SELECT " +
                    QUERY_GAME_SETTING +
                " FROM " + GAMES_SET_TABLE_NAME +
                " WHERE " +
                GAME_ID + " = " + gameId;

        Cursor cursor=db.rawQuery( query, null );

        GameSettings settings = null;
        try{
            if(cursor.moveToFirst()) {
                settings = getGameSettingsCursor(cursor);
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }

        return settings;
    }

    /**
     * Looks up a settings row by its extra_data value, which holds the game's external identifier;
     * the value is quoted with sqlEscapeString, so a null argument is searched as the text "null".
     */
    public static GameSettings getGameSettingsByExtraFromDB(String extra) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();

        String query =
                "SELECT " +
                        QUERY_GAME_SETTING +
                        " FROM " + GAMES_SET_TABLE_NAME +
                        " WHERE " +
                        EXTRA_DATA + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(extra));

        Cursor cursor=db.rawQuery( query, null );

        GameSettings settings = null;
        try{
            if(cursor.moveToFirst()) {
                settings = getGameSettingsCursor(cursor);
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }

        return settings;
    }

    /**
     * Lists settings rows newest-updated first, optionally limited. anyUse with a non-TRUE useGame
     * drops every filter; otherwise deleted rows are excluded and useGame, when non-null, keeps
     * only rows whose use_game is 't' or only those that are not. A limit of null or 0 means no
     * limit.
     */
    public static ArrayList<GameSettings> getGamesSettingsFromDB (Integer limit,
                                                                  boolean anyUse, Boolean useGame) {
        int QUERY_FULL_UPDATE = 1;

        // Example: anyUse=true, useGame=null gives no WHERE at all; anyUse=false, useGame=true
        // gives WHERE (is_deleted not in ('t')) AND (use_game = 't'); anyUse=false, useGame=false
        // gives the not in ('t') form of the use_game test.
        if(anyUse && !Boolean.TRUE.equals(useGame)){
            QUERY_FULL_UPDATE=0;
        }

        String query =
                "SELECT " +
                    QUERY_GAME_SETTING +
                " FROM " + GAMES_SET_TABLE_NAME +
                (QUERY_FULL_UPDATE==0? "":
                    " WHERE ("+ IS_DELETED +" not in ('t'))" +
                        (useGame==null ? " "
                                :(" AND ("+
                                        USE_GAME +
                                    (useGame ? " = 't'" : " not in ('t')") +
                                    ")"
                                )
                        )
                )+
                " ORDER BY " + DATE_UPDATED + " DESC" +
                (limit!=null && limit>0? (" limit " + limit) : "");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        Cursor cursor = db.rawQuery( query, null );
        ArrayList<GameSettings> settings = new ArrayList<>();

        try{
            // The rows are used unless the caller asked strictly for in-use games (useGame TRUE,
            // anyUse false) and none matched; then the query is repeated with no use filter. The
            // recursive call passes useGame null, which satisfies this test, so the retry cannot
            // recurse again.
            if(cursor.getCount() >= 1 || !Boolean.TRUE.equals(useGame) || anyUse){
                if(cursor.moveToFirst()) {
                    do {
                        GameSettings gameSettings = getGameSettingsCursor(cursor);
                        // Rows without a balls count or an out_of_max value are skipped because a
                        // game cannot be generated from them; deleted rows are also dropped unless
                        // they are official games, which matters when no WHERE filter was applied.
                        if (gameSettings.getBallsToExtract() == null || gameSettings.getMaxBall() == null)
                            continue;
                        if(gameSettings.isDeleted()&&!gameSettings.isOfficialGame())
                            continue;
                        settings.add(gameSettings);
                    } while (cursor.moveToNext());
                }
            }
            else {
                //check without the use filter
                settings = getGamesSettingsFromDB(limit, false, null);
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return settings;
    }

    /**
     * Like getGamesSettingsFromDB but narrowed to games whose extra_data appears in gameIdsList.
     * The list is spliced into IN (...) verbatim, so it must already be SQL literals, for example
     * "'a1','b2'". An empty or null list drops that condition, and the use_game test is always
     * applied.
     */
    public static ArrayList<GameSettings> getGamesSettingsFromListIds (String gameIdsList,
    boolean anyUse, boolean useGame) {

        String query =
                "SELECT " +
                        QUERY_GAME_SETTING +
                        " FROM " + GAMES_SET_TABLE_NAME +
                        " WHERE ("+ IS_DELETED +" not in ('t'))" +
                        (" AND ("+
                                USE_GAME +
                                (useGame ? " = 't'" : " not in ('t')") +
                                ")")+
                        (gameIdsList==null || gameIdsList.length()<=0? "":
                       (" AND ("+
                                EXTRA_DATA + " IN ("+gameIdsList+
                               ")"+
                                ")")) +
                        " ORDER BY " + DATE_UPDATED + " DESC";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        Cursor cursor = db.rawQuery( query, null );
        UtilityFn.logMsg(query+ "\n cursorSize:" + cursor.getCount());

        ArrayList<GameSettings> settings = new ArrayList<>();

        try{
            // When strict in-use filtering returns nothing, the fallback ignores the id list
            // entirely and returns every non-deleted game, unlimited because a limit of 0 adds no
            // LIMIT clause.
            if(cursor.getCount() >= 1 || !Boolean.TRUE.equals(useGame) || anyUse){
                if(cursor.moveToFirst()) {
                    do {
                        GameSettings gameSettings = getGameSettingsCursor(cursor);
                        UtilityFn.logMsg("Settings:"+gameSettings.toString());
                        if(gameSettings.getBallsToExtract() == null || gameSettings.getMaxBall()==null)
                            continue;
                        if(gameSettings.isDeleted()&&!gameSettings.isOfficialGame())
                            continue;
                        settings.add(gameSettings);
                    } while (cursor.moveToNext());
                }
            }
            else {
                //check without the use filter
                settings = getGamesSettingsFromDB(0, false, null);
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return settings;
    }

    /**
     * Maps one row selected with QUERY_GAME_SETTING into a GameSettings by column index. Indexes
     * 2, 4, 5/6 and 7/8 carry out_of_max, bonus_max_ball, the older odd/even columns and the sum
     * limits into setMaxBall, setBonusMaxNumber, setOddsNumbers/setEvenNumbers and
     * setMinAvg/setMaxAvg, so the setter names differ from the column names.
     */
    private static GameSettings getGameSettingsCursor(Cursor cursor) {
        GameSettings settings;
        settings = new GameSettings();

        settings.setGameName(cursor.getString(0));
        settings.setBallsToExtract(cursor.getString(1));
        settings.setMaxBall(cursor.getString(2));
        settings.setBonusBallsToGet(cursor.getString(3));
        settings.setBonusMaxNumber(cursor.getString(4));
        settings.setOddsNumbers(cursor.getString(5));
        settings.setEvenNumbers(cursor.getString(6));
        settings.setMinAvg(cursor.getString(7));
        settings.setMaxAvg(cursor.getString(8));
        settings.setMinBallVal(cursor.getString(9));
        settings.setMaxBallVal(cursor.getString(10));
        // official_game and receive_updates become plain true/false with NULL treated as false,
        // while the use_* flags below keep NULL as a null Boolean so callers can tell "never set"
        // from "off".
        settings.setOfficialGame(cursor.getString(11) != null
                                    && cursor.getString(11).equals("t"));
        settings.setDateUpdated(cursor.getString(12));
        settings.setUseSum(cursor.getString(13)==null? null:
                cursor.getString(13).equals("t"));
        settings.setUseMinBall(cursor.getString(14)==null? null:
                cursor.getString(14).equals("t"));
        settings.setUseMaxBall(cursor.getString(15)==null? null:
                cursor.getString(15).equals("t"));
        settings.setReceiveUpdates(cursor.getString(16) != null
                                        && cursor.getString(16).equals("t"));
        settings.setUseGame(cursor.getString(17)==null? null:
                cursor.getString(17).equals("t"));
        settings.setUseEven(cursor.getString(18)==null? null :
                cursor.getString(18).equals("t"));
        settings.setUseOdds(cursor.getString(19)==null? null :
                cursor.getString(19).equals("t"));
        // game_id, stats_size and the two long columns are read with numeric getters; a NULL
        // stats_size therefore arrives as the cursor's numeric default rather than as null.
        settings.setGameId(cursor.getInt(20));
        settings.setGameDays(cursor.getString(21));
        settings.setWebAddress(cursor.getString(22));
        settings.setStats_size(cursor.getInt(23));
        settings.setExtraData(cursor.getString(24));
        settings.setOddsNumbersMin(cursor.getString(25));
        settings.setEvenNumbersMin(cursor.getString(26));
        settings.setIsDeleted(cursor.getString(27)==null? null :
                cursor.getString(27).equals("t"));
        settings.setHasStats(cursor.getString(28)==null? null :
                cursor.getString(28).equals("t"));
        settings.setCountry(cursor.getString(29));
        settings.setHistory(cursor.getString(30));
        settings.setMinBall(cursor.getString(31));
        settings.setBonusMinNumber(cursor.getString(32));

        // RSS fields, like the jackpot text below, are normalised so an empty string and NULL both
        // become null, letting callers test for presence with one null check.
        settings.setRssId(cursor.getString(33) == null ||
                cursor.getString(33).length() < 1 ? null :  cursor.getString(33));
        settings.setRssName(cursor.getString(34) == null ||
                cursor.getString(34).length() < 1 ? null :  cursor.getString(34));
        settings.setRssLink(cursor.getString(35) == null ||
                cursor.getString(35).length() < 1 ? null :  cursor.getString(35));
        settings.setUpdatedByUser("t".equals(cursor.getString(36)));
        settings.setJackPot(cursor.getString(37) == null ||
                cursor.getString(37).length() < 1 ? null :  cursor.getString(37));
        // A jackpot date below 1 becomes null, while a next-update value below 1 becomes 0, so the
        // two fields report "unknown" differently.
        settings.setJackPotDateLong(cursor.getLong(38) < 1? null :  cursor.getLong(38));
        settings.setNextUpdateLong(cursor.getLong(39) < 1? 0 :  cursor.getLong(39));
        return settings;
    }

    /**
     * Reports whether any of the six use_* flags on a game holds a value, 't' or 'f'; it is false
     * only when all six are NULL or when no row has that game_id.
     */
    public static Boolean hasGamesSettingsAnyUseSet (Integer gameId) {
        String query =
                "SELECT " +
                        USE_SUM + ", " +
                        USE_MIN_BALL + ", " +
                        USE_MAX_BALL + ", " +
                        USE_GAME + ", " +
                        USE_EVEN + ", " +
                        USE_ODDS +
                        " FROM " + GAMES_SET_TABLE_NAME +
                        " WHERE " +
                        GAME_ID + " = " + gameId;

        UtilityFn.logMsg(query);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        Cursor cursor = db.rawQuery( query, null );
        Boolean isSet = false;
        try{
            if (cursor.moveToFirst()) {
                // The test is on NULL, not on 't': a row whose flags are all 'f' still counts as
                // set, because the user or the defaults have written them.
                isSet = !(cursor.getString(0) == null && cursor.getString(1) == null &&
                        cursor.getString(2) == null && cursor.getString(3) == null &&
                        cursor.getString(4) == null && cursor.getString(5) == null);

                UtilityFn.logMsg("isSet:" + isSet);
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }

        return isSet;
    }

    /**
     * Resolves an external identifier stored in extra_data to the game's full settings, in two
     * queries: first the matching game_id, then getGameSettingsFromDB for that id. Returns null
     * when nothing matches or a query throws.
     */
    public static GameSettings getGameSettingsFromId (String extraData) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        String query =
                "SELECT " +
                        GAME_ID +
                        " FROM " + GAMES_SET_TABLE_NAME +
                        " WHERE " +
                        EXTRA_DATA + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(extraData)) + " ";

        UtilityFn.logMsg(query);
        Cursor cursor=db.rawQuery( query, null );
        Integer id = 0;

        try{
            if(cursor.moveToFirst()) {
                id = cursor.getInt(0);
                UtilityFn.logMsg("id="+id);
                // The inner call opens its own cursor while this one is still open; this cursor is
                // closed by the finally block even though the method returns from inside the try.
                GameSettings settings = getGameSettingsFromDB(id);
                return settings;
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    //Min max avg
    public static MinMaxAvg getGamesStats(String FIELD) {
        // Aggregates the given column over the whole results table with no game filter and no row
        // limit.
        return getGamesStats(FIELD, null, null, null);
    }

    public static MinMaxAvg getGamesStats(String FIELD, Integer sortLimit) {
        // Aggregates over the newest sortLimit result rows of all games together; a null or
        // non-positive limit means every row.
        return getGamesStats(FIELD, null, null, sortLimit);
    }

    /**
     * Computes min, average and max of one numeric column over the newest rows of a table,
     * optionally for one game. FIELD is spliced in as SQL and must be a column name. A null table
     * means officialResults, which is sorted by draw_date; any other table is sorted by
     * date_updated.
     */
    public static MinMaxAvg getGamesStats(String FIELD, String table, Integer gameId, Integer sortLimit){
        SQLiteDatabase db;

        String tableName = table;
        if(table == null)
            tableName = RESULTS_GAME_TABLE_NAME;

        String date_field = RESULTS_GAME_TABLE_NAME.equals(tableName)?
                DbOpenHelper.DRAW_DATE: DbOpenHelper.DATE_UPDATED;

        // Example: FIELD sum_of_balls, gameId 4, sortLimit 10 gives "Select min(sum_of_balls),
        // avg(sum_of_balls), max(sum_of_balls) From (SELECT sum_of_balls FROM officialResults
        // where (settings_id = 4) ORDER BY draw_date DESC limit 10) As message_count". The inner
        // query picks the rows, the outer query aggregates them; a negative gameId drops the game
        // filter.
        String query =
                "Select " +
                        "min("+ FIELD + "), " +
                        "avg("+ FIELD + "), " +
                        " max("+ FIELD + ")" +
                        " "+ " From " +
                        "("+
                        "SELECT " +
                        FIELD +
                        " FROM " + tableName +
                        (gameId == null || gameId < 0 ? "" :
                                " where (settings_id = "+ gameId +")") +
                        " ORDER BY " + date_field + " DESC" +
                        (sortLimit == null || sortLimit <= 0 ? "" : " limit " + sortLimit) +
                        ")" +
                        " As message_count ";

        UtilityFn.logMsg(query);


        db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor=db.rawQuery( query, null );
        MinMaxAvg minMaxAvg = new MinMaxAvg();

        // An aggregate query returns exactly one row, so the loop body runs once. min and max are
        // read with getInt, so a fractional value such as an average-based sum_of_balls comes back
        // as an integer while avg keeps its fraction.
        if(cursor.moveToFirst()) {
            do{
                minMaxAvg.setMin(cursor.getInt(0));
                minMaxAvg.setAvg(cursor.getFloat(1));
                minMaxAvg.setMax(cursor.getInt(2));
                UtilityFn.logMsg("min:"+cursor.getInt(0) +
                        "   avg:"+cursor.getFloat(1) +
                        "   max:"+cursor.getInt(2));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return minMaxAvg;
    }

    /**
     * Returns each value of one column with its date, newest first, for charting over time. A null
     * table means favoriteDrawings, which is dated by date_updated; any other table is dated by
     * draw_date. Unlike getGamesStats, only a null gameId drops the game filter, so a negative id
     * filters on that negative value.
     */
    public static ArrayList<GameStatsItem> getGamesStatsColumnValues(String FIELD, String table,
                                                                     Integer gameId,
                                                                     Integer sortLimit){
        SQLiteDatabase db;

        String tableName = table;
        if(table == null)
            tableName = GENERATED_DRAWINGS_TABLE_NAME;

        String date_field = GENERATED_DRAWINGS_TABLE_NAME.equals(tableName)?
                DbOpenHelper.DATE_UPDATED: DbOpenHelper.DRAW_DATE;

        String query =
                "SELECT " +
                        FIELD + ", " +
                        date_field +
                        " FROM " + tableName +
                        (gameId == null ? "" :
                                " where (settings_id = "+ gameId +")") +
                        " ORDER BY " + date_field + " DESC" +
                        (sortLimit == null || sortLimit <= 0 ? "" : " limit " + sortLimit);

        UtilityFn.logMsg(query);


        db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor=db.rawQuery( query, null );
        ArrayList<GameStatsItem> statItems = new ArrayList<>();
        try{
            if(cursor.moveToFirst()) {
                do{
                    GameStatsItem item = new GameStatsItem(
                            cursor.getFloat(0),
                            cursor.getLong(1));
                    statItems.add(item);
                }while (cursor.moveToNext());
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return statItems;
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB(Integer settingId, Integer sortLimit) {
        // Results for one game, newest first, with a row limit and no date bound.
        return getGamesResultsFromDB(settingId, null, sortLimit);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB (Integer settingId, Long afterDate, Integer sortLimit) {
        // Adds a lower or upper draw-date bound; goUp false means results dated before afterDate,
        // newest first.
        return getGamesResultsFromDB(settingId, afterDate, false, sortLimit);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB (Integer settingId) {
        // All stored results for one game, newest first, with no date bound and no limit.
        return getGamesResultsFromDB (settingId, null, null);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB (Integer settingId, Long afterDate, boolean goUp,
                                                                   Integer sortLimit) {
        // Fixes the table to officialResults and passes the paging direction through; goUp true
        // returns draws after afterDate in ascending date order.
        return getGamesResultsFromTable(settingId, RESULTS_GAME_TABLE_NAME, afterDate,goUp, sortLimit);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromDB (Integer settingId, Long afterDate, boolean goUp,
                                                                   Integer sortLimit, String timeContains) {
        // Same as the overload above but also keeps only rows whose time column equals
        // timeContains, which is spliced in as SQL text.
        return getGamesResultsFromTable(settingId, RESULTS_GAME_TABLE_NAME, afterDate , goUp, sortLimit, timeContains);
    }

    public static ArrayList<GamesResultsNY> getGamesResultsFromTable(Integer settingId, String tableName,
                                                                     Long afterDate, boolean goUp, Integer sortLimit) {
        // Table-generic entry point without a time filter; passes null for timeContains.
        return getGamesResultsFromTable(settingId,tableName,afterDate,goUp,sortLimit,null);
    }

    /**
     * Reads result rows from the given table with optional game, date and time filters, always
     * dropping rows dated more than one day past now. Ordering is by draw_date in the paging
     * direction, then extra_data descending. About once every half day per game the same pass also
     * removes stored duplicates, deleting the extra copies in the background.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsFromTable(Integer settingId, String tableName,
                                                                     Long afterDate, boolean goUp, Integer sortLimit,
                                                                     String timeContains) {
        String whereTime;

        String idsToDelete="";
        int gDuplicates = 0;
        Cursor cursor;
        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();

        // Any one of the three filters turns on the filter part of the WHERE clause; without them
        // the WHERE still carries the future-date cap, so the statement always has a condition.
        Boolean showHistory = settingId != null || afterDate != null || !TextUtils.isEmpty(timeContains);
        whereTime = " draw_date";
        String limitResults;
        if(sortLimit == null || sortLimit < 1){
            limitResults = "";
        } else {
            limitResults = " limit " + sortLimit;
        }
        // Example: settingId 5, afterDate 1700000000000, goUp false, sortLimit 20 and no time give
        // "WHERE settings_id = 5 AND  draw_date < 1700000000000 AND draw_date < (now + 86400000)
        // ORDER BY draw_date DESC ,extra_data DESC limit 20". timeContains is spliced unquoted
        // after "time = ", so callers must pass a quoted SQL literal.
        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        MULTIPLIER + ", " +
                        EXTRA_DATA + ", " +
                        DRAW_DATE + ", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", " +
                        TIME +
                        " FROM " + tableName +
                        " WHERE " + (!showHistory ? "" :
                                (settingId == null || settingId < 0 ? " " :
                                        SETTING_ID + " = " + settingId) +
                                ((afterDate == null) || (afterDate <= 0) ? "" :
                                        (((settingId == null || settingId < 0) ? " " : " AND ") +
                                                whereTime +
                                                (goUp ? " > " : " < ") +
                                                afterDate)) +

                                (TextUtils.isEmpty(timeContains)? "" :
                                        ((settingId != null && settingId >= 0) || (afterDate != null && afterDate > 0) ? " AND " : " ") +
                                    " " + TIME + " = " + timeContains)) +
                        ((settingId != null && settingId >= 0) || (afterDate != null && afterDate > 0) || !TextUtils.isEmpty(timeContains) ? " AND " : " ") +
                        DRAW_DATE + " < " +
                        (System.currentTimeMillis() + 86400000L) +
                        " ORDER BY " +
                            DRAW_DATE +
                            (goUp ? " ASC " : " DESC ") +
                            "," +
                            EXTRA_DATA +
                            " DESC " +
                        limitResults;
        // getCursor already catches query errors and returns null; this extra catch covers
        // failures while opening the database, and both cases end in an empty list.
        try {
            cursor = getCursor(query);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        if (cursor == null) {
            return gameResults;
        }
        try {
            // duplicates are looked for at most once every half a day per game
            boolean checkDuplicates = false;
            // The check time is stored per game under the key GM_DPLCT plus the settingId, so a
            // null settingId shares one key ending in "null". The timestamp is saved before the
            // scan runs, so even a scan that throws is not repeated until the next half-day
            // window.
            if (PrefUtils.loadFromPrefsLong("GM_DPLCT" + settingId, 0L)
                    < System.currentTimeMillis() - TimeUtil.HALF_DAY_MS) {
                PrefUtils.saveToPrefsLong("GM_DPLCT" + settingId, System.currentTimeMillis());
                checkDuplicates = true;
            }
            if (cursor.moveToFirst()) {
                if (!checkDuplicates) {
                    do {
                        // Constructor arguments come out of SELECT order: game_name, draw_date,
                        // balls, multiplier, bonus_balls, extra_data, draw_date again, then
                        // game_id. The same mapping is repeated in each result reader below, so a
                        // change to the constructor must be mirrored in all of them.
                        GamesResultsNY gamesNY = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6));
                        gamesNY.setSettingsId(cursor.getInt(7));
                        gamesNY.setTime(cursor.getString(8));
                        gamesNY.setDrawDateLong(cursor.getLong(5));
                        gameResults.add(gamesNY);
                    } while (cursor.moveToNext());
                } else {
                    do {
                        GamesResultsNY gamesNY = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6));
                        gamesNY.setSettingsId(cursor.getInt(7));
                        gamesNY.setTime(cursor.getString(8));
                        gamesNY.setDrawDateLong(cursor.getLong(5));

                        // Duplicates are detected with GamesResultsNY equality against rows
                        // already kept. Because rows arrive ordered by draw_date and then
                        // extra_data descending, the copy with the larger extra_data is kept and
                        // later copies have their game_id queued for deletion. The queued list is
                        // flushed when 999 ids have accumulated.
                        if (gameResults.contains(gamesNY)) {
                            Logs.logMsg("Duplicate result:"+gamesNY.toLogs());
                            // delete the duplicates in batches of 999 ids
                            if(gDuplicates > 998){
                                delGameWrong(idsToDelete);
                                gDuplicates = 0;
                                idsToDelete="";
                            }
                            // Ids are joined with commas, the first without one, giving text such
                            // as "17,23,41" that delGameWrong splices into an IN (...) list; the
                            // counter tells whether a comma is needed.
                            idsToDelete = idsToDelete +
                                    ((gDuplicates <= 0) ? "" : ",") +
                                    gamesNY.getGame_id();
                            gDuplicates += 1;
                            continue;
                        }

                        gameResults.add(gamesNY);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();

            // The leftover batch is deleted after the cursor is closed. Example: 1000 duplicates
            // flush 999 ids when the 1000th is found, and this final call deletes the remaining
            // one. The deletion runs on a background thread, so the method returns without waiting
            // for it.
            if(gDuplicates > 0){
                delGameWrong(idsToDelete);
            }
        }

        return gameResults;
    }

    /**
     * Finds stored results of one game that share no ball with oldResult, newest first. For ball
     * ranges below 10 it compares position by position; for larger ranges it excludes any row
     * containing any of the old balls, and also any of its bonus balls, anywhere. FIELD, when
     * given, is spliced unquoted as a time literal.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsThatNotMatch(final GameSettings byGameSetting,
                                                                        final String FIELD,
                                                                        final GamesResultsNY oldResult){
        ArrayList<Integer> allItemsSplitted = UtilityFn.getAllItemsSplitted(oldResult.getWinning_numbers());
        ArrayList<Integer> megaBallsSplitted = UtilityFn.getAllItemsSplitted(oldResult.getMega_ball());
        int SETTING_ID_FILTER = byGameSetting.getGameId();
        String notMatch = " ";
        // Small-range example: old balls "3,7,1" build the LIKE patterns ",3,_,_,", ",_,7,_," and
        // ",_,_,1,". Each '_' stands for one single-digit ball, so a row is excluded only when the
        // same digit appears in the same position; bonus balls are not compared in this branch.
        if(byGameSetting.getMaxBallInt()<10) {
            // small ball ranges: compare each ball on its own position
            int count = 0;
            for (Integer item : allItemsSplitted){
                String firstPart = "";
                String secondpart = "";
                for (int count2 = 0; count2 < allItemsSplitted.size(); count2++) {
                    if(count2 < count){
                        firstPart = firstPart + ",_";
                    }  else if(count2 > count){
                        secondpart = secondpart + "_,";
                    }
                }
                String stringForQuery = firstPart + "," + item + "," + secondpart;
                notMatch = notMatch + "" +
                        "  AND ',' || balls || ',' NOT like '" + stringForQuery + "'";
                count++;
            }
        } else {
            // Balls are wrapped in commas on both sides, ',' || balls || ',', so the pattern
            // '%,12,%' matches the ball 12 but not 112 or 120; each old ball adds one NOT LIKE
            // condition joined with AND.
            for (Integer item : allItemsSplitted){
                notMatch = notMatch + " AND ',' || " + BALLS +
                        " || ',' NOT like '%," +item + ",%'";

            }
            if(megaBallsSplitted != null && megaBallsSplitted.size() > 0) {

                for (Integer item : megaBallsSplitted){
                    notMatch = notMatch + " AND ',' || " + BONUS_BALLS +
                            " || ',' NOT like '%," +item + ",%'";
                }
            }
        }

        // Same select list, ordering rules and one-day future cap as the other result readers,
        // with time added as the second sort key so several draws on one date come out in a stable
        // order.
        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        MULTIPLIER + ", " +
                        EXTRA_DATA + ", " +
                        DRAW_DATE + ", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", " +
                        TIME +
                        " FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                        (SETTING_ID_FILTER < 0 ? " " :
                                SETTING_ID + " = " + SETTING_ID_FILTER) +
                        (FIELD == null ? "" :
                                (" AND " +
                                TIME + " = " + FIELD)) +

                        (" AND " +
                                DRAW_DATE + " < " +
                                (System.currentTimeMillis() + 86400000L))+
                        notMatch +

                        " ORDER BY " +
                        DRAW_DATE +
                        " DESC " +
                        "," +
                        TIME +
                        " DESC " +
                        "," +
                        EXTRA_DATA +
                        " DESC ";

        Cursor cursor;
        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        try {
            cursor = getCursor(query);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        if (cursor == null) {
            return gameResults;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    GamesResultsNY gamesNY = new GamesResultsNY(
                            cursor.getString(0),
                            cursor.getString(5),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(2),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getInt(6));
                    gamesNY.setSettingsId(cursor.getInt(7));
                    gamesNY.setTime(cursor.getString(8));
                    gamesNY.setDrawDateLong(cursor.getLong(5));

                    gameResults.add(gamesNY);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }

        return gameResults;
    }

    /**
     * Finds stored results of one game sharing a chosen number of balls with oldResult. Each old
     * ball becomes a CASE term worth 1 when it appears in the row, and the terms are summed into
     * the computed column BALL_MATCH. minNoMatch encodes both the count and the comparison: an
     * even value requires BALL_MATCH equal to half of it, an odd value at least half rounded down.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsThatMatch(final GameSettings byGameSetting,
                                                                     final String FIELD,
                                                                     final GamesResultsNY oldResult,
                                                                     final int minNoMatch){
        ArrayList<Integer> allItemsSplitted = UtilityFn.getAllItemsSplitted(oldResult.getWinning_numbers());
        ArrayList<Integer> megaBallsSplitted = UtilityFn.getAllItemsSplitted(oldResult.getMega_ball());
        Logs.logMsg("minNoMatch:"+minNoMatch);
        int SETTING_ID_FILTER = byGameSetting.getGameId();
        // sum of matching balls, read as BALL_MATCH
        String match = "(";
        // Small-range example: old balls "3,7,1" produce "( ( CASE WHEN (',' || balls || ',' like
        // ',3,_,_,') THEN 1 ELSE 0 END ) + ( CASE ... ',_,7,_,' ... ) + ( CASE ... ',_,_,1,' ...
        // )", counting positional matches only. The closing parenthesis is added when the query is
        // assembled.
        if(byGameSetting.getMaxBallInt()<10) {
            int count = 0;
            for (Integer item : allItemsSplitted){
                String firstPart = "";
                String secondpart = "";
                for (int count2 = 0; count2 < allItemsSplitted.size(); count2++) {
                    if(count2 < count){
                        firstPart = firstPart + ",_";
                    }  else if(count2 > count){
                        secondpart = secondpart + "_,";
                    }
                }
                String stringForQuery = firstPart + "," + item + "," + secondpart;
                // The " + " separator is skipped only for the first term, while match still holds
                // just "(" and is shorter than 5 characters; every later term is long enough to
                // get the separator.
                match = match + ( match.length() < 5 ? "" : " + ");
                match = match + " ( CASE WHEN (',' || " + BALLS +
                        " || ',' like '" + stringForQuery + "') THEN 1 ELSE 0 END )";
                count++;
            }
        } else {
            // For games with no bonus to draw, the bonus_balls column is concatenated onto balls,
            // so a main old ball found among the stored bonus numbers still counts toward
            // BALL_MATCH.
            String balls = DbOpenHelper.BALLS + (byGameSetting.getBonusToGetInt() > 0 ? "" :
                    " || ',' || " + BONUS_BALLS);
            for (Integer item : allItemsSplitted){
                match = match + ( match.length() < 5 ? "" : " + ");
                match =  match + " ( CASE WHEN " +
                        "(',' || " + balls + " || ',' like '%," + item + ",%')" +
                        " THEN 1 ELSE 0 END" +
                        " )";
            }
            // Each old bonus ball adds a term tested only against bonus_balls, so with a
            // bonus-less game configuration the bonus column can contribute through both the main
            // terms and these terms.
            if(megaBallsSplitted != null && megaBallsSplitted.size() > 0) {
                for (Integer item : megaBallsSplitted){
                    match = match + " + " +
                    "(CASE WHEN (',' || " + BONUS_BALLS +
                            " || ',' like '%," + item + ",%')" +
                            " THEN 1 ELSE 0 END)";
                }
            }
        }
        // SQLite resolves the BALL_MATCH alias inside WHERE. Example: minNoMatch 6 gives
        // "BALL_MATCH == 3" and minNoMatch 7 gives "BALL_MATCH >= 3", because 7/2 is 3 in integer
        // division.
        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        MULTIPLIER + ", " +
                        EXTRA_DATA + ", " +
                        DRAW_DATE + ", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", " +
                        TIME + ", " +
                        match + "" +
                ") AS 'BALL_MATCH' " +
                " FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                        (SETTING_ID_FILTER < 0 ? " " :
                                SETTING_ID + " = " + SETTING_ID_FILTER) +
                        (FIELD == null ? "" :
                                (" AND " +
                                        TIME + " = " + FIELD)) +

                        (" AND " +
                                DRAW_DATE + " < " +
                        (System.currentTimeMillis() + 86400000L)+" AND BALL_MATCH "+
                        ((minNoMatch % 2 == 0) ? " == " : " >= ")+((minNoMatch/2)))+

                        " ORDER BY " +
                        DRAW_DATE +
                        " DESC " +
                        "," +
                        TIME +
                        " DESC " +
                        "," +
                        EXTRA_DATA +
                        " DESC ";

        Cursor cursor;
        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        Logs.logMsg("MATCH selectQuery:"+query);
        try {
            cursor = getCursor(query);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        if (cursor == null) {
            return gameResults;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    GamesResultsNY gamesNY = new GamesResultsNY(
                            cursor.getString(0),
                            cursor.getString(5),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(2),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getInt(6));
                    gamesNY.setSettingsId(cursor.getInt(7));
                    gamesNY.setTime(cursor.getString(8));
                    gamesNY.setDrawDateLong(cursor.getLong(5));

                    gameResults.add(gamesNY);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }

        return gameResults;
    }

    /**
     * Reads user-generated drawings in the same GamesResultsNY shape as official results. Here
     * sortLimit is a game_id bound for paging (game_id below it, or above it when goUp), and
     * sortLimit1 is the row limit. date_created stands in for the draw date, and the multiplier is
     * always empty.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsGenerated(Integer settingId, Integer sortLimit, boolean goUp, Integer sortLimit1) {

        Cursor cursor;

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();

        // Without a game or an id bound there is no WHERE clause at all; a non-positive sortLimit
        // still switches the WHERE on but adds no id condition.
        Boolean showHistory = settingId != null || sortLimit != null ;

        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        EXTRA_DATA + ", " +
                        DATE_CREATED + ", " +
                        GAME_ID + ", " +
                        SETTING_ID +
                        " FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                        (!showHistory ? "" :
                                " WHERE " +
                                        (settingId == null || settingId < 0 ? " " : SETTING_ID + " = " + settingId) +
                                        (sortLimit == null || sortLimit <= 0 ? "" : (((settingId == null || settingId < 0) ? " " : " AND ") + " " +GAME_ID+(goUp ? " > " : " < ")+sortLimit)))+
                        " ORDER BY " +
                                DATE_CREATED +
                                (goUp ? " ASC " : " DESC ") +
                        "," +
                                EXTRA_DATA +
                                " DESC " +
                        (sortLimit1 == null || sortLimit1 <=0 ? "" : " limit " + sortLimit1);
        cursor = getCursor(query);
        if (cursor == null) {
            return gameResults;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    // date_created is passed in both draw-date positions and set as the long draw
                    // date, so date comparisons written for official results also work on
                    // generated rows.
                    GamesResultsNY gamesNY = new GamesResultsNY(
                            cursor.getString(0),
                            cursor.getString(4),
                            cursor.getString(1),
                            "",
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getInt(5));
                    gamesNY.setSettingsId(cursor.getInt(6));
                    gamesNY.setDrawDateLong(cursor.getLong(4));
                    gameResults.add(gamesNY);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return gameResults;
    }

    /**
     * Generic result reader for a named table. favoriteDrawings is handed to
     * getGamesResultsGenerated because that table has no multiplier, draw_date or time columns.
     * For the other tables sortLimit is a game_id paging bound, sortLimit1 the row limit, and
     * timeValue an exact time match quoted with sqlEscapeString.
     */
    public static ArrayList<GamesResultsNY> getGamesResults(Integer settingId, String tableName,
                                                            Integer sortLimit, boolean goUp, Integer sortLimit1,
                                                            String timeValue) {
        if(GENERATED_DRAWINGS_TABLE_NAME.equals(tableName)){
            return getGamesResultsGenerated(settingId, sortLimit, goUp, sortLimit1);
        }
        Cursor cursor = null;

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();


        // The WHERE clause is added only when one of the filters is present, so with no game, id
        // bound or time value every row of the table is returned, subject to sortLimit1.
        Boolean showHistory = settingId != null || sortLimit != null || !TextUtils.isEmpty(timeValue);

        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        MULTIPLIER + ", " +
                        EXTRA_DATA + ", " +
                        DRAW_DATE + ", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", " +
                        TIME +
                                " FROM " + tableName +
                                (!showHistory ? "" :
                                        " WHERE " +
                                                (settingId == null || settingId < 0 ? " " :
                                                        SETTING_ID + " = " + settingId) +
                                                ((sortLimit == null) || (sortLimit <= 0) ? "" :
                                                (((settingId == null || settingId < 0) ? " " : " AND ") +
                                                " " +GAME_ID+(goUp ? " > " : " < ")+sortLimit)))+

                                                (TextUtils.isEmpty(timeValue)? "" :
                                                        ((settingId != null && settingId >= 0) || (sortLimit != null && sortLimit > 0) ? " AND " : " ") +
                                                        " " + TIME + " == " + DatabaseUtils.sqlEscapeString(timeValue) +" ")+
                        " ORDER BY " +
                        DRAW_DATE +
                        (goUp ? " ASC " : " DESC ") +
                        "," +
                        TIME +
                        " DESC " +
                        "," +
                        EXTRA_DATA +
                        " DESC " +
                        (sortLimit1 == null || sortLimit1 <=0 ? "" : " limit " + sortLimit1);

        // A query error inside getCursor arrives here as a null cursor and an empty list; other
        // exceptions are printed, and the finally block closes the cursor on every path.
        try {
            cursor = getCursor(query);
            if (cursor == null) {
                return gameResults;
            }

            if (cursor.moveToFirst()) {
                do {
                    GamesResultsNY gamesNY = new GamesResultsNY(
                            cursor.getString(0),
                            cursor.getString(5),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(2),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getInt(6));
                    gamesNY.setSettingsId(cursor.getInt(7));
                    gamesNY.setTime(cursor.getString(8));
                    gamesNY.setDrawDateLong(cursor.getLong(5));
                    gameResults.add(gamesNY);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return gameResults;
    }

    /**
     * Returns one result row per settings_id across all games, giving a quick per-game sample for
     * list screens. The inner query sorts by draw_date ascending, and the outer GROUP BY collapses
     * each game to a single row; the non-grouped columns come from a row SQLite picks within each
     * group.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsUniqueSetIds () {

        String queryT = "SELECT " +
                "game_name, " +
                "balls, " +
                "bonus_balls, " +
                "multiplier, " +
                "extra_data, " +
                "draw_date, " +
                "game_id, " +
                "settings_id, " +
                "time " +
                "FROM " +
                "( " +
                "SELECT " +
                "game_name, " +
                "balls, " +
                "bonus_balls, " +
                "multiplier, " +
                "extra_data, " +
                "draw_date, " +
                "game_id, " +
                "settings_id, " +
                "time " +
                "FROM "+RESULTS_GAME_TABLE_NAME+" "+
                "ORDER BY draw_date ASC " +
                ") tmp "+
                "GROUP BY settings_id";
        UtilityFn.logE(queryT);
        Cursor cursor = getCursor(queryT);

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GamesResultsNY gamesNY = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6));
                        gamesNY.setSettingsId(cursor.getInt(7));
                        gamesNY.setTime(cursor.getString(8));
                        gamesNY.setDrawDateLong(cursor.getLong(5));
                        gameResults.add(gamesNY);
                    } while (cursor.moveToNext());
                    UtilityFn.logE("cursor size"+cursor.getCount());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return gameResults;
    }

    /**
     * One result row per game for the given ids. setIds is spliced into IN (...) verbatim and must
     * be a comma-separated numeric list such as "3,5,9". Timing logs measure the query and the row
     * mapping separately.
     */
    public static ArrayList<GamesResultsNY> getGamesResultsUniqueSetIds (String setIds) {

        String queryT =
                "SELECT game_name, balls, bonus_balls, multiplier, extra_data, draw_date, game_id, " +
                        "settings_id, time FROM " + RESULTS_GAME_TABLE_NAME + " WHERE settings_id" +
                        " IN (" + setIds + ") GROUP BY settings_id";

        long startTimeMillis=System.currentTimeMillis();

        UtilityFn.logE(queryT);
        Cursor cursor = getCursor(queryT);

        Logs.logMsg("time after getcursors:"+((System.currentTimeMillis())-(startTimeMillis)));

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Logs.logMsg("time after move to first:"+((System.currentTimeMillis())-(startTimeMillis)));
                do {
                    GamesResultsNY gamesNY = new GamesResultsNY(
                            cursor.getString(0),
                            cursor.getString(5),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(2),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getInt(6));
                    gamesNY.setSettingsId(cursor.getInt(7));
                    gamesNY.setTime(cursor.getString(8));
                    gamesNY.setDrawDateLong(cursor.getLong(5));
                    gameResults.add(gamesNY);
                } while (cursor.moveToNext());
            }
            UtilityFn.logE("cursor size" + cursor.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        Logs.logMsg("time after add to array:"+((System.currentTimeMillis())-(startTimeMillis)));

        return gameResults;
    }

    /**
     * Reads official results into a map keyed by GamesResultsNY.getKey(), newest first. sortLimit
     * is a draw_date bound here, not a row limit, and sortLimit1 is the row limit. goUp only flips
     * the bound's comparison, while the order stays descending.
     */
    public static HashMap<String, GamesResultsNY> getGamesResultsMap(Integer settingId, Long sortLimit, boolean goUp, Integer sortLimit1) {

        Cursor cursor;

        HashMap<String, GamesResultsNY> gameResults = new HashMap<>();

        Boolean showHistory = settingId != null || sortLimit != null ;

        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        MULTIPLIER + ", " +
                        EXTRA_DATA + ", " +
                        DRAW_DATE + ", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", "  +
                        TIME +
                        " FROM " + RESULTS_GAME_TABLE_NAME +
                        (!showHistory ? "" :
                                " WHERE " +
                                        (settingId == null || settingId < 0 ? " " : SETTING_ID + " = " + settingId) +
                                        (sortLimit == null || sortLimit <= 0 ? "" : (((settingId == null || settingId < 0) ? " " : " AND ") + " " +DRAW_DATE+(goUp ? " > " : " < ")+sortLimit)))+
                        " ORDER BY " +
                        DRAW_DATE +
                        " DESC" +
                        (sortLimit1 == null || sortLimit1 <=0 ? "" : " limit " + sortLimit1);
        cursor = getCursor(query);

        if (cursor == null) {
            return gameResults;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    GamesResultsNY gamesResultsNY = new GamesResultsNY(
                            cursor.getString(0),
                            cursor.getString(5),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(2),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getInt(6));
                    gamesResultsNY.setSettingsId(cursor.getInt(7));
                    gamesResultsNY.setTime(cursor.getString(8));
                    gamesResultsNY.setDrawDateLong(cursor.getLong(5));
                    // HashMap.put replaces an existing entry, so when two rows share a key the one
                    // read later, which is the older draw under the descending order, is the one
                    // left in the map.
                    gameResults.put(gamesResultsNY.getKey(),gamesResultsNY);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return gameResults;
    }

    public static ArrayList<GamesResultsNY> getResultMatch(String ball, String bonusBall, Long fromDate) {
        // Finds official results whose balls text contains ball as a substring, dated after
        // fromDate, newest first. The LIKE '%ball%' test is textual, so ball "1" also matches a
        // row holding "10,21". Only a null bonusBall drops the bonus filter; any other value,
        // including an empty string, adds a LIKE on bonus_balls.
        String query =
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        MULTIPLIER + ", " +
                        EXTRA_DATA  + ", " +
                        DRAW_DATE +", " +
                        GAME_ID + ", " +
                        SETTING_ID + ", " +
                        TIME +
                                " FROM " + RESULTS_GAME_TABLE_NAME +
                                " WHERE "+
                                BALLS+ " like " +
                                DatabaseUtils.sqlEscapeString("%" + ball + "%") +
                        (bonusBall == null || bonusBall.length() < 0 ? " " :
                                        " AND " +BONUS_BALLS+ " like " +
                                                DatabaseUtils.sqlEscapeString("%" + bonusBall + "%")) +
                        " AND " +DRAW_DATE+ " > " +fromDate +
                        " ORDER BY " +
                                DRAW_DATE +
                                        " DESC";

        Cursor cursor = getCursor(query);

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GamesResultsNY gamesNY = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(5),
                                cursor.getString(1),
                                cursor.getString(3),
                                cursor.getString(2),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getInt(6));
                        gamesNY.setSettingsId(cursor.getInt(7));
                        gamesNY.setTime(cursor.getString(8));
                        gamesNY.setDrawDateLong(cursor.getLong(5));
                        gameResults.add(gamesNY);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return gameResults;
    }

    /**
     * Reads user-generated drawings, newest-updated first, optionally for one game, only those
     * updated before sortLimit (a timestamp bound for paging), and only favorites. Favorites are
     * matched with LIKE '%t%' on is_favorite. A sortLimit of exactly 0 or below flips the order to
     * ascending without adding a date bound.
     */
    public static ArrayList<GamesResultsNY> getGamesHistoryFromDB(Integer settingId,
                                                                  Long sortLimit,
                                                                  Integer sortLimit1,
                                                                  Boolean isFavorite) {
        Boolean showHistory = settingId != null ||
                (sortLimit != null && sortLimit > 0);
        // The WHERE clause appears when a game, a positive date bound or the favorite filter is
        // requested; the favorite condition gets " AND " only when one of the other filters came
        // first.
        Cursor cursor = getCursor(
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        EXTRA_DATA + ", " +
                        DATE_UPDATED + ", " +
                        GAME_ID + ", " +
                        IS_FAVORITE + ", " +
                        PLAYED_ID + ", " +
                        SETTING_ID +
                        " FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                        ((!showHistory && !isFavorite) ? "" :
                                " WHERE " +
                                (settingId == null || settingId < 0 ? " " : "(" + SETTING_ID + " = " + settingId + ")") +
                                (sortLimit == null || sortLimit <= 0 ? "" :
                                        (((settingId == null || settingId < 0) ? " " : " AND ") + " " +DATE_UPDATED+" < "+sortLimit)) +
                                (isFavorite? ((showHistory ? " AND " : " ") + " "+IS_FAVORITE+ " like '%t%'") : ""))+
                        " ORDER BY " +
                                DATE_UPDATED +
                                (sortLimit != null && sortLimit <= 0 ? " ASC" : " DESC" )+
                        (sortLimit1 == null || sortLimit1 <=0 ? "" : " limit " + sortLimit1));

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GamesResultsNY gamesNY = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(4),//DATE_UPDATED
                                cursor.getString(1),//BALLS
                                "",
                                cursor.getString(2),//BONUS
                                cursor.getString(3),//EXTRA_DATA
                                cursor.getString(4),
                                cursor.getInt(5)//GAME_ID
                        );
                        // is_favorite becomes true only for the exact value 't', and played_id
                        // arrives as 0 when the column is NULL, which the played-games reader
                        // treats as not played.
                        gamesNY.setIsFavorite(cursor.getString(6)!= null && cursor.getString(6).equals("t"));
                        gamesNY.setPlayId(cursor.getInt(7));
                        gamesNY.setSettingsId(cursor.getInt(8));
                        gamesNY.setDrawDateLong(cursor.getLong(4));
                        gameResults.add(gamesNY);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return gameResults;
    }

    public static ArrayList<GamesResultsNY> getGamesPlayedFromDB(Integer sortLimit) {
        return getGamesPlayedFromDB(null,sortLimit);
    }

    /**
     * Lists drawings linked to a played-game record (played_id above 0), newest-updated first,
     * optionally for one game and limited by sortLimit1; the mapping matches
     * getGamesHistoryFromDB, with one debug log line per row.
     */
    public static ArrayList<GamesResultsNY> getGamesPlayedFromDB(Integer settingId, Integer sortLimit1) {
        Cursor cursor = getCursor(
                "SELECT " +
                        GAME_NAME + ", " +
                        BALLS + ", " +
                        BONUS_BALLS + ", "+
                        EXTRA_DATA + ", " +
                        DATE_UPDATED + ", " +
                        GAME_ID + ", " +
                        IS_FAVORITE + ", " +
                        PLAYED_ID + ", " +
                        SETTING_ID +
                        " FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                        " WHERE " +
                        PLAYED_ID + " > 0 " +
                        (settingId == null ? "" : " AND " + SETTING_ID + " = " + settingId) +

                        " ORDER BY " +
                        DATE_UPDATED +
                        " DESC" +
                        (sortLimit1 == null || sortLimit1 <=0 ? "" : " limit " + sortLimit1));

        ArrayList<GamesResultsNY> gameResults = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int q = 0;
                    do {

                        GamesResultsNY gamesNY = new GamesResultsNY(
                                cursor.getString(0),
                                cursor.getString(4),//DATE_UPDATED
                                cursor.getString(1),//BALLS
                                "",
                                cursor.getString(2),//BONUS
                                cursor.getString(3),//EXTRA_DATA
                                cursor.getString(4),
                                cursor.getInt(5)//GAME_ID
                        );
                        gamesNY.setIsFavorite(cursor.getString(6)!= null && cursor.getString(6).equals("t"));
                        gamesNY.setPlayId(cursor.getInt(7));
                        gamesNY.setSettingsId(cursor.getInt(8));
                        gamesNY.setDrawDateLong(cursor.getLong(4));
                        UtilityFn.logMsg("cursor "+(q+1)+" :" +cursor.getString(0)+" @ "+
                                cursor.getString(1)+" @ "+
                                cursor.getString(2)+" @ "+
                                cursor.getString(3)+" @ "+
                                cursor.getString(4)+" @ "+
                                cursor.getString(5)+" @"+6+": "+
                                cursor.getString(6)+" @"+7+": "+
                                cursor.getInt(7)+" @"+8+": "+
                                cursor.getInt(8)
                        );
                        gameResults.add(gamesNY);
                        q++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return gameResults;
    }

    /**
     * Returns the distinct (game_name, settings_id) pairs present in a draw table, newest first,
     * as bare GameSettings objects that carry only the name and id. officialResults is dated by
     * draw_date and any other table by date_updated; the table name must not be null.
     */
    public static ArrayList<GameSettings> getGamesNamesFromResultsFromDB(String fromTableName) {
        String tableName = fromTableName;
        String query = "SELECT distinct " +
                GAME_NAME+", "+SETTING_ID+
                " FROM " + tableName +
                " ORDER BY " +
                (tableName.equals(RESULTS_GAME_TABLE_NAME)? DRAW_DATE : DATE_UPDATED) +
                " DESC";
        UtilityFn.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor = db.rawQuery( query, null );
        ArrayList<GameSettings> settings = new ArrayList<>();

        try{
            if(cursor!=null  && cursor.moveToFirst()) {
                GameSettings gamesResultsNY;
                do {
                    UtilityFn.logMsg("cursor Game name:" + cursor.getString(0) + " id:" + cursor.getInt(1));
                    gamesResultsNY = new GameSettings();
                    gamesResultsNY.setGameName(cursor.getString(0));
                    gamesResultsNY.setGameId(cursor.getInt(1));
                    settings.add(gamesResultsNY);
                } while (cursor.moveToNext());
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return settings;
    }

    /**
     * Distinct settings ids that have rows in the given table, newest first by draw_date for
     * officialResults and by date_updated otherwise; used to see which games have stored data.
     */
    public static ArrayList<Integer> getGamesIdsFromTable(String table) {
        String query = "SELECT distinct " +
                SETTING_ID+
                " FROM " + table +
                " ORDER BY " +
                (RESULTS_GAME_TABLE_NAME.equals(table)? DRAW_DATE : DATE_UPDATED) +
                " DESC";
        UtilityFn.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor = db.rawQuery( query, null );
        ArrayList<Integer> gameIds = new ArrayList<>();

        try{
            if(cursor!=null  && cursor.moveToFirst()) {
                do {
                    gameIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e ){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return gameIds;
    }

    /**
     * Returns the newest draw_date of a game as text, or an empty string when the game has no
     * results or the query fails; LIMIT 1 means the loop appends at most one value.
     */
    public static String getDateOfLastGameUpdated(Integer settingId) {
        Cursor cursor = getCursor(
                "SELECT " +
                        DRAW_DATE +
                        " FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                        SETTING_ID + " = " + settingId +
                        " ORDER BY " +
                        DRAW_DATE +
                        " DESC LIMIT 1");

        String output = "";
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        output = output + cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return output;
    }

    /**
     * Runs a query on the readable shared handle and returns its cursor, or null after reporting
     * the error to the server log. Callers must close the returned cursor. Several delete helpers
     * also route DELETE statements through here, and those only execute when the cursor is read.
     */
    private static Cursor getCursor(String query) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        if(db != null){
            try {
                return db.rawQuery(query, null);
            } catch (Exception e){
                Logs.logServer("cursor issue "+e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts rows of a table with an optional raw where text, which must carry its own WHERE
     * keyword; null or an empty string counts the whole table. The long from longForQuery is
     * narrowed to int.
     */
    public static int getCountRow(String table, String where) {
        int c = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        String query = "SELECT COUNT(*) FROM " + table  + ( where == null ? "" : where);
        UtilityFn.logMsg("query:"+query);
        c = (int) DatabaseUtils.longForQuery(db,query,null);
        UtilityFn.logMsg("table " + table + " has size:" + c);
        return c;
    }

    /**
     * Row count of the whole history table; the empty where text leaves the query unfiltered.
     */
    public static long getHistoryCount() {
        return getCountRow(GENERATED_DRAWINGS_TABLE_NAME, "");
    }

    public static long getTestsCount() {
        return getCountRow(TEST_DRAW_TABLE_NAME, "");
    }

    /**
     * Seeds official games from two parallel lists: a name per game and three detail values per
     * game (balls, max ball, bonus max). Each game is inserted as official, in use, not deleted
     * and without stats. Example: 3 names and 9 details differ in size, so listSize becomes 3 and
     * details 0 to 8 are read.
     */
    public static void setGamesInDBFromXML(ArrayList<String> gameNames,
                                           ArrayList<String> gameDetails) {
        // The loop count starts at 2 and is replaced by the smaller list size only when the two
        // lists differ in length.
        int listSize = 2;

        if(gameNames.size()!=gameDetails.size()) {
            listSize = Math.min(gameNames.size(), gameDetails.size());
        }

        UtilityFn.logMsg("");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        int ind = 0;
        ContentValues values;
        // Game ind reads its details at indexes ind*3, ind*3+1 and ind*3+2, so the details list
        // must hold three entries for every game processed.
        while(ind < listSize){
            // three detail entries per game: balls, max ball, bonus max
            String balls = gameDetails.get(ind*3);
            String totalMax =gameDetails.get(ind*3 +1);
            String bonusMax =gameDetails.get(ind*3 + 2);
            values = new ContentValues();
            values.put(GAME_NAME,               gameNames.get(ind));
            values.put(BALLS,                   balls);
            values.put(OUT_OF_MAX,              totalMax);
            // Bonus rule: the exact combination 5 balls, max 50 and bonus max 11 gets two bonus
            // balls; any other non-zero bonus max gets one bonus ball with that max; "0" stores -1
            // for both, meaning no bonus.
            if(balls.equals("5") && totalMax.equals("50") && bonusMax.equals("11")){
                values.put(BONUS_TO_GET,            "2");
                values.put(MAX_BONUS,            "11");
            } else if(!bonusMax.equals("0")){
                values.put(BONUS_TO_GET,            "1");
                values.put(MAX_BONUS,            bonusMax);
            } else {
                values.put(BONUS_TO_GET,            "-1");
                values.put(MAX_BONUS,            "-1");
            }
            values.put(OFFICIAL_GAME,           "t");
            // Names are compared in lower case, so any capitalisation of either fixed game name
            // receives its web address and draw-day values; a name containing both would get the
            // second pair, as it is applied last.
            if(gameNames.get(ind).toLowerCase().contains("Mega Millions".toLowerCase())){
                values.put(WEB_ADDRESS,             "5xaw-6ayf.json");
                values.put(GAME_DAYS,               "2,5");
            }
            if(gameNames.get(ind).toLowerCase().contains("Power Ball".toLowerCase())){
                values.put(WEB_ADDRESS,             "d6yy-54nr.json");
                values.put(GAME_DAYS,               "3,6");
            }
            Long tsLong = System.currentTimeMillis();
            values.put(DATE_CREATED, tsLong);
            values.put(DATE_UPDATED, tsLong);
            values.put(USE_SUM, "t");
            values.put(USE_GAME, "t");
            values.put(IS_DELETED, "f");
            values.put(HAS_STATS, "f");
            UtilityFn.logMsg(values.toString());
            db.insert(DbOpenHelper.GAMES_SET_TABLE_NAME, null, values);
            ind++;
        }
    }

    /**
     * Soft-deletes a game by writing is_deleted 't' and a new date_updated, returning the number
     * of rows updated. A null id skips the update and returns -1; the date_created value put for
     * that case is never written.
     */
    public static Integer delGameSettings(Integer gameId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(IS_DELETED, "t");
        Long ts = System.currentTimeMillis();
        if(gameId == null){
            values.put(DATE_CREATED, ts);
        }
        values.put(DATE_UPDATED, ts);
        UtilityFn.logMsg(values.toString());

        return gameId!=null? db.update(
                GAMES_SET_TABLE_NAME,
                values,
                GAME_ID+"="+gameId,null) : -1;
    }

    /**
     * Recomputes the derived ball statistics for every row of a table, one UPDATE per row, on the
     * handle passed in. Used by the version-2 upgrade, which must not open another handle. Returns
     * the number of rows visited, or 0 when reading them fails.
     */
    public static Integer updateStatsInDb(SQLiteDatabase db, String table) {
        String query = "SELECT "+GAME_ID+", "+BALLS + ", "+SETTING_ID+" FROM "+table;
        UtilityFn.logMsg("selectQuery:" + query);
        Cursor cursor = db.rawQuery(query, null);

        GamesResultsNY result;

        int count=0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    result = new GamesResultsNY();
                    result.setGame_id(cursor.getInt(0));
                    result.setWinning_numbers(cursor.getString(1));
                    result.setSettingsId(cursor.getInt(2));
                    setMinMaxAvgStats(db, result, table);
                } while (cursor.moveToNext());
            }
            count =  cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return count;
    }

    /**
     * Recomputes average, min, max and odd/even counts from a row's balls and updates that row by
     * game_id. ", " is normalised to "," first, and the string is split on commas when it has any,
     * otherwise on spaces. Returns the rows updated, or -1 when the result has no game_id.
     */
    public static int setMinMaxAvgStats(SQLiteDatabase db, GamesResultsNY result, String tableName) {

        ContentValues values = new ContentValues();
        String balls = (result.getWinning_numbers() == null ? "" :
                result.getWinning_numbers().replaceAll(", ", ","));
        String space = balls.contains(",")? ",":" ";

        ArrayList<Integer> arrayOfBalls = UtilityFn.getArrayOfBalls(balls,
                (space), 99);

        values.put(SUM_OF_BALLS, UtilityFn.getAvgOfBalls(arrayOfBalls));
        values.put(MIN_BALL, UtilityFn.getMinBalls(arrayOfBalls));
        values.put(MAX_BALL, UtilityFn.getMaxBalls(arrayOfBalls));
        values.put(ODDS_BALLS_COUNT,UtilityFn.getOddBalls(arrayOfBalls));
        values.put(EVEN_BALLS_COUNT, UtilityFn.getEvenBalls(arrayOfBalls));
        // officialResults keeps its date_updated untouched, since its ordering uses draw_date; the
        // other tables get date_updated set to now, which moves the row to the top of their
        // date_updated orderings.
        String DATE_FIELD_TO_UPDATE = RESULTS_GAME_TABLE_NAME.equals(tableName)? null : DATE_UPDATED ;

        if(DATE_FIELD_TO_UPDATE != null)
            values.put(DATE_FIELD_TO_UPDATE, System.currentTimeMillis());

        return result.getGame_id()!=null? db.update(
                tableName,
                values,
                GAME_ID + " = " + result.getGame_id(), null)
                : -1;
    }

    /**
     * Writes user_updated as 't' or 'f' and bumps date_updated; a null game id returns -1 without
     * touching the database.
     */
    public static int setSettingsUpdatedByUser(Integer gameId, boolean updatedByUser) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(USER_UPDATED, updatedByUser ? "t" : "f");
        values.put(DATE_UPDATED, System.currentTimeMillis());
        UtilityFn.logMsg(values.toString());

        return gameId!=null? db.update(
                GAMES_SET_TABLE_NAME,
                values,
                GAME_ID + " = " + gameId, null)
                : -1;
    }

    /**
     * Jackpot update taking its key, value and date from a settings object; the row is matched by
     * extra_data, not by game_id.
     */
    public static int setSettingsJackpot(GameSettings gameSettings) {
        return setSettingsJackpot(gameSettings.getExtraData(),
                gameSettings.getJackPot(),
                gameSettings.getJackPotDateLong());
    }

    /**
     * Stores jackpot text and date on the settings row whose extra_data equals extraData, quoted
     * with sqlEscapeString, and bumps date_updated. A null jackpot or date is written as NULL.
     * Returns the rows changed, or -1 when extraData is null.
     */
    public static int setSettingsJackpot(String extraData, String jackPot,
                                         Long jackPotDateLong) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(JACKPOT, jackPot);
        values.put(JACKPOT_DATE, jackPotDateLong);
        values.put(DATE_UPDATED, System.currentTimeMillis());

        Logs.logMsg("values to update:" + values.toString() +
                " DATE:" + TimeUtil.getDateTimeAsString(jackPotDateLong));

        return extraData != null ? db.update(
                GAMES_SET_TABLE_NAME,
                values,
                EXTRA_DATA+"="+DatabaseUtils.sqlEscapeString(extraData), null)
                : -1;
    }

    /**
     * Stores the RSS id, name and link on the settings row matched by extra_data and bumps
     * date_updated. Null fields are written as NULL, so this call clears whatever the settings
     * object does not carry. Returns the rows changed, or -1 without an extraData key.
     */
    public static int setSettingsRSS(GameSettings gameSettings) {
        String extraData = gameSettings.getExtraData();
        String rssId = gameSettings.getRssId();
        String rssName= gameSettings.getRssName();
        String rssLink= gameSettings.getRssLink();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.RSS_ID, rssId);
        values.put(DbOpenHelper.RSS_NAME, rssName);
        values.put(DbOpenHelper.RSS_LINK, rssLink);
        values.put(DATE_UPDATED, System.currentTimeMillis());

        Logs.logMsg("values to update:" + values.toString());

        return extraData!=null? db.update(
                GAMES_SET_TABLE_NAME,
                values,
                EXTRA_DATA+"="+DatabaseUtils.sqlEscapeString(extraData), null)
                : -1;
    }

    /**
     * Inserts a settings row from a GameSettings with every use_* flag applied (checkAll true) and
     * update_existing false, so a new row is written even when the object already has a game id.
     * has_stats is written afterwards by a separate update, because the shared setter does not
     * store its hasStats argument.
     */
    public static Integer addGameSettings(GameSettings settings) {
        Integer id = setValuesGameSettings(settings.getGameId(),
                settings.getGameName(),
                settings.getBallsToExtract(),
                settings.getMinBall(),
                settings.getMaxBall(),
                settings.getBonusBallsToGet(),
                settings.getBonusMinNumber(),
                settings.getBonusMaxNumber(),
                settings.isOfficialGame(),
                settings.getIsDeleted(),
                settings.getHasStats(),
                settings.getUseGame(),
                settings.getReceiveUpdates(),
                settings.getUseSum(),
                settings.getUseMinBall(),
                settings.getUseMaxBall(),
                settings.getUseOdds(),
                settings.getUseEven(),
                settings.getMinAvg(),
                settings.getMaxAvg(),
                settings.getMinBallVal(),
                settings.getMaxBallVal(),
                settings.getOddsNumbersMin(),
                settings.getEvenNumbersMin(),
                settings.getOddsNumbers(),
                settings.getEvenNumbers(),
                settings.getWebAddress(),
                settings.getGameDays(),
                settings.getDateCreated(),
                settings.getDateUpdated(),
                settings.getStats_size(),
                settings.getExtraData(),
                true,
                settings.getCountry(),
                settings.getHistory(),
                false,
                settings.getRssId(),
                settings.getRssName(),
                settings.getRssLink(),
                settings.getJackPot(),
                settings.getJackPotDateLong());

        // The follow-up update uses the id returned by the insert, which on an insert failure is
        // the most recently updated settings row rather than a new one.
        updateGameSetsHasStats(id, settings.hasStats());

        return id;
    }

    /**
     * Stores the user's in-use choice as 't' or 'f'; the Boolean is unboxed into updateGameParam's
     * boolean parameter.
     */
    public static void updateGameInUseByUser(Integer gameId, Boolean useGame) {
        updateGameParam(gameId, USE_GAME, useGame);
    }

    /**
     * Stores whether a game should receive updates, through the same single-flag update path as
     * the in-use choice.
     */
    public static void updateGameSetReceiveUpdates(Integer gameId, Boolean receiveUpdates) {
        updateGameParam(gameId, RECEIVE_UPDATES, receiveUpdates);
    }

    /**
     * Writes one flag column as 't' or 'f' plus a fresh date_updated on the row with that game_id.
     * NAME_OF_PARAM is used directly as the column key. A null gameId makes the method do nothing;
     * the affected-row count is only logged.
     */
    private static void updateGameParam(Integer gameId, String NAME_OF_PARAM,
                                        boolean value) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(NAME_OF_PARAM, value ? "t" : "f");
        values.put(DATE_UPDATED, System.currentTimeMillis());
        UtilityFn.logE(values.toString());

        if(gameId!=null){
            String where = GAME_ID+"="+gameId;
            UtilityFn.logE("update "+where);
            int ans = db.update(
                    GAMES_SET_TABLE_NAME,
                    values,
                    where, null);
            UtilityFn.logE("responseId "+ans);
        }
    }

    /**
     * Stores the next update time on a game and bumps date_updated; a null gameId makes this a
     * no-op, and the affected-row count is only logged.
     */
    public static void updateGameNextDrawTime(Integer gameId, long time) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        values.put(NEXT_UPDATE, time);
        values.put(DATE_UPDATED, System.currentTimeMillis());
        UtilityFn.logE(values.toString());

        if(gameId!=null){
            String where = GAME_ID+"="+gameId;
            UtilityFn.logE("update "+where);
            int ans = db.update(
                    GAMES_SET_TABLE_NAME,
                    values,
                    where, null);
            UtilityFn.logE("responseId "+ans);
        }
    }

    /**
     * Stores has_stats as 't' or 'f'; addGameSettings relies on this call because the shared
     * setter does not write that column.
     */
    public static void updateGameSetsHasStats(Integer gameId, boolean hasStats) {
        updateGameParam(gameId, HAS_STATS, hasStats);
    }

    /**
     * Saves a GameSettings with update_existing true, so a non-null game id updates that row in
     * place and a null id inserts. checkAll decides whether the five use_* flags are written.
     */
    public static Integer setValuesGameSettings(GameSettings settings, boolean checkAll) {
        return setValuesGameSettings(settings.getGameId(),
                settings.getGameName(),
                settings.getBallsToExtract(),
                settings.getMinBall(),
                settings.getMaxBall(),
                settings.getBonusBallsToGet(),
                settings.getBonusMinNumber(),
                settings.getBonusMaxNumber(),
                settings.isOfficialGame(),
                settings.getIsDeleted(),
                settings.getHasStats(),
                settings.getUseGame(),
                settings.getReceiveUpdates(),
                settings.getUseSum(),
                settings.getUseMinBall(),
                settings.getUseMaxBall(),
                settings.getUseOdds(),
                settings.getUseEven(),
                settings.getMinAvg(),
                settings.getMaxAvg(),
                settings.getMinBallVal(),
                settings.getMaxBallVal(),
                settings.getOddsNumbersMin(),
                settings.getEvenNumbersMin(),
                settings.getOddsNumbers(),
                settings.getEvenNumbers(),
                settings.getWebAddress(),
                settings.getGameDays(),
                settings.getDateCreated(),
                settings.getDateUpdated(),
                settings.getStats_size(),
                settings.getExtraData(),
                checkAll,
                settings.getCountry(),
                settings.getHistory(),
                true,
                settings.getRssId(),
                settings.getRssName(),
                settings.getRssLink(),
                settings.getJackPot(),
                settings.getJackPotDateLong());
    }

    /**
     * Shared writer for settings rows. Only non-null arguments become columns, so an update leaves
     * every other column unchanged. The five use_* flags are written only when checkAll is set,
     * and history and RSS fields only when non-empty. Returns the game id on update, or the new
     * row id on insert.
     */
    private static Integer setValuesGameSettings(Integer gameId, String gameName,
                                                 String balls,
                                                 String minBall,
                                                 String outOfMax,
                                                 String bonusToGet,
                                                 String minBonusBall,
                                                 String maxBonusBall,
                                                 Boolean official,
                                                 Boolean isDeleted,
                                                 Boolean hasStats,
                                                 Boolean useGame,
                                                 Boolean receiveUpdates,
                                                 Boolean useSum,
                                                 Boolean useMinBall,
                                                 Boolean useMaxBall,
                                                 Boolean useOdds,
                                                 Boolean useEven,
                                                 String minSum,
                                                 String maxSum,
                                                 String minBallLimit,
                                                 String maxBallLimit,
                                                 String minOdds,
                                                 String minEven,
                                                 String underVal,
                                                 String aboveVal,
                                                 String webAddress,
                                                 String gameDays,
                                                 String dateCreated,
                                                 String dateUpdated,
                                                 Integer stats,
                                                 String extraData,
                                                 boolean checkAll,
                                                 String coutryName,
                                                 String history,
                                                 Boolean update_existing,
                                                 String rssId,
                                                 String rssName,
                                                 String rssLink,
                                                 String jackpot,
                                                 Long jackpotDateLong) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        if(gameName != null)
            values.put(GAME_NAME,                gameName);
        if(balls != null)
            values.put(BALLS,                    balls);
        if(outOfMax != null)
            values.put(OUT_OF_MAX,               outOfMax);
        if(minBall != null)
            values.put(MIN_BALL,               minBall);
        if(bonusToGet != null)
            values.put(BONUS_TO_GET,            bonusToGet);
        if(minBonusBall != null)
            values.put(MIN_BONUS,            minBonusBall);
        if(maxBonusBall != null)
            values.put(MAX_BONUS,            maxBonusBall);
        if(official != null)
            values.put(OFFICIAL_GAME,      official? "t" : "f");
        if(useGame != null)
            values.put(USE_GAME,      useGame? "t" : "f");
        if(receiveUpdates != null)
            values.put(RECEIVE_UPDATES,      receiveUpdates? "t" : "f");
        // With checkAll false the use_sum, use_min_ball, use_max_ball, use_even and use_odds
        // columns are left as stored, even if the object carries values for them.
        if(useSum != null && checkAll)
            values.put(USE_SUM,            useSum? "t" : "f");
        if(useMinBall != null && checkAll)
            values.put(USE_MIN_BALL,       useMinBall? "t" : "f");
        if(useMaxBall != null && checkAll)
            values.put(USE_MAX_BALL,       useMaxBall? "t" : "f");
        if(useEven != null && checkAll)
            values.put(USE_EVEN,           useEven?  "t" :"f");
        if(useOdds != null && checkAll)
            values.put(USE_ODDS,           useOdds? "t" : "f");
        if(isDeleted != null)
            values.put(IS_DELETED,           isDeleted? "t" : "f" );
        if(webAddress != null)
            values.put(WEB_ADDRESS,            webAddress);
        if(jackpot != null)
            values.put(JACKPOT,            jackpot);
        if(jackpotDateLong != null)
            values.put(JACKPOT_DATE,            jackpotDateLong);
        if(extraData != null)
            values.put(EXTRA_DATA,            extraData);
        if(gameDays != null)
            values.put(GAME_DAYS,            gameDays);
        if(dateCreated != null)
            values.put(DATE_CREATED,         dateCreated);
        if(dateUpdated != null)
            values.put(DATE_UPDATED,         dateUpdated);
        if(minSum != null)
            values.put(SUM_MIN_NUMBERS,      minSum);
        if(maxSum != null)
            values.put(SUM_MAX_NUMBERS,      maxSum);

        if(minBallLimit != null)
            values.put(MIN_BALL_LIMIT_VAL,   minBallLimit);
        if(maxBallLimit != null)
            values.put(MAX_BALL_LIMIT_VAL,   maxBallLimit);
        if(minEven != null)
            values.put(EVEN_NUMBERS_MIN,          minEven);
        if(minOdds != null)
            values.put(ODD_NUMBERS_MIN,          minOdds);

        // underVal goes to the odd_numbers column (ODD_NUMBERS_MAX) and aboveVal to even_numbers
        // (EVEN_NUMBERS_MAX); addGameSettings and the public overload pass getOddsNumbers and
        // getEvenNumbers into those positions.
        if(aboveVal != null)
            values.put(EVEN_NUMBERS_MAX,          aboveVal);
        if(underVal != null)
            values.put(ODD_NUMBERS_MAX,          underVal);


        if(stats != null)
            values.put(STATS_SIZE, stats);
        if(coutryName != null)
            values.put(COUNTRY, coutryName);
        // Empty history or RSS strings are skipped, so an update can never clear those columns;
        // setSettingsRSS is the path that overwrites the RSS fields with NULL.
        if(history != null && history.length() > 0)
            values.put(DbOpenHelper.HISTORY, history);

        if(rssId != null && rssId.length() > 0)
            values.put(DbOpenHelper.RSS_ID, rssId);

        if(rssName != null && rssName.length() > 0)
            values.put(DbOpenHelper.RSS_NAME, rssName);

        if(rssLink != null && rssLink.length() > 0)
            values.put(DbOpenHelper.RSS_LINK, rssLink);


        // ContentValues.put replaces an existing key, so date_updated always ends as now,
        // overriding any dateUpdated argument. date_created is forced to now only for a new row
        // without a game id, otherwise the dateCreated argument stands.
        Long ts = System.currentTimeMillis();
        if(gameId == null){
            values.put(DATE_CREATED, ts);
        }
        values.put(DATE_UPDATED, ts);
        UtilityFn.logE("Sets to save:"+values.toString());

        // A row is updated only when both an id is known and update_existing is true; every other
        // call inserts, and since GAME_ID is never put into values, an insert always receives a
        // fresh autoincrement id.
        if(gameId!=null && update_existing) {
            String where = GAME_ID+"="+gameId;
            UtilityFn.logE("update "+where);
            int ans = db.update(
                    GAMES_SET_TABLE_NAME,
                    values,
                    where, null);
            UtilityFn.logE("responseId "+ans);

            return gameId;
        } else {
            UtilityFn.logE("write new item in db");
            long newId =  db.insert(DbOpenHelper.GAMES_SET_TABLE_NAME, null, values);

            // insert reports failure as -1; the fallback then returns the game_id of the most
            // recently updated settings row, which is not the row this call tried to write.
            if(newId < 0) {
                return getLastItemInsertedId(DbOpenHelper.GAME_ID,
                        DbOpenHelper.GAMES_SET_TABLE_NAME);
            }

            return Integer.parseInt(""+newId);
        }
    }

    public static String getTableDescription() {
        String query = "pragma table_info(gameSettings)";
        UtilityFn.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor = db.rawQuery( query, null );

        String description = DatabaseUtils.dumpCursorToString(cursor);
        cursor.close();
        return description;
    }

    /**
     * Deletes rows through SQLiteDatabase.delete and returns the count removed; a null where
     * clause removes every row of the table.
     */
    public static Integer delRowsFromTable(String tableName, String where, String[] whereValues) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        return db.delete(tableName, where, whereValues);
    }

    /**
     * Empties the generated-drawings table and returns how many rows were removed.
     */
    public static Integer delAllHistory() {
        return delRowsFromTable(GENERATED_DRAWINGS_TABLE_NAME, null, null);
    }

    public static Integer delAllTests() {
        return delAllTests(null);
    }

    /**
     * Removes test lines and their testDraw rows for one test id, or for all tests when testId is
     * null, and returns the sum of the rows deleted from both tables.
     */
    public static Integer delAllTests(Integer testId) {
        return delRowsFromTable(TEST_NUMBERS_TABLE_NAME, (testId==null? null : TEST_ID + " = " + testId), null) +
                delRowsFromTable(TEST_DRAW_TABLE_NAME, (testId==null? null : TEST_ID + " = " + testId), null);
    }

    /**
     * Saves a generated drawing to the history table with its statistics computed from the balls
     * string. A drawing id above 0 updates that row; otherwise a new row is inserted. Returns the
     * row id.
     */
    public static Integer addGameToHistory(LottoDrawing result) {
        ArrayList<Integer> arrayOfBalls = UtilityFn.getAllItemsSplitted(result.getBalls());
        return setValuesGameGenerated(result.getDrawId(),
                result.getGameName(),
                result.getBalls(),
                result.getBonusBall(),
                UtilityFn.getAvgOfBalls(arrayOfBalls),
                UtilityFn.getMinBalls(arrayOfBalls),
                UtilityFn.getMaxBalls(arrayOfBalls),
                UtilityFn.getOddBalls(arrayOfBalls),
                UtilityFn.getEvenBalls(arrayOfBalls),
                result.getPlayedId(),
                result.getSettingsId(),
                result.getIsFavorite(),
                result.getExtra_data());
    }

    /**
     * Sets only is_favorite and date_updated on an existing drawing; a null or non-positive id
     * makes the shared setter insert a row holding just these columns instead.
     */
    public static Integer updateGameFavorite(Integer gameId, Boolean isFavorite) {
        return setValuesGameGenerated(gameId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                isFavorite,
                null);
    }

    /**
     * Links a drawing to a played-game record by writing played_id and bumping date_updated,
     * through the same partial-update path as updateGameFavorite.
     */
    public static Integer updateGamePlayed(Integer gameId, Integer playedId) {
        return setValuesGameGenerated(gameId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                playedId,
                null,
                null,
                null);
    }

    /**
     * Shared writer for generated drawings: puts only non-null arguments, stamps date_updated (and
     * date_created for a null id), and either updates the row with that id or inserts a new one.
     * For an insert the returned id is read back as the row with the newest date_updated.
     */
    private static Integer setValuesGameGenerated(Integer gameId,
                                               String gameName,
                                               String balls,
                                               String bonusBall,
                                               Float sum,
                                               Integer minValue,
                                               Integer maxValue,
                                               Integer odds,
                                               Integer evens,
                                               Integer playedId,
                                               Integer settingId,
                                               Boolean isFavorite,
                                               String extraData) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        if(gameName != null)
            values.put(GAME_NAME,           gameName);
        if(balls != null)
            values.put(BALLS,               balls);
        if(bonusBall != null)
            values.put(BONUS_BALLS,         bonusBall);

        if(sum != null) {
            values.put(SUM_OF_BALLS,        sum);
        }
        if(minValue != null)
            values.put(MIN_BALL,           minValue);
        if(maxValue != null)
            values.put(MAX_BALL,           maxValue);
        if(evens != null)
            values.put(EVEN_BALLS_COUNT,          evens );
        if(odds != null)
            values.put(ODDS_BALLS_COUNT,            odds);
        if(playedId != null)
            values.put(PLAYED_ID,           playedId);
        if(settingId != null)
            values.put(SETTING_ID,          settingId);
        // Favorites are stored as 't' or 'f' text, which is what the LIKE '%t%' filter in
        // getGamesHistoryFromDB searches.
        if(isFavorite != null)
            values.put(IS_FAVORITE,            isFavorite != null && isFavorite.equals(Boolean.TRUE) ? "t": "f");
        if(extraData != null)
            values.put(EXTRA_DATA,          extraData);
        Long ts = System.currentTimeMillis();
        if(gameId == null){
            values.put(DATE_CREATED, ts);
        }
        values.put(DATE_UPDATED, ts);

        UtilityFn.logMsg(values.toString());

        // Ids of 0 or below insert rather than update, so callers may pass 0 for a drawing that is
        // not yet saved.
        if(gameId!=null && gameId>0) {
            db.update(
                    DbOpenHelper.GENERATED_DRAWINGS_TABLE_NAME,
                    values,
                    GAME_ID+" = "+gameId, null);
        } else {
            // The insert stamps date_updated with now, which makes the new row the newest for
            // getLastItemInsertedId unless another row receives a later date_updated in between.
            db.insert(DbOpenHelper.GENERATED_DRAWINGS_TABLE_NAME, null, values);
            gameId = getLastItemInsertedId(DbOpenHelper.GAME_ID,
                    DbOpenHelper.GENERATED_DRAWINGS_TABLE_NAME);
        }
        return gameId;
    }

    /**
     * Saves a played-game record from a GamesPlayed: its existing played id updates that row, a
     * null id inserts a new one; returns the played id.
     */
    public static Integer addPlayedGameToDB(GamesPlayed playedGame) {
        return setPlayedGame(playedGame.getPlayed_id(),
                playedGame.getNumber_of_games_played(),
                playedGame.getStart_date(),
                playedGame.getExtra_data());
    }

    /**
     * Loads one played-game record by id, or null when none exists or the read fails; the ORDER BY
     * with LIMIT 1 keeps a single row even if several share the id.
     */
    public static GamesPlayed getPlayedGame(Integer playedId) {
        Cursor cursor = getCursor(
                "SELECT " +
                        PLAYED_ID + ", " +
                        START_DATE +", " +
                        NUMBER_OF_GAMES + ", " +
                        DATE_CREATED + ", " +
                        DATE_UPDATED + " FROM " +
                        PLAYED_GAMES_TABLE_NAME + " WHERE "  +
                        PLAYED_ID + " = " + playedId +
                        " ORDER BY " +
                        START_DATE +
                        " DESC LIMIT 1");
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    GamesPlayed gamesItem = new GamesPlayed();
                    gamesItem.setPlayed_id(cursor.getInt(0));
                    gamesItem.setStart_date(cursor.getLong(1));
                    gamesItem.setNumber_of_games_played(cursor.getInt(2));
                    gamesItem.setDate_created(cursor.getLong(3));
                    gamesItem.setDate_updated(cursor.getLong(4));
                    return gamesItem;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * Deletes one played-game record. The DELETE is run through getCursor, and the getCount call
     * in the log line is what executes it, because rawQuery only steps the statement when the
     * cursor is read.
     */
    public static void delGamePlayed(Integer playedId) {
        String query =
                "DELETE" +
                        " FROM " + PLAYED_GAMES_TABLE_NAME +
                        " WHERE " +
                        PLAYED_ID + " = " + playedId;

        UtilityFn.logMsg("del PLY query: " + query);
        Cursor cursor=getCursor(query);
        try {
            if(cursor != null)
                Logs.logMsg( "Delete played response:" + cursor.getCount());
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Deletes one generated drawing by game_id; as with delGamePlayed, the statement runs when
     * getCount reads the cursor, and the same log text is reused.
     */
    public static void delGameGenerated(Integer gameId) {
        String query =
                "DELETE" +
                        " FROM " + GENERATED_DRAWINGS_TABLE_NAME +
                        " WHERE " +
                        GAME_ID + " = " + gameId;

        UtilityFn.logMsg("del query: " + query);
        Cursor cursor = getCursor(query);
        try {
            if(cursor != null)
                Logs.logMsg( "Delete played response:" + cursor.getCount());
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Deletes official results whose game_id is in the comma-separated gameIds list, on a fresh
     * single-thread executor so the calling reader is not held up. The method returns before the
     * delete finishes, and the list is spliced into IN (...) verbatim.
     */
    public static void delGameWrong(final String gameIds) {

        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                String query =
                        "DELETE" +
                                " FROM " + RESULTS_GAME_TABLE_NAME +
                                " WHERE " +
                                GAME_ID + " in (" + gameIds + ")";

                UtilityFn.logMsg("del query: " + query);
                Cursor cursor = getCursor(query);
                try {
                    if (cursor != null)
                        Logs.logMsg("Delete game wrong response:" + cursor.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
                return "GAME DELETED from DB!";
            }
        });

        try {
            // shutdown lets the one queued task finish and then ends the worker thread; the
            // FutureTask result is never read, so errors inside the task only reach the printed
            // stack trace.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(futureTask);
            executor.shutdown();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes every official result of one game, selected by settings_id; the statement is
     * executed by the getCount call on its cursor.
     */
    public static int delAllDrawsOfGame(Integer gameId) {
        String query =
                "DELETE" +
                        " FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                        SETTING_ID + " = " + gameId;

        UtilityFn.logMsg("del query: " + query);
        Cursor cursor = getCursor(query);
        try {
            if(cursor != null) {
                Logs.logMsg( "Delete all draws for a game response:" + cursor.getCount());
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return 0;
    }

    /**
     * Deletes the stored official result equal to one server draw: same game, draw date parsed
     * from the server text, same balls, and, when present, the same bonus and time. Blank bonus or
     * time drop those conditions. The game is resolved through its extra_data identifier.
     */
    public static void delGameWrong(GameDrive gameResponse){
        GameSettings settings = getGameSettingsFromId(gameResponse.getGameId());
        String query =
                "DELETE" +
                        " FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                            SETTING_ID + " = " + settings.getGameId() + " AND " +
                            DRAW_DATE + " = " + TimeUtil.getLongFromStringDate(gameResponse.getDate()) +
                            " AND " +
                            BALLS +" = " + DatabaseUtils.sqlEscapeString(String.valueOf(gameResponse.getBalls())) +
                        (gameResponse.getBonus() == null || gameResponse.getBonus().length() <= 0 ? "" :
                            " AND " +
                                    DbOpenHelper.BONUS_BALLS +" = " + DatabaseUtils.sqlEscapeString(gameResponse.getBonus())) +
                        (gameResponse.getTime() == null || gameResponse.getTime().length() <= 0 ? "" :
                            " AND " +
                                DbOpenHelper.TIME +" = " + DatabaseUtils.sqlEscapeString(gameResponse.getTime()));

        UtilityFn.logMsg("del query: " + query);
        Cursor cursor=getCursor(query);
        try {
            if(cursor != null)
                Logs.logMsg( "Delete game wrong response:" + cursor.getCount());
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Counts stored official results equal to a server draw, using the same matching rules as
     * delGameWrong. Callers can pass settings they already hold to save the lookup; with null they
     * are resolved from the draw's game id. Returns 0 when the query fails.
     */
    public static int hasGameResults(GameDrive gameResponse, GameSettings gameSettings) {
        if(gameSettings == null)
            gameSettings = getGameSettingsFromId(gameResponse.getGameId());
        String query =
                "SELECT * FROM " + RESULTS_GAME_TABLE_NAME +
                        " WHERE " +
                        SETTING_ID + " = " + gameSettings.getGameId() +
                        " AND " +
                        DRAW_DATE + " = " + TimeUtil.getLongFromStringDate(gameResponse.getDate()) +
                        " AND " +
                        BALLS +" = " + DatabaseUtils.sqlEscapeString(String.valueOf(gameResponse.getBalls())) +
                        (gameResponse.getBonus() == null || gameResponse.getBonus().length() <= 0 ? "" :
                                " AND " + BONUS_BALLS +" = " + DatabaseUtils.sqlEscapeString(gameResponse.getBonus())) +
                        (gameResponse.getTime() == null || gameResponse.getTime().length() <= 0 ? "" :
                                " AND " + TIME +" = " + DatabaseUtils.sqlEscapeString(gameResponse.getTime()));

        Cursor cursor=getCursor(query);
        try {
            if(cursor != null) {
                Logs.logMsg("Delete played response:" + cursor.getCount());
                return cursor.getCount();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return 0;
    }

    /**
     * Shared writer for played-game records. played_id, number_of_games and extra_data are put
     * only when non-null, while start_date is always put, so a null date clears it. A null id
     * inserts and reads back the newest id by date_updated; otherwise that row is updated.
     */
    private static Integer setPlayedGame(Integer playedId, Integer playedTimes, Long startDate, String playedNumbers) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        ContentValues values = new ContentValues();
        if(playedId != null)
            values.put(PLAYED_ID,               playedId);
        if(playedTimes != null)
            values.put(NUMBER_OF_GAMES,         playedTimes);
        values.put(START_DATE,                  startDate);
        if(playedNumbers != null)
            values.put(EXTRA_DATA,             playedNumbers);
        Long ts = System.currentTimeMillis();
        if(playedId == null) {
            values.put(DATE_CREATED, System.currentTimeMillis());
        }
        values.put(DATE_UPDATED, ts);
        UtilityFn.logMsg( "played values: "+values.toString());
        if(playedId!=null) {
            db.update(DbOpenHelper.PLAYED_GAMES_TABLE_NAME,
                    values,
                    PLAYED_ID + " = " + playedId, null);
        } else {
            db.insert(DbOpenHelper.PLAYED_GAMES_TABLE_NAME, null, values);
            playedId = getLastItemInsertedId(DbOpenHelper.PLAYED_ID, DbOpenHelper.PLAYED_GAMES_TABLE_NAME);
        }
        return playedId;
    }

    /**
     * Returns the key column of the row with the newest date_updated, used to recover the id of a
     * row just inserted; -1 means the table is empty or the read failed. Rows sharing the same
     * millisecond timestamp make the choice among them unspecified.
     */
    private static Integer getLastItemInsertedId(String key, String table) {
        String query = "Select " + key + " From " + table +
                " ORDER BY " + DATE_UPDATED  + " DESC limit 1 ";

        UtilityFn.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor = db.rawQuery( query, null );

        try{
            if(cursor.moveToFirst()) {
                UtilityFn.logMsg("gameId:" +cursor.getInt(0));
                return cursor.getInt(0);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return -1;
    }

    /**
     * Same read-back as getLastItemInsertedId but ordered by date_created, for testDraw, which has
     * no date_updated column.
     */
    private static Integer getLastItemInsertedTestId(String key, String table) {
        String query = "Select " + key + " From " + table +
                " ORDER BY " + DATE_CREATED  + " DESC limit 1 ";

        UtilityFn.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor cursor = db.rawQuery( query, null );

        try{
            if(cursor.moveToFirst()) {
                UtilityFn.logMsg("gameId:" +cursor.getInt(0));
                return cursor.getInt(0);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally {
            if(cursor!=null) cursor.close();
        }
        return -1;
    }

    /**
     * Process-wide owner of the single SQLiteDatabase handle used by the static helpers. Each open
     * call increments a counter and reuses the current handle; closeDatabase decrements it and
     * closes the handle when it reaches zero. All three methods are synchronized on the instance,
     * so callers on different threads take turns opening and closing.
     */
    public static class DatabaseManager {

        /**
         * Number of outstanding opens. An open that takes it from 0 to 1 opens a new handle, and a
         * close that returns it to 0 closes that handle.
         */
        private AtomicInteger mOpenCounter = new AtomicInteger();
        private static DatabaseManager instance;
        /**
         * Static so the helper survives across the one instance; it is created together with the
         * instance by initializeInstance or getInstance and never replaced afterwards.
         */
        private static DbOpenHelper mDatabaseHelper;
        private SQLiteDatabase mDatabase;

        /**
         * Creates the singleton and its helper from the given context; later calls do nothing, so
         * the first context passed is the one kept.
         */
        public static synchronized void initializeInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseManager();
                if (mDatabaseHelper == null) {
                    mDatabaseHelper = new DbOpenHelper(context);
                }
            }
        }

        /**
         * Opens the readable handle as a side effect, raising the open count when a handle already
         * exists, and then reports whether the singleton exists.
         */
        public static Boolean isInitialized() {
            getInstance().openDatabaseRD();
            return instance != null;
        }

        /**
         * Returns the singleton, creating it with the application context when initializeInstance
         * has not run yet and logging that fallback.
         */
        public static synchronized DatabaseManager getInstance() {
            if (instance == null) {
                instance = new DatabaseManager();
                if (mDatabaseHelper == null) {
                    mDatabaseHelper = new DbOpenHelper(MainApplication.getAppContext());
                }
                UtilityFn.logMsg("Again, the DB is not initialized, call initializeInstance(..) method first.");
            }
            return instance;
        }

        /**
         * Opens the readable handle when none exists yet or when this call raises the count to
         * one; otherwise the current handle is returned, which may be one opened for writing.
         * SQLiteOpenHelper normally gives the same writable handle from getReadableDatabase.
         */
        public synchronized SQLiteDatabase openDatabaseRD() {
            if(mDatabase == null || mOpenCounter.incrementAndGet() == 1) {
                mDatabase = mDatabaseHelper.getReadableDatabase();
            }
            return mDatabase;
        }

        /**
         * Opens the writable handle only when this call raises the count to one; otherwise the
         * current shared handle is returned as it stands.
         */
        public synchronized SQLiteDatabase openDatabaseWR() {
            if(mOpenCounter.incrementAndGet() == 1) {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }
            return mDatabase;
        }

        /**
         * Closes the shared handle when the count drops to zero, so every open should be paired
         * with one close; helpers that never close keep the count above zero and leave the handle
         * open for reuse.
         */
        public synchronized void closeDatabase() {
            if(mOpenCounter.decrementAndGet() == 0) {
                mDatabase.close();
            }
        }
    }
}
