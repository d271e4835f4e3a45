package com.mitario.baseapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.LottoByCountry;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Shared helpers: ball strings and their statistics, parsing, the bundled and saved settings
 * data, and small UI actions. Balls are kept as numbers joined by "," with no spaces.
 */
public class UtilityFn {
    private static final Random random = new Random();

    public static void logMsg(String msg) {
        Logs.logMsg(msg);
    }

    public static void logE(String msg) {
        Logs.logE(msg);
    }

    // ---- ball strings ----

    /**
     * Every number in the text, whatever separates them (commas, spaces, '+', '-'). Null gives an
     * empty list.
     */
    public static ArrayList<Integer> getAllItemsSplitted(String balls) {
        ArrayList<Integer> list = new ArrayList<>();
        if (balls == null) return list;
        for (String item : balls.split("\\D+")) {
            if (item.length() > 0) list.add(getStringAsInt(item));
        }
        return list;
    }

    public static String getBallsAsStr(ArrayList<Integer> balls) {
        return joinInts(balls, Constants.DELIM);
    }

    /**
     * The trimmed, non-empty items of the text split on delim, starting at item index from.
     */
    public static ArrayList<String> createBallArray(String balls, String delim, int from) {
        ArrayList<String> list = new ArrayList<>();
        if (balls == null) return list;
        String[] items = balls.split(Pattern.quote(delim));
        for (int i = from; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() > 0) list.add(item);
        }
        return list;
    }

    public static ArrayList<String> createArray(String balls) {
        return createBallArray(balls, Constants.DELIM, 0);
    }

    /**
     * The numeric items of the text, as written, that are not above maxBall.
     */
    public static ArrayList<String> getArrayWithMaxBall(String balls, String delim, int maxBall) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : createBallArray(balls, delim, 0)) {
            if (item.matches("\\d{1,9}") && Integer.parseInt(item) <= maxBall) list.add(item);
        }
        return list;
    }

    public static ArrayList<Integer> getArrayOfBalls(String balls, String delim, int maxBall) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String item : getArrayWithMaxBall(balls, delim, maxBall)) {
            list.add(Integer.parseInt(item));
        }
        return list;
    }

    public static String join(List<String> items, String delim) {
        return TextUtils.join(delim, items);
    }

    public static String joinInts(List<Integer> items, String delim) {
        return TextUtils.join(delim, items);
    }

    /**
     * Joins the numbers from index from on; a null list stays null (no balls of that kind).
     */
    public static String joinArr(List<Integer> items, String delim, int from) {
        if (items == null) return null;
        return joinInts(items.subList(Math.min(from, items.size()), items.size()), delim);
    }

    /**
     * The numbers of the text in ascending order, joined by ",". Null gives "".
     */
    public static String sortStr(String balls) {
        ArrayList<Integer> list = getAllItemsSplitted(balls);
        Collections.sort(list);
        return getBallsAsStr(list);
    }

    public static Integer getSumOfBalls(String balls) {
        int sum = 0;
        for (Integer ball : getAllItemsSplitted(balls)) sum += ball;
        return sum;
    }

    public static float getAvgOfBalls(ArrayList<Integer> balls) {
        if (balls.isEmpty()) return 0;
        float sum = 0;
        for (Integer ball : balls) sum += ball;
        return sum / balls.size();
    }

    /**
     * The average of the balls, together with the extra balls when given, with two decimals.
     */
    public static String getAvgOfBallsStr(ArrayList<Integer> balls, ArrayList<Integer> extraBalls) {
        ArrayList<Integer> all = new ArrayList<>(balls);
        if (extraBalls != null) all.addAll(extraBalls);
        return String.format(Locale.getDefault(), "%.2f", getAvgOfBalls(all));
    }

    public static int getMinBalls(ArrayList<Integer> balls) {
        return balls.isEmpty() ? 0 : Collections.min(balls);
    }

    public static int getMinBalls(ArrayList<Integer> balls, int otherMin) {
        return balls.isEmpty() ? otherMin : Math.min(getMinBalls(balls), otherMin);
    }

    public static int getMaxBalls(ArrayList<Integer> balls) {
        return balls.isEmpty() ? 0 : Collections.max(balls);
    }

    public static int getMaxBalls(ArrayList<Integer> balls, int otherMax) {
        return Math.max(getMaxBalls(balls), otherMax);
    }

    public static int getOddBalls(ArrayList<Integer> balls) {
        int count = 0;
        for (Integer ball : balls) if (ball % 2 != 0) count++;
        return count;
    }

    public static int getOddBalls(ArrayList<Integer> balls, int otherOdds) {
        return getOddBalls(balls) + otherOdds;
    }

    public static int getEvenBalls(ArrayList<Integer> balls) {
        return balls.size() - getOddBalls(balls);
    }

    public static int getEvenBalls(ArrayList<Integer> balls, int otherEvens) {
        return getEvenBalls(balls) + otherEvens;
    }

    /**
     * How many balls the two texts share; a repeated number counts as often as both hold it.
     */
    public static int getMatchingBalls(String balls, String otherBalls) {
        return commonBalls(getAllItemsSplitted(balls), getAllItemsSplitted(otherBalls)).size();
    }

    /**
     * The balls of ticket that are also in drawn, in ticket order, each drawn ball used once.
     */
    static ArrayList<Integer> commonBalls(ArrayList<Integer> drawn, ArrayList<Integer> ticket) {
        ArrayList<Integer> left = new ArrayList<>(drawn);
        ArrayList<Integer> common = new ArrayList<>();
        for (Integer ball : ticket) {
            if (left.remove(ball)) common.add(ball);
        }
        return common;
    }

    // ---- parsing ----

    /**
     * The trimmed text as an int, or 0 when it is null or not a number.
     */
    public static int getStringAsInt(String value) {
        return getStringAsInt(value, 0);
    }

    public static int getStringAsInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The trimmed text as a Long, or null when it is null or not a number.
     */
    public static Long getStringAsLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draw dates in any of the forms TimeUtil.getLongFromStringDate reads; empty text gives 0.
     */
    public static Long getDate_Long(String date) {
        return TimeUtil.getLongFromStringDate(date);
    }

    public static boolean isNotEmptyString(String value) {
        return !TextUtils.isEmpty(value);
    }

    // ---- settings data ----

    public static AppSettings getAppSettings(Resources resources) {
        return new Gson().fromJson(loadJSONFromAsset(resources, R.raw.version), AppSettings.class);
    }

    /**
     * The app settings last saved under APP_SETTINGS, or null when none are saved.
     */
    public static AppSettings getAppSettingsPrefs() {
        String saved = PrefUtils.loadFromPrefs(Constants.APP_SETTINGS, "");
        return TextUtils.isEmpty(saved) ? null : new Gson().fromJson(saved, AppSettings.class);
    }

    public static LottoByCountry[] getGamesByCountry() {
        return getGamesByCountry(MainApplication.getAppContext().getResources());
    }

    /**
     * The bundled list of the games each country checks (raw/countries).
     */
    public static LottoByCountry[] getGamesByCountry(Resources resources) {
        return new Gson().fromJson(loadJSONFromAsset(resources, R.raw.countries), LottoByCountry[].class);
    }

    /**
     * The game catalogue saved under GAME_SETTINGS by the last download; empty when none is saved.
     */
    public static GameSettings[] getGamesSettingsFromText() {
        try {
            GameSettings[] games = new Gson().fromJson(PrefUtils.loadFromPrefs(Constants.GAME_SETTINGS, ""), GameSettings[].class);
            if (games != null) return games;
        } catch (Exception e) {
            Logs.logException(e);
        }
        return new GameSettings[0];
    }

    /**
     * Writes the saved catalogue to the database. With none saved and an empty database, the
     * bundled catalogue (raw/settings) is written instead.
     */
    public static void getGamesSettingsFromTextAndPopulateDb(Resources resources) {
        GameSettings[] games = getGamesSettingsFromText();
        if (games.length < 1 && DbOpenHelper.getCountRow(DbOpenHelper.GAMES_SET_TABLE_NAME, null) < 1) {
            games = new Gson().fromJson(loadJSONFromAsset(resources, R.raw.settings), GameSettings[].class);
        }
        if (games != null && games.length > 0) saveToDbSettings(games);
    }

    /**
     * Adds the catalogue games missing from the database and updates the others (found by
     * extraData) without touching the user's filter switches, then reloads the cached list.
     */
    public static void saveToDbSettings(GameSettings[] gameSettings) {
        for (GameSettings game : gameSettings) {
            GameSettings saved = DbOpenHelper.getGameSettingsByExtraFromDB(game.getExtraData());
            if (saved == null) {
                DbOpenHelper.addGameSettings(game);
            } else {
                game.setGameId(saved.getGameId());
                DbOpenHelper.setValuesGameSettings(game, false);
            }
        }
        MainApplication.getAllGamesSets(true);
        MainApplication.updateUserGamesSets();
    }

    public static boolean isGameSettingsList(String data) {
        try {
            GameSettings[] games = new Gson().fromJson(data, GameSettings[].class);
            return games != null && games.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJsonObj(String data) {
        try {
            new JSONObject(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The raw resource id of the given name; the English page when that name is not bundled.
     */
    public static int getIdHelp(String name) {
        Context context = MainApplication.getAppContext();
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier("help_en", "raw", context.getPackageName());
    }

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String loadJSONFromAsset(Resources resources, int rawId) {
        try (InputStream in = resources.openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logs.logException(e);
            return null;
        }
    }

    /**
     * ",extraData,...," of the games the country with that abbreviation checks; "," when unknown.
     */
    public static String getCountryStr(String country) {
        LottoByCountry[] countries = GetGamesResultsFromServers.getLottoByCountryFromConfig();
        if (countries == null) countries = getGamesByCountry();
        StringBuilder codes = new StringBuilder(Constants.DELIM);
        for (LottoByCountry lottoByCountry : countries) {
            if (country != null && country.equalsIgnoreCase(lottoByCountry.getAbrev())) {
                for (String extraData : lottoByCountry.getGamesToCheck()) {
                    codes.append(extraData).append(Constants.DELIM);
                }
            }
        }
        return codes.toString();
    }

    // ---- UI helpers ----

    public static void setText(TextView textView, String text) {
        if (textView != null) textView.setText(text);
    }

    public static void email(Activity activity, String address, String subject, String name) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, name + ",\n\n");
        startActivityForEmail(activity, Intent.createChooser(intent, activity.getString(R.string.msgSendTxt)), R.string.mesaj10);
    }

    /**
     * Starts the intent; without an app to handle it the message errorMsgId is shown instead.
     */
    public static void startActivityForEmail(Activity activity, Intent intent, int errorMsgId) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, errorMsgId, Toast.LENGTH_LONG).show();
        }
    }

    public static SharedPreferences getFilePreferences(String fileName) {
        return MainApplication.getAppContext().getSharedPreferences(fileName, Constants.MODE_PRIVATE);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The position in the list of the game with that id, or 0 when it is not there.
     */
    public static int getIdFromList(List<GameSettings> games, int gameId) {
        for (int i = 0; i < games.size(); i++) {
            if (Integer.valueOf(gameId).equals(games.get(i).getGameId())) return i;
        }
        return 0;
    }

    public static boolean searchInString(String balls, String ball) {
        return ball != null && getAllItemsSplitted(balls).contains(getStringAsInt(ball, -1));
    }

    /**
     * Adds the ball to the list in ascending order, unless the other list (favourites against
     * exclusions) holds it: then the list stays as it was and a message says why.
     */
    public static String addItemToStringArray(Context context, String balls, String ball, String otherBalls) {
        if (searchInString(otherBalls, ball)) {
            Toast.makeText(context, context.getString(R.string.ball_in_other_list, ball), Toast.LENGTH_LONG).show();
            return balls;
        }
        return TextUtil.putBallsInOrder(balls + Constants.DELIM + ball);
    }

    public static String removeItemFromArray(Context context, String balls, String ball) {
        ArrayList<Integer> list = getAllItemsSplitted(balls);
        list.remove(Integer.valueOf(getStringAsInt(ball)));
        return getBallsAsStr(list);
    }

    /**
     * Watches a favourite/exclusion field: its button (whose tag holds its list) shows minus for a
     * ball already listed, plus otherwise. A ball of the other list is refused when added.
     */
    public static TextWatcher ballEditTextWatcher(final ImageView ownButton, final ImageView otherButton) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ball = s.toString().trim();
                ownButton.setImageResource(ball.length() > 0 && searchInString((String) ownButton.getTag(), ball)
                        ? R.drawable.ic_minus : R.drawable.ic_plus);
            }
        };
    }

    /**
     * Logs where the user is (saved country, locale) as an event.
     */
    public static void sendLoc(String event) {
        Logs.pushClickedEvents(event, PrefUtils.loadFromPrefs(Constants.COUNTRY_USER, ""),
                Locale.getDefault().toString(), Logs.getTimeFromInstall());
    }
}
