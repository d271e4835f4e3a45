/*
 * Holds one draw result for a game: the date, ball numbers, bonus numbers, optional time and a
 * deleted flag. The two-argument constructor copies a GamesResultsNY drive, converting its long
 * draw date to a dashed date string. getKey derives an identity string from these fields and
 * caches it. toCompare, getBallsDisplay and getObjectToSend render the same fields for comparison,
 * display and sending.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;

import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

/**
 * Used to hold Game Drives
 */
public class GameDrive {
    private String key;
    private String date;
    private String balls;
    private String bonus;
    private String time;
    private Boolean isDeleted;
    private String gameId;

    public GameDrive() {
    }

    /**
     * Copies fields from the drive; key and isDeleted remain null.
     */
    public GameDrive(String gameId, GamesResultsNY drive) {
        this.gameId = gameId;
        this.date = TimeUtil.getDateAsStringDashes(drive.getDrawDateLong());
        this.balls = drive.getWinning_numbers();
        this.bonus = drive.getMega_ball();
        this.time = drive.getTime();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getDeleted() {
        // Returns the raw flag, which may be null; isDeleted() treats null as false.
        return isDeleted;
    }

    public boolean isDeleted() {
        return Boolean.TRUE.equals(isDeleted);
    }

    public void setDeleted(Boolean deleted) {
        this.isDeleted = deleted;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String toCompare() {
        // Date followed by time, with time omitted when empty.
        return getDate() + (TextUtils.isEmpty(getTime()) ? "" : getTime());
    }

    @Override
    public String toString() {
        return "GameDrive{" +
                "key='" + key + '\'' +
                ", date='" + date + '\'' +
                ", balls='" + balls + '\'' +
                ", bonus='" + bonus + '\'' +
                ", time='" + time + '\'' +
                ", isDeleted=" + isDeleted +
                ", gameId='" + gameId + '\'' +
                '}';
    }

    public String getKey() {
        // The key is cached after the first success and is not recomputed when setters later
        // change the date, balls, bonus or time.
        if (key != null)
            return key;

        try {
            // Spaces and tabs become commas before the balls are passed to
            // TextUtil.putBallsInOrder.
            String ballNumbers = TextUtil.putBallsInOrder((balls.replaceAll(" ", ",").replaceAll("\t", ",")));
            // Key layout: date as long, then time (if any), then ordered balls, "_", then the
            // ordered bonus (empty when the bonus is null or empty).
            key = (TimeUtil.getDateAsLong(UtilityFn.getDate_Long(date)) + (time == null ? "" : time) + ballNumbers + "_") + (bonus != null && bonus.length() >= 1 ? TextUtil.putBallsInOrder(bonus.replaceAll(" ", ",").replaceAll("\t", ",").replaceAll(" + ", ",").replaceAll(",,", ",")) : "");
        } catch (Exception ex) {
            // On any failure, such as null balls or an unparseable date, the key stays null, null
            // is returned, and the next call tries again.
            Logs.logMsg(toString());
            ex.printStackTrace();
        }
        return key;
    }


    public String getBallsDisplay() {
        // Commas become spaces and the bonus is appended after " + ". For example, balls "1,2,3"
        // with bonus "4" give "1 2 3 + 4".
        return getBalls().replace(",", " ") + (getBonus() != null && getBonus().length() > 0 ? " + " + getBonus().replace(",", " ") : "");
    }


    public String getObjectToSend() {
        // Builds JSON text by concatenation; gameId, date and balls are always present, with
        // values formatted by TextUtil.getValue.
        String obj = "{\n\"gameId\":" + TextUtil.getValue(getGameId());
        obj += ",\n\"date\":" + TextUtil.getValue(getDate());
        obj += ",\n\"balls\":" + TextUtil.getValue(getBalls(), true);

        // Time and bonus are written only when non-null and non-empty; time is wrapped in quotes
        // directly rather than through TextUtil.getValue.
        obj += time != null && time.length() >= 1 ? ",\n\"time\":\"" + time + "\"" : "";
        obj += bonus != null && bonus.length() >= 1 ? (",\n\"bonus\":" + TextUtil.getValue(bonus, true)) : "";
        obj += "\n}";

        return obj;
    }

}
