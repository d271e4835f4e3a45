package com.mitario.baseapp.util;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The number generator and the matcher. A drawing takes the game's count of balls from its
 * range, plus its bonus balls from the bonus range. Balls repeat only in digit games (highest
 * ball under 10), where each position is drawn on its own.
 */
public class LotoUtil {
    private static final Random random = new Random();
    private static final int MAX_TRIES = 2000;

    /**
     * A new drawing for the game. Switched-on favourites are always in it and switched-on
     * exclusions never (prefs file "Pref"); it is redrawn until it passes the game's switched-on
     * filters (average, lowest ball, highest ball, odd and even counts), or the last try is kept.
     */
    public static LottoDrawing generateNumbers(GameSettings gameSettings) {
        SharedPreferences prefs = UtilityFn.getFilePreferences(Constants.PREFERENCE_FILE);
        ArrayList<Integer> favorites = "1".equals(prefs.getString(Constants.BFAV_KEY, "1"))
                ? UtilityFn.getAllItemsSplitted(prefs.getString(Constants.FAVNR_KEY, "")) : new ArrayList<>();
        ArrayList<Integer> excluded = "1".equals(prefs.getString(Constants.BEXC_KEY, "1"))
                ? UtilityFn.getAllItemsSplitted(prefs.getString(Constants.EXCLTXT_KEY, "")) : new ArrayList<>();

        ArrayList<Integer> balls;
        int tries = 0;
        do {
            balls = drawBalls(gameSettings.getBallsToExtractInt(), gameSettings.getMinBallInt(),
                    gameSettings.getMaxBallInt(), favorites, excluded);
        } while (!passesFilters(gameSettings, balls) && ++tries < MAX_TRIES);
        if (gameSettings.getMaxBallInt() >= 10 && PrefUtils.loadFromPrefsBoolean(Constants.BALLS_ORDER, false)) {
            Collections.sort(balls);
        }

        LottoDrawing drawing = new LottoDrawing(UtilityFn.getBallsAsStr(balls), gameSettings.getGameName(), System.currentTimeMillis());
        drawing.setBonusBall(drawBonus(gameSettings, balls));
        drawing.setSettingsId(gameSettings.getGameId());
        return drawing;
    }

    /**
     * Writes count plain random drawings of the game (no favourites, exclusions or filters), one
     * a day back from today, to the appDrawings table, the source of its statistics.
     */
    public static void generateGamesForStats(GameSettings gameSettings, int count) {
        SQLiteDatabase db = DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR();
        ArrayList<Integer> none = new ArrayList<>();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ArrayList<Integer> balls = drawBalls(gameSettings.getBallsToExtractInt(), gameSettings.getMinBallInt(),
                    gameSettings.getMaxBallInt(), none, none);
            GamesResultsNY result = new GamesResultsNY();
            result.setGame_name(gameSettings.getGameName());
            result.setWinning_numbers(UtilityFn.getBallsAsStr(balls));
            result.setMega_ball(drawBonus(gameSettings, balls));
            result.setSettingsId(gameSettings.getGameId());
            result.setDrawDateLong(System.currentTimeMillis() - i * TimeUtil.DAY_MS);
            values.append(values.length() > 0 ? ", " : "").append(result.getStringForDb());
            // written in batches of 90 rows, as the results download does
            if (i % 90 == 89 || i == count - 1) {
                DbOpenHelper.saveToDbGameFromServer(db, DbOpenHelper.APP_GENERATED_TABLE_NAME, values.toString());
                values.setLength(0);
            }
        }
        DbOpenHelper.DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The main balls and the bonus balls the drawing shares with the result (empty text for none).
     */
    public static LottoDrawing getMatchingBalls(GamesResultsNY result, LottoDrawing drawing) {
        LottoDrawing match = new LottoDrawing(UtilityFn.getBallsAsStr(UtilityFn.commonBalls(
                UtilityFn.getAllItemsSplitted(result.getWinning_numbers()), UtilityFn.getAllItemsSplitted(drawing.getBalls()))));
        match.setBonusBall(UtilityFn.getBallsAsStr(UtilityFn.commonBalls(
                UtilityFn.getAllItemsSplitted(result.getMega_ball()), UtilityFn.getAllItemsSplitted(drawing.getBonusBall()))));
        return match;
    }

