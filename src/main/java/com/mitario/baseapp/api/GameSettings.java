/*
 * Holds one game's definition, the generator's filter limits and switches, and its jackpot and
 * update timing. Limits and ball counts are kept as text and converted on each call by the *Int
 * getters. The nullable Boolean flags are read through is/use accessors that treat null as false,
 * while the raw getters keep null visible. Jackpot dates may arrive as text or as a long, and
 * getJackPotDateLong and getJackPotStr each fall back from one form to the other. equals and
 * hashCode use extraData when either side has it, and otherwise gameId.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;

import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.Objects;

/**
 * One game as stored in the gameSettings table and as read by Gson from the game catalogue and the
 * jackpot list, so the field names are the JSON names. Numbers are kept as text, like the table;
 * a null flag means "not set" and is not written by DbOpenHelper.setValuesGameSettings.
 */
public class GameSettings implements Serializable {
    private Integer gameId;
    private String gameName;
    private String country;
    /**
     * Besides being stored, this value decides equality and hashing, and it forms the analytics
     * key.
     */
    private String extraData;
    private String ballsToExtract;
    private String minBall;
    private String maxBall;
    private String bonusBallsToGet;
    private String bonusMinNumber;
    private String bonusMaxNumber;
    /**
     * Together with oddsNumbers, this gives the lower and upper count of odd balls; SeekBarHeaders
     * reads the pair for odd_balls_count.
     */
    private String oddsNumbersMin;
    private String oddsNumbers;
    private String evenNumbersMin;
    private String evenNumbers;
    /**
     * SeekBarHeaders uses this field and maxAvg as the lower and upper bounds of the sum_of_balls
     * column.
     */
    private String minAvg;
    private String maxAvg;
    /**
     * The range bar saves only this upper limit for min_ball, and maxBallVal is saved only as the
     * lower limit for max_ball.
     */
    private String minBallVal;
    private String maxBallVal;
    /**
     * The raw getters return these flags as they are, while the boolean accessors read null as
     * false.
     */
    private Boolean officialGame;
    private Boolean isDeleted;
    private Boolean hasStats;
    private Boolean useGame;
    private Boolean receiveUpdates;
    private Boolean useSum;
    private Boolean useMinBall;
    private Boolean useMaxBall;
    private Boolean useOdds;
    private Boolean useEven;
    private boolean updatedByUser;
    private String webAddress;
    private String history;
    private String gameDays;
    private String dateCreated;
    private String dateUpdated;
    private Integer stats_size;
    private String rssId;
    private String rssName;
    private String rssLink;
    private String jackPot;
    private String jackPotDate;
    /**
     * Stays null until it is set; the getter then falls back to parsing jackPotDate.
     */
    private Long jackPotDateLong;
    /**
     * A primitive that defaults to 0, which means unknown, so needsUpdate stays false until a time
     * is set.
     */
    private long nextUpdateLong;

    public GameSettings() {
    }

