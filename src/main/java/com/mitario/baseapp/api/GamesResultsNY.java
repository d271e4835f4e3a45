/*
 * Holds one lottery draw result: the main balls, the bonus balls, the draw date as text and as
 * epoch millis, an optional time, and per-user data such as play id, favorite flag and settings
 * id. Most string setters strip quote characters and also write the value into the inherited JSON
 * map, so the fields and the map stay in step; initializeJSONMapWithCurrentAttributes replays
 * those setters. Values arrive through the constructors, parseObj reading a JsonReader, or
 * updateGame. They leave as JSON-like text (toString, getNewsStr), a SQL values tuple
 * (getStringForDb) or comparison strings. Match counts against another draw and the equality key
 * are built once on first request and then reused.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;
import android.util.JsonReader;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.util.ArrayList;

public class GamesResultsNY extends JSONObjectWithExceptionSuppression implements Parseable {
    /**
     * Assigned only by calculateStats; null until that has run.
     */
    private GameStats gameStats;
    private Integer game_id;
    private String key;
    private String game_name;
    private String draw_date;
    private String winning_numbers;
    private String multiplier;
    private String mega_ball;
    private String extra_data;
    private String date_updated;
    private Integer playId;
    private Integer settingsId;
    /**
     * A Boolean with three states: isFavorite() reads null the same as false.
     */
    private Boolean isFavorite;
    private Long drawDateLong;
    private String jackPot;
    private String time;
    private int pointView;
    /**
     * Cache filled by the first call to any of getMatchingBalls, getMatchingBall or
     * getMatchingBonus; matching == null means the cache has not been filled yet.
     */
    private LottoDrawing match;
    private Integer matching, matchingBall, matchingBonus;
    private Long nextDrawDateLong;

    public GamesResultsNY() {
    }

    /**
     * Converts the GameDrive date string to millis with UtilityFn.getDate_Long, so drawDateLong is
     * set here, unlike in the string constructors.
     */
    public GamesResultsNY(GameDrive gameDrive) {
        setWinning_numbers(gameDrive.getBalls());
        setDraw_date(gameDrive.getDate());
        setDrawDateLong(UtilityFn.getDate_Long(gameDrive.getDate()));
        setMega_ball(gameDrive.getBonus());
        setTime(gameDrive.getTime());
    }

    /**
     * Copies only balls, date text, date millis, bonus and time. Game name, ids, favorite flag,
     * multiplier and the cached key are not carried over.
     */
    public GamesResultsNY(GamesResultsNY gameDB) {
        setWinning_numbers(gameDB.getWinning_numbers());
        setDraw_date(gameDB.getDraw_date());
        setDrawDateLong(gameDB.getDrawDateLong());
        setMega_ball(gameDB.getMega_ball());
        setTime(gameDB.getTime());
    }

    /**
     * Assigns the fields directly instead of calling the setters, so the balls are not normalized
     * and nothing is written to the JSON map.
     */
    public GamesResultsNY(LottoDrawing mainDrawing) {
        winning_numbers = mainDrawing.getBalls();
        mega_ball = mainDrawing.getBonusBall();
    }

    /**
     * Uses the draw date as date_updated as well. drawDateLong stays null until set or filled in
     * by getStringForDb.
     */
    public GamesResultsNY(String game_name, String draw_date, String winning_numbers, String multiplier, String mega_ball) {
        setGame_name(game_name);
        setDraw_date(draw_date);
        setWinning_numbers(winning_numbers);
        setMultiplier(multiplier);
        setMega_ball(mega_ball);
        setDate_updated(draw_date);
    }

    public GamesResultsNY(String game_name, String draw_date, String winning_numbers, String multiplier, String mega_ball, String extra_data, String date_updated, int game_id) {
        setGame_id(game_id);
        setGame_name(game_name);
        setDraw_date(draw_date);
        setWinning_numbers(winning_numbers);
        setMultiplier(multiplier);
        setMega_ball(mega_ball);
        setExtra_data(extra_data);
        setDate_updated(date_updated);
    }

    public Long getDrawDateLong() {
        return drawDateLong;
    }

    /**
     * False if time is null or empty
     *
     * @return true if has time
     */
    public boolean hasTime() {
        return !TextUtils.isEmpty(time);
    }

    /**
     * Plain string concatenation, so a null time appends "null". toCompare leaves out an empty
     * time instead.
     */
    public String getDrawCompareDateAndTime() {
        return drawDateLong + time;
    }

    public void setDrawDateLong(Long drawDate_Long) {
        drawDateLong = drawDate_Long;
    }

    public Integer getSum() {
        return UtilityFn.getSumOfBalls(getWinning_numbers());
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public Integer getPlayId() {
        return playId;
    }

    public void setPlayId(Integer playId) {
        this.playId = playId;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isFavorite() {
        return isFavorite != null && isFavorite.equals(true);
    }

    public boolean isValid() {
        // 24*60*60*1000*7 = 604,800,000 ms, which still fits in an int. The result is true only
        // for a draw dated within the last seven days whose ball string is non-empty.
        return (getDrawDateLong() != null && getDrawDateLong() > System.currentTimeMillis() - (24 * 60 * 60 * 1000 * 7)) && !TextUtils.isEmpty(getWinning_numbers());
    }

    public boolean isValidResult() {
        // 25*60*60*1000 = 90,000,000 ms, which allows draws up to 25 hours ahead of now. The lower
        // bound is 2005-01-01. Unlike isValid, an empty ball string passes as long as it is not
        // null.
        return (getDrawDateLong() != null && drawDateLong > TimeUtil.getLongFromStringDate("2005-01-01") && drawDateLong < (System.currentTimeMillis() + (25 * 60 * 60 * 1000)) && getWinning_numbers() != null);
    }

    public boolean hasPlayed() {
        return playId != null && playId > 0;
    }

    public int getBallsMatch(GamesResultsNY gameForChecking) {
        // Counts main-ball matches plus bonus-ball matches. It recomputes on every call and does
        // not use or fill the match cache.
        return UtilityFn.getMatchingBalls(gameForChecking.getWinning_numbers(), winning_numbers) + UtilityFn.getMatchingBalls(gameForChecking.getMega_ball(), mega_ball);
    }

    public int getMatchingBalls(GamesResultsNY gameForChecking) {
        // The argument is used only on the first call. After that the cached counts are returned
        // even if a different game is passed, so each instance compares against one game.
        if (this.matching == null) {
            this.match = LotoUtil.getMatchingBalls(this, new LottoDrawing(gameForChecking));
            this.matchingBall = UtilityFn.getAllItemsSplitted(match.getBalls()).size();
            this.matchingBonus = UtilityFn.getAllItemsSplitted(match.getBonusBall()).size();
            this.matching = match.getBallsCount();
        }
        return this.matching;
    }

    public String getBallsAllComma() {
        // Needs non-null winning_numbers. For example, balls "1 2 3" with bonus "4" give "1,2,3 +
        // 4".
        return getBallsComma() + (mega_ball != null ? " + " + getBonusBallsComma() : "");
    }

    public Integer getMatchingBall(GamesResultsNY gameForChecking) {
        // Same fill block as getMatchingBalls, so whichever of the three getters runs first fills
        // all cached counts.
        if (this.matching == null) {
            this.match = LotoUtil.getMatchingBalls(this, new LottoDrawing(gameForChecking));
            this.matchingBall = UtilityFn.getAllItemsSplitted(match.getBalls()).size();
            this.matchingBonus = UtilityFn.getAllItemsSplitted(match.getBonusBall()).size();
            this.matching = match.getBallsCount();
        }
        return this.matchingBall;
    }

    public Integer getMatchingBonus(GamesResultsNY gameForChecking) {
        // Returns the count of matching bonus balls from the shared cache; see getMatchingBalls
        // for when it is filled.
        if (this.matching == null) {
            this.match = LotoUtil.getMatchingBalls(this, new LottoDrawing(gameForChecking));
            this.matchingBall = UtilityFn.getAllItemsSplitted(match.getBalls()).size();
            this.matchingBonus = UtilityFn.getAllItemsSplitted(match.getBonusBall()).size();
            this.matching = match.getBallsCount();
        }
        return this.matchingBonus;
    }

    public LottoDrawing getMatch() {
        return match;
    }

    /**
     * Lists every identifying field, including the ones toString leaves out, for logging.
     */
    public String toLogs() {
        return "GamesResultsNY{" +
                "game_id=" + game_id +
                ", key='" + key + '\'' +
                ", game_name='" + game_name + '\'' +
                ", draw_date='" + draw_date + '\'' +
                ", winning_numbers='" + winning_numbers + '\'' +
                ", multiplier='" + multiplier + '\'' +
                ", mega_ball='" + mega_ball + '\'' +
                ", extra_data='" + extra_data + '\'' +
                ", date_updated='" + date_updated + '\'' +
                ", playId=" + playId +
                ", settingsId=" + settingsId +
                ", isFavorite=" + isFavorite +
                ", drawDateLong=" + drawDateLong +
                ", jackPot='" + jackPot + '\'' +
                ", time=" + time +
                '}';
    }

    @Override
    public String toString() {
        // Builds a JSON-like object with the date, the balls, and the time and bonus only when
        // they are non-empty. The time is quoted literally, while the other values go through
        // TextUtil.getValue.
        StringBuilder gameResText = new StringBuilder();

        gameResText = gameResText.append("{\n");
        gameResText = gameResText.append("\"date\":").append(TextUtil.getValue(TimeUtil.getDateAsStringDashes(drawDateLong)));
        gameResText = gameResText.append(time != null && time.length() >= 1 ? (",\n\"time\":\"" + time + "\"") : "");
        gameResText = gameResText.append(",\n\"balls\":").append(TextUtil.getValue(winning_numbers));
        gameResText = gameResText.append(mega_ball != null && mega_ball.length() >= 1 ? (",\n\"bonus\":" + TextUtil.getValue(mega_ball, true)) : "");
        gameResText = gameResText.append("\n}");

        return gameResText.toString();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getGame_id() {
        return game_id;
    }

    public void setGame_id(Integer game_id) {
        this.game_id = game_id;
    }

    public String getExtra_data() {
        return extra_data;
    }

    /**
     * Managed apostrophe
     *
     * @param extra_data
     */
    public void setExtra_data(String extra_data) {
        // A null argument clears the field but leaves any earlier "extra_data" entry in the JSON
        // map.
        if (extra_data != null) {
            // Quotes are stripped from the field, and the JSON map receives the stripped value.
            this.extra_data = extra_data.replace("'", "").replace("\"", "");
            this.put("extra_data", this.extra_data);
        } else
            this.extra_data = extra_data;
    }

    /**
     * @return string that can be compared lexicographically
     */
    public String toCompare() {
        // Uses the date millis plus the time when one is present. Draws with millis of the same
        // digit count order by date and then by time text.
        return getDrawDateLong() + (TextUtils.isEmpty(getTime()) ? "" : getTime());
    }

    public String getDate_updated() {
        return date_updated;
    }

    /**
     * Managed apostrophe
     * while updating to DB
     *
     * @param date_updated
     */
    public void setDate_updated(String date_updated) {
        if (date_updated != null) {
            // Same stripping and map write as the other setters, so date_updated has no quote
            // characters.
            this.date_updated = date_updated.replace("'", "").replace("\"", "");
            this.put("date_updated", this.date_updated);
        } else
            this.date_updated = date_updated;
    }

    public String getGame_name() {
        return game_name;
    }

    /**
     * Put only if not null or empty
     *
     * @param game_name
     */
    public void setGame_name(String game_name) {
        // The emptiness check looks at the argument before stripping, so a value made only of
        // quote characters still writes an empty string to the map.
        if (game_name != null) {
            this.game_name = game_name.replace("'", "").replace("\"", "");
            if (UtilityFn.isNotEmptyString(game_name))
                this.put("game_name", this.game_name);
        } else
            this.game_name = game_name;
    }

    public String getDraw_date() {
        return draw_date;
    }

    /**
     * Managed null
     *
     * @param draw_date
     */
    public void setDraw_date(String draw_date) {
        // Sets only the text. Callers such as parseObj set drawDateLong separately.
        if (draw_date != null) {
            this.draw_date = draw_date.replace("'", "").replace("\"", "");
            this.put("draw_date", this.draw_date);
        } else
            this.draw_date = draw_date;
    }


    public String getWinning_numbers() {
        return winning_numbers;
    }

    public String getBallsComma() {
        // Turns spaces and hyphens into commas, for example "1 2-3" becomes "1,2,3". Needs
        // non-null winning_numbers.
        return winning_numbers.replaceAll(" ", ",").replaceAll("-", ",");
    }

    public String getBonusBallsComma() {
        // The plus sign is escaped because replaceAll takes a regex. For example "4+5" becomes
        // "4,5".
        return mega_ball.replaceAll(" ", ",").replaceAll("\\+", ",").replaceAll("-", ",");
    }

    /**
     * Managed null
     * with str Formatted by UtilityFn
     *
     * @param winning_numbers
     */
    public void setWinning_numbers(String winning_numbers) {
        if (winning_numbers != null) {
            this.winning_numbers = winning_numbers.replace("'", "").replace("\"", "");
            if (this.winning_numbers != null) {
                // Splits the stripped text into numbers and joins them again, so every stored ball
                // string and its map entry share the format that UtilityFn.getBallsAsStr produces,
                // whatever separators came in.
                this.winning_numbers = UtilityFn.getBallsAsStr(UtilityFn.getAllItemsSplitted(this.winning_numbers));
            }
            this.put("winning_numbers", this.winning_numbers);
        } else
            this.winning_numbers = winning_numbers;
    }

    public String getMultiplier() {
        return multiplier;
    }

    /**
     * Managed null
     *
     * @param multiplier
     */
    public void setMultiplier(String multiplier) {
        if (multiplier != null) {
            // Quote characters are removed before the value is stored and put into the map.
            this.multiplier = multiplier.replace("'", "").replace("\"", "");
            this.put("multiplier", this.multiplier);
        } else
            this.multiplier = multiplier;
    }

    public String getMega_ball() {
        return mega_ball;
    }

    /**
     * Managed null
     *
     * @param mega_ball
     */
    public void setMega_ball(String mega_ball) {
        if (mega_ball != null) {
            // Stores the bonus text as given apart from quote removal; unlike the main balls it is
            // not normalized.
            this.mega_ball = mega_ball.replace("'", "").replace("\"", "");
            this.put("mega_ball", this.mega_ball);
        } else
            this.mega_ball = mega_ball;
    }

    public Long getNextDrawDateLong() {
        return nextDrawDateLong;
    }

    public void setNextDrawDateLong(Long nextDrawDateLong) {
        this.nextDrawDateLong = nextDrawDateLong;
    }

    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        // Never calls beginObject or endObject, so the caller must open the object before this
        // loop and close it afterwards. Each known name is read with JsonParser.readString.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "winning_numbers":
                    setWinning_numbers(JsonParser.readString(reader));
                    break;
                case "multiplier":
                    setMultiplier(JsonParser.readString(reader));
                    break;
                case "mega_ball":
                    setMega_ball(JsonParser.readString(reader));
                    break;
                case "game_name":
                    setGame_name(JsonParser.readString(reader));
                    break;
                case "draw_date":
                    // This "draw_date" key is parsed with TimeUtil.getDateLongFromString, while
                    // the "date" key below uses getLongFromStringDate. Each key keeps its own
                    // parser.
                    setDraw_date(JsonParser.readString(reader));
                    setDrawDateLong(TimeUtil.getDateLongFromString(getDraw_date()));
                    break;
                case "extra_data":
                    setExtra_data(JsonParser.readString(reader));
                    break;
                case "time":
                    setTime(JsonParser.readString(reader));
                    break;

                case "date":
                    setDraw_date(JsonParser.readString(reader));
                    // A missing "date" value makes the draw count as happening now, so date-based
                    // checks still have a number to work with.
                    if (getDraw_date() == null) {
                        setDrawDateLong(System.currentTimeMillis());
                    } else
                        setDrawDateLong(TimeUtil.getLongFromStringDate(getDraw_date()));
                    break;
                // "balls" is another name for winning_numbers. "bonus" and "cash_ball" both set
                // mega_ball, so whichever comes later in the input wins.
                case "balls":
                    setWinning_numbers(JsonParser.readString(reader));
                    break;
                case "bonus":
                    setMega_ball(JsonParser.readString(reader));
                    break;
                case "cash_ball":
                    setMega_ball(JsonParser.readString(reader));
                    break;
                default:
                    // Logs the unknown key, and in debug builds also saves it to the lottery
                    // update log.
                    String skippedValue = "skippedValue:" + reader.toString();
                    UtilityFn.logMsg(skippedValue);
                    if (MainApplication.isDebug())
                        TextUtil.saveLogUpdateLottery("Error", "GamesResNY_" + skippedValue);
                    // Without skipValue the reader would still sit on the unread value, and the
                    // next nextName call would fail.
                    reader.skipValue();
                    break;
            }
        }

        return this;
    }

    public String getDateStr() {
        // Returns the literal "date" when no millis are set. Otherwise it adds " - time" when a
        // time exists.
        return drawDateLong == null ? "date" : TimeUtil.getDateAsString(drawDateLong) + (TextUtils.isEmpty(time) ? "" : " - " + time);
    }

    public String getYear() {
        return TimeUtil.getYear(drawDateLong);
    }

    /**
     * Each optional field brings its own trailing comma and country comes last without one, so the
     * output is well-formed whichever optional fields are missing.
     */
    public String getNewsStr(GameSettings gameSettings) {
        if (gameSettings == null)
            return "";
        String jackPotDate = gameSettings.getJackPotDate();
        String jackPotStr = gameSettings.getJackPot();
        Long jackPotDateLong = gameSettings.getJackPotDateLong();
        StringBuilder gameResText = new StringBuilder();

        gameResText = gameResText.append("\n{\n");
        gameResText = gameResText.append("\"name\":").append(TextUtil.getValue(gameSettings.getGameName()));
        gameResText = gameResText.append(",\n\"date\":").append(TextUtil.getValue(TimeUtil.getDateAsStringDashes(drawDateLong)));
        gameResText = gameResText.append(",");
        gameResText = gameResText.append(time != null && time.length() >= 1 ? ("\n\"time\":" + TextUtil.getValue(time) + ",") : "");
        gameResText = gameResText.append("\n\"balls\":").append(TextUtil.getValue(winning_numbers));
        gameResText = gameResText.append(",").append(TextUtils.isEmpty(mega_ball) ? "" : "\n\"bonus\":" + TextUtil.getValue(mega_ball) + ",");
        // Adds a state only for countries containing "USA", removing the "USA - " prefix. For
        // example "USA - New York" gives "New York".
        gameResText = gameResText.append(!TextUtils.isEmpty(gameSettings.getCountry()) && gameSettings.getCountry().contains("USA") ? "\n\"state\":" + TextUtil.getValue(gameSettings.getCountry().replace("USA - ", "")) + "," : "");
        gameResText = gameResText.append(jackPotStr != null && jackPotStr.length() >= 1 ? ("\n\"jackPot\":" + TextUtil.getValue(jackPotStr) + ",") : "");
        // A jackpot date given as text is used first. Otherwise millis of 1 or more are formatted
        // with getDateTimeSrvAsStringZone; otherwise the field is left out.
        gameResText = gameResText.append(
                jackPotDate != null && jackPotDate.length() >= 1 ? ("\n\"jackPotDate\":\"" + jackPotDate + "\",") : (jackPotDateLong != null && jackPotDateLong >= 1 ? ("\n\"jackPotDate\":\"" + TimeUtil.getDateTimeSrvAsStringZone(jackPotDateLong) + "\",") : "")
        );
        gameResText = gameResText.append("\n\"country\":").append(TextUtil.getValue(gameSettings.getCountry()));
        gameResText = gameResText.append("\n}");

        return gameResText.toString();
    }

    public String getStringForDb() {
        // Computed before the tuple is built. The average, odd, even, min and max columns all come
        // from this one list.
        ArrayList<Integer> nums = UtilityFn.getAllItemsSplitted(getWinning_numbers());
        // Side effect: fills in missing date millis from the text date so the numeric column has a
        // value.
        if (getDrawDateLong() == null && getDraw_date() != null)
            setDrawDateLong(UtilityFn.getDate_Long(getDraw_date()));
        // Column order is name, balls, bonus, time, multiplier, extra data, date millis, settings
        // id, average, odd count, even count, min, max. Text columns are quoted and numeric ones
        // are written bare.
        String str = ("('" + quoteSqlText(getGame_name()) + "', '"
                + quoteSqlText(getWinning_numbers()) + "', '"
                + (getMega_ball() == null ? "" : quoteSqlText(getMega_ball().replaceAll(" + ", "+"))) + "', '"
                + (getTime() == null ? "" : quoteSqlText(getTime())) + "', '"
                + (getMultiplier() == null ? "" : quoteSqlText(getMultiplier())) + "', '"
                + (getExtra_data() == null ? "" : quoteSqlText(getExtra_data())) + "', "
                + getDrawDateLong() + ", "
                + getSettingsId() + ", "
                + UtilityFn.getAvgOfBalls(nums) + ", "
                + UtilityFn.getOddBalls(nums) + ", "
                + UtilityFn.getEvenBalls(nums) + ", "
                + UtilityFn.getMinBalls(nums) + ", "
                + UtilityFn.getMaxBalls(nums) + ")");
        return str;
    }

    private static String quoteSqlText(String value) {
        // Doubles apostrophes for SQL string literals, so "a'b" becomes "a''b". Null passes
        // through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public GameStats getGameStats() {
        return gameStats;
    }

    /**
     * Replaces any earlier stats object. The draw's own value comes from getDrawStats with the
     * same name.
     */
    public void calculateStats(String statName, float avg7Days, float avg30Days) {
        gameStats = new GameStats();
        gameStats.setValue(getDrawStats(statName));
        gameStats.setAvg7Days(avg7Days);
        gameStats.setAvg30Days(avg30Days);
    }

    /**
     * Each known stat name maps to a UtilityFn helper over the winning balls; any other name
     * returns 1.
     */
    public float getDrawStats(String statName) {
        ArrayList<Integer> nums = UtilityFn.getAllItemsSplitted(getWinning_numbers());
        if (statName.equals("sum_of_balls")) {
            return UtilityFn.getAvgOfBalls(nums);
        } else if (statName.equals("min_ball")) {
            return UtilityFn.getMinBalls(nums);
        } else if (statName.equals("max_ball")) {
            return UtilityFn.getMaxBalls(nums);
        } else if (statName.equals("odd_balls_count")) {
            return UtilityFn.getOddBalls(nums);
        } else if (statName.equals("even_balls_count")) {
            return UtilityFn.getEvenBalls(nums);
        }
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the key. Two draws with the same date, time and sorted balls are
        // equal even when game names or ids differ, and two draws whose key cannot be built are
        // also equal.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        GamesResultsNY that = (GamesResultsNY) obj;
        String thisKey = getKey();
        return thisKey != null ? thisKey.equals(that.getKey()) : that.getKey() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares; a key that cannot be built hashes to 0.
        String thisKey = getKey();
        return thisKey != null ? thisKey.hashCode() : 0;
    }

    public String getKey() {
        if (key != null) return key;
        try {
            // A null winning_numbers throws inside the try and leaves key null. In that case the
            // next call tries again, while a key that was built is never rebuilt. putBallsInOrder
            // sorts the balls, so the input order does not affect the key.
            String str1 = TextUtil.putBallsInOrder(winning_numbers.trim().replaceAll(" ", ",").replaceAll("\t", ","));
            String str2 = "";
            if (mega_ball != null && mega_ball.length() >= 1)
                str2 = TextUtil.putBallsInOrder(mega_ball.trim().replaceAll(" ", ",").replaceAll("\t", ",").replaceAll(" + ", ",").replaceAll(",,", ","));
            // Key layout: date value from TimeUtil.getDateAsLong, then the time if any, then the
            // sorted main balls, "_", and the sorted bonus balls.
            key = "" + TimeUtil.getDateAsLong(drawDateLong) + (time == null ? "" : time) + str1 + "_" + str2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public boolean hasIgnore(String balls) {
        // Compares against the normalized stored string, ignoring case. A null ball string never
        // matches.
        return getWinning_numbers() != null && getWinning_numbers().equalsIgnoreCase(balls);
    }

    public String getBallsDisplay() {
        // Turns commas back into spaces, for example "1,2,3" with bonus "4" gives "1 2 3 + 4".
        // Needs non-null winning_numbers.
        return getWinning_numbers().replace(",", " ") + (getMega_ball() != null && getMega_ball().length() > 0 ? " + " + getMega_ball().replaceAll(",", " ") : "");
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {
        // setTime only assigns the field and extra_data and date_updated are not replayed, so
        // their map entries keep whatever was put earlier.
        setGame_name(game_name);

        setDraw_date(draw_date);

        setWinning_numbers(winning_numbers);

        setMultiplier(multiplier);

        setMega_ball(mega_ball);

        setTime(time);
    }

    public int getPointView() {
        return pointView;
    }

    public void setPointView(int pointView) {
        this.pointView = pointView;
    }

    /**
     * Copies only the non-null values from game1. The date text is not copied, only its millis,
     * and cached key and match values built earlier are kept.
     */
    public void updateGame(GamesResultsNY game1) {
        if (game1.getWinning_numbers() != null)
            setWinning_numbers(game1.getWinning_numbers());
        if (game1.getDrawDateLong() != null)
            setDrawDateLong(game1.getDrawDateLong());
        if (game1.getMega_ball() != null)
            setMega_ball(game1.getMega_ball());
        if (game1.getTime() != null)
            setTime(game1.getTime());
    }
}