    /**
     * The bonus balls as text, or null for a game without them. When the bonus range is the main
     * range the bonus comes from the same drum, so it differs from the main balls.
     */
    private static String drawBonus(GameSettings gameSettings, ArrayList<Integer> balls) {
        if (gameSettings.getBonusBallsToGetInt() < 1) return null;
        boolean sameDrum = gameSettings.getBonusMinNumberInt() == gameSettings.getMinBallInt()
                && gameSettings.getBonusMaxNumberInt() == gameSettings.getMaxBallInt();
        return UtilityFn.getBallsAsStr(drawBalls(gameSettings.getBonusBallsToGetInt(), gameSettings.getBonusMinNumberInt(),
                gameSettings.getBonusMaxNumberInt(), new ArrayList<>(), sameDrum ? balls : new ArrayList<>()));
    }

    /**
     * count balls from min..max in drawing order: the favourites in range first, then random ones
     * that are not excluded (exclusions are dropped when too few balls would be left).
     */
    private static ArrayList<Integer> drawBalls(int count, int min, int max, ArrayList<Integer> favorites, ArrayList<Integer> excluded) {
        boolean repeats = max < 10;
        ArrayList<Integer> pool = new ArrayList<>();
        for (int ball = min; ball <= max; ball++) {
            if (!excluded.contains(ball)) pool.add(ball);
        }
        if (pool.isEmpty() || (!repeats && pool.size() < count)) {
            pool.clear();
            for (int ball = min; ball <= max; ball++) pool.add(ball);
        }

        ArrayList<Integer> picked = new ArrayList<>();
        ArrayList<Integer> favs = new ArrayList<>(favorites);
        Collections.shuffle(favs, random);
        for (Integer fav : favs) {
            if (picked.size() < count && pool.contains(fav) && (repeats || !picked.contains(fav))) picked.add(fav);
        }
        if (!repeats) pool.removeAll(picked);
        Collections.shuffle(pool, random);
        for (int i = 0; picked.size() < count && !pool.isEmpty(); i++) {
            picked.add(repeats ? pool.get(random.nextInt(pool.size())) : pool.get(i));
        }
        Collections.shuffle(picked, random);
        return picked;
    }

    private static boolean passesFilters(GameSettings gs, ArrayList<Integer> balls) {
        return (!gs.useSum() || inRange(UtilityFn.getAvgOfBalls(balls), gs.getMinAvg(), gs.getMaxAvg()))
                && (!gs.useMinBall() || inRange(UtilityFn.getMinBalls(balls), null, gs.getMinBallVal()))
                && (!gs.useMaxBall() || inRange(UtilityFn.getMaxBalls(balls), gs.getMaxBallVal(), null))
                && (!gs.useOdds() || inRange(UtilityFn.getOddBalls(balls), gs.getOddsNumbersMin(), gs.getOddsNumbers()))
                && (!gs.useEven() || inRange(UtilityFn.getEvenBalls(balls), gs.getEvenNumbersMin(), gs.getEvenNumbers()));
    }

    /**
     * value within [low, high]; a missing or unreadable limit does not bound.
     */
    private static boolean inRange(float value, String low, String high) {
        return value >= parseLimit(low, Float.NEGATIVE_INFINITY) && value <= parseLimit(high, Float.POSITIVE_INFINITY);
    }

    private static float parseLimit(String limit, float none) {
        try {
            return Float.parseFloat(limit.trim());
        } catch (Exception e) {
            return none;
        }
    }
}