    public GameSettings(String gameName) {
        this.gameName = gameName;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getBallsToExtract() {
        return ballsToExtract;
    }

    public void setBallsToExtract(String ballsToExtract) {
        this.ballsToExtract = ballsToExtract;
    }

    public String getMinBall() {
        return minBall;
    }

    public void setMinBall(String minBall) {
        this.minBall = minBall;
    }

    public String getMaxBall() {
        return maxBall;
    }

    public void setMaxBall(String maxBall) {
        this.maxBall = maxBall;
    }

    public String getBonusBallsToGet() {
        return bonusBallsToGet;
    }

    public void setBonusBallsToGet(String bonusBallsToGet) {
        this.bonusBallsToGet = bonusBallsToGet;
    }

    public String getBonusMinNumber() {
        return bonusMinNumber;
    }

    public void setBonusMinNumber(String bonusMinNumber) {
        this.bonusMinNumber = bonusMinNumber;
    }

    public String getBonusMaxNumber() {
        return bonusMaxNumber;
    }

    public void setBonusMaxNumber(String bonusMaxNumber) {
        this.bonusMaxNumber = bonusMaxNumber;
    }

    public String getOddsNumbersMin() {
        return oddsNumbersMin;
    }

    public void setOddsNumbersMin(String oddsNumbersMin) {
        this.oddsNumbersMin = oddsNumbersMin;
    }

    public String getOddsNumbers() {
        return oddsNumbers;
    }

    public void setOddsNumbers(String oddsNumbers) {
        this.oddsNumbers = oddsNumbers;
    }

    public String getEvenNumbersMin() {
        return evenNumbersMin;
    }

    public void setEvenNumbersMin(String evenNumbersMin) {
        this.evenNumbersMin = evenNumbersMin;
    }

    public String getEvenNumbers() {
        return evenNumbers;
    }

    public void setEvenNumbers(String evenNumbers) {
        this.evenNumbers = evenNumbers;
    }

    /** Lower bound of the balls' average (column sum_min_numbers). */
    public String getMinAvg() {
        return minAvg;
    }

    public void setMinAvg(String minAvg) {
        this.minAvg = minAvg;
    }

    public String getMaxAvg() {
        return maxAvg;
    }

    public void setMaxAvg(String maxAvg) {
        this.maxAvg = maxAvg;
    }

    /** Highest value allowed for the smallest ball of a set. */
    public String getMinBallVal() {
        return minBallVal;
    }

    public void setMinBallVal(String minBallVal) {
        this.minBallVal = minBallVal;
    }

    /** Lowest value allowed for the biggest ball of a set. */
    public String getMaxBallVal() {
        return maxBallVal;
    }

    public void setMaxBallVal(String maxBallVal) {
        this.maxBallVal = maxBallVal;
    }

    public boolean isOfficialGame() {
        // Boolean.TRUE.equals returns false for null instead of throwing, as unboxing would.
        return Boolean.TRUE.equals(officialGame);
    }

    public void setOfficialGame(Boolean officialGame) {
        this.officialGame = officialGame;
    }

    /**
     * Returns null for "not set", which isDeleted() below reports as false.
     */
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public boolean isDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getHasStats() {
        return hasStats;
    }

    public boolean hasStats() {
        return Boolean.TRUE.equals(hasStats);
    }

    public void setHasStats(Boolean hasStats) {
        this.hasStats = hasStats;
    }

    public Boolean getUseGame() {
        return useGame;
    }

    public void setUseGame(Boolean useGame) {
        this.useGame = useGame;
    }

    /** The user plays this game (column use_game). */
    public boolean isUsed() {
        return Boolean.TRUE.equals(useGame);
    }

    /**
     * Gives the same answer as isUsed().
     */
    public boolean isUseByUser() {
        return isUsed();
    }

    public Boolean getReceiveUpdates() {
        return receiveUpdates;
    }

    public void setReceiveUpdates(Boolean receiveUpdates) {
        this.receiveUpdates = receiveUpdates;
    }

    public boolean isReceiveEnabled() {
        return Boolean.TRUE.equals(receiveUpdates);
    }

    public Boolean getUseSum() {
        return useSum;
    }

    public void setUseSum(Boolean useSum) {
        this.useSum = useSum;
    }

    public Boolean getUseMinBall() {
        return useMinBall;
    }

    public void setUseMinBall(Boolean useMinBall) {
        this.useMinBall = useMinBall;
    }

    public Boolean getUseMaxBall() {
        return useMaxBall;
    }

    public void setUseMaxBall(Boolean useMaxBall) {
        this.useMaxBall = useMaxBall;
    }

    public Boolean getUseOdds() {
        return useOdds;
    }

    public void setUseOdds(Boolean useOdds) {
        this.useOdds = useOdds;
    }

    public Boolean getUseEven() {
        return useEven;
    }

    public void setUseEven(Boolean useEven) {
        this.useEven = useEven;
    }

    public boolean useSum() {
        return Boolean.TRUE.equals(useSum);
    }

    public boolean useMinBall() {
        return Boolean.TRUE.equals(useMinBall);
    }

    public boolean useMaxBall() {
        return Boolean.TRUE.equals(useMaxBall);
    }

    public boolean useOdds() {
        return Boolean.TRUE.equals(useOdds);
    }

    public boolean useEven() {
        return Boolean.TRUE.equals(useEven);
    }

    /** True when at least one of the generator's filters is switched on. */
    public boolean isAnyUseSelected() {
        // A single switched-on filter is enough.
        return useSum() || useMinBall() || useMaxBall() || useOdds() || useEven();
    }

    /** The sum of the balls is shown with a set when the sum filter is on. */
    public boolean hasSumShow() {
        return useSum();
    }

    public void setUpdatedByUser(boolean updatedByUser) {
        this.updatedByUser = updatedByUser;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public boolean hasWebAddress() {
        // TextUtils.isEmpty treats both null and "" as no address.
        return !TextUtils.isEmpty(webAddress);
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    /** Draw days as week-day numbers, Sunday = 0, comma separated ("3,6" is Wednesday and Saturday). */
    public String getGameDays() {
        return gameDays;
    }

    public void setGameDays(String gameDays) {
        this.gameDays = gameDays;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /** How many of the latest draws the stats use; below 1 means all. */
    public Integer getStats_size() {
        return stats_size;
    }

    public void setStats_size(Integer stats_size) {
        this.stats_size = stats_size;
    }

    public String getRssId() {
        return rssId;
    }

    public void setRssId(String rssId) {
        this.rssId = rssId;
    }

    public String getRssName() {
        return rssName;
    }

    public void setRssName(String rssName) {
        this.rssName = rssName;
    }

    public String getRssLink() {
        return rssLink;
    }

    public void setRssLink(String rssLink) {
        this.rssLink = rssLink;
    }

    public String getJackPot() {
        return jackPot;
    }

    public void setJackPot(String jackPot) {
        this.jackPot = jackPot;
    }

    public boolean hasJackpot() {
        return !TextUtils.isEmpty(jackPot);
    }

    /** The jackpot's draw date as text, as the jackpot list gives it. */
    public String getJackPotDate() {
        return jackPotDate;
    }

    /** The saved date, or the catalogue's text date read as one. */
    public Long getJackPotDateLong() {
        // A stored long wins. Otherwise, if the text is null the result is null; if not, the text
        // is parsed on every call, because the result is not cached.
        return jackPotDateLong != null || jackPotDate == null ? jackPotDateLong : TimeUtil.getLongFromStringDate(jackPotDate);
    }

    public void setJackPotDateLong(Long jackPotDateLong) {
        this.jackPotDateLong = jackPotDateLong;
    }

    /** One entry of the jackpot list as JSON, or "" when the game has no jackpot. */
    public String getJackPotStr() {
        if (!hasJackpot()) return "";
        // The entry is built by hand with the fields in a fixed order. Text dates are used as they
        // are; otherwise the long is formatted through TimeUtil.
        return "\n{\"extraData\":" + TextUtil.getValue(extraData)
                + ",\"jackPot\":" + TextUtil.getValue(jackPot)
                + ",\"jackPotDate\":" + TextUtil.getValue(jackPotDate != null ? jackPotDate
                : TimeUtil.getDateTimeSrvAsStringZone(jackPotDateLong)) + "}";
    }

    /** Time of the next expected draw (column next_update), 0 when unknown. */
    public long getNextUpdateLong() {
        return nextUpdateLong;
    }

    public void setNextUpdateLong(long nextUpdateLong) {
        this.nextUpdateLong = nextUpdateLong;
    }

    /** The next expected draw has passed, so its results are due. */
    public boolean needsUpdate() {
        // 0 is excluded so that an unknown time never counts as due. For example, a next draw at
        // 10:00 checked at 10:05 returns true.
        return nextUpdateLong > 0 && nextUpdateLong < System.currentTimeMillis();
    }

    public int getBallsToExtractInt() {
        // Parsed on each call; nothing is cached.
        return UtilityFn.getStringAsInt(ballsToExtract);
    }

    public int getMinBallInt() {
        return UtilityFn.getStringAsInt(minBall);
    }

    public int getMaxBallInt() {
        return UtilityFn.getStringAsInt(maxBall);
    }

    /** The highest ball number the stats count. */
    public int getMaxBallStats() {
        return getMaxBallInt();
    }

    /** Number of bonus balls; the table's "-1" (no bonus) gives 0. */
    public int getBonusBallsToGetInt() {
        // Any negative value, not only -1, becomes 0.
        return Math.max(0, UtilityFn.getStringAsInt(bonusBallsToGet));
    }

    public int getBonusToGetInt() {
        return getBonusBallsToGetInt();
    }

    public int getBonusMinNumberInt() {
        return UtilityFn.getStringAsInt(bonusMinNumber);
    }

    public int getBonusMaxNumberInt() {
        return UtilityFn.getStringAsInt(bonusMaxNumber);
    }

    /** Official games take their stats from the official results, the others from generated sets. */
    public String getDbTableNameStats() {
        return isOfficialGame() ? "officialResults" : "appDrawings";
    }

    /** Short key naming the game in analytics events. */
    public String getKeyEvent() {
        // Games without extraData fall back to "u" followed by the id, so gameId 12 gives "u12".
        return extraData != null ? extraData : "u" + gameId;
    }

    public String getGameKey() {
        return getKeyEvent();
    }

    public String getGameNameCountry() {
        // An empty or null country leaves the name alone; "Lotto" with country "UK" gives "Lotto -
        // UK".
        return gameName + (TextUtils.isEmpty(country) ? "" : " - " + country);
    }

    public String toLogs() {
        return "GameSettings{" + gameName + " - " + country + ", extraData=" + extraData
                + ", id=" + gameId + ", use=" + useGame + ", receive=" + receiveUpdates
                + ", next=" + TimeUtil.getDateTimeAsString(nextUpdateLong) + "}";
    }

    /** Official games are the same game when their extraData match, the others by id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameSettings)) return false;
        GameSettings that = (GameSettings) o;
        // When either side has extraData, only extraData is compared, so a game with extraData
        // never equals one without it. Two games with null extraData and null ids are equal.
        if (extraData != null || that.extraData != null)
            return Objects.equals(extraData, that.extraData);
        return Objects.equals(gameId, that.gameId);
    }

    @Override
    public int hashCode() {
        // This matches equals: objects that are equal either share a non-null extraData or both
        // have null extraData and equal ids.
        return extraData != null ? extraData.hashCode() : Objects.hashCode(gameId);
    }
}
