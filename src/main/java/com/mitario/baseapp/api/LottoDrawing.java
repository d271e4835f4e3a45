/*
 * Holds one lottery draw (main balls, bonus ball, game name, date, time, play/settings/draw ids
 * and a favorite flag) and builds it from GamesResultsNY records. Accessors reshape the ball
 * strings into comma-separated or combined forms for display and comparison. Equality and hashing
 * use only the main balls passed through UtilityFn.sortStr, the bonus ball and the time, so game
 * name, date and ids never affect a match.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;

import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class LottoDrawing implements Serializable {
    private String balls;
    private String bonusBall;
    private String gameName;
    private Long date;

    private Integer playedId;
    private Integer settingsId;
    private String extra_data;

    private Integer drawId;
    private Boolean isFavorite;
    private String time;

    public LottoDrawing(String balls, String gameName, Long date) {
        this.balls = balls;
        this.gameName = gameName;
        this.date = date;
    }

    public LottoDrawing() {
    }

    /**
     * Copies only balls, bonus ball and date; name, ids, time and favorite keep their current
     * values.
     */
    public void updateValues(LottoDrawing newDrawing){
        balls = newDrawing.getBalls();
        bonusBall = newDrawing.getBonusBall();
        date = newDrawing.getDate();
    }

    public LottoDrawing(String balls) {
        this.balls = balls;
    }

    /**
     * Reads only the first record, so an empty list throws IndexOutOfBoundsException. Unlike the
     * single-record constructor, it leaves isFavorite null.
     */
    public LottoDrawing(ArrayList<GamesResultsNY> gameNYResultsList) {
        GamesResultsNY gameNYResult = gameNYResultsList.get(0);
        setBalls(gameNYResult.getWinning_numbers());
        setBonusBall(gameNYResult.getMega_ball());
        setGameName(gameNYResult.getGame_name());
        // A draw_date containing "t" in any case, as an ISO-style timestamp does, is parsed by
        // TimeUtil. Otherwise the date comes from date_updated converted to a long.
        setDate(gameNYResult.getDraw_date().toLowerCase().contains("t") ? TimeUtil.getDateLongFromString(gameNYResult.getDraw_date()) : UtilityFn.getStringAsLong(gameNYResult.getDate_updated()));
        setDrawId(gameNYResult.getGame_id());
        setPlayedId(gameNYResult.getPlayId());
        setSettingsId(gameNYResult.getSettingsId());
        setTime(gameNYResult.getTime());
    }

    public LottoDrawing(GamesResultsNY gameNYResult) {
        setBalls(gameNYResult.getWinning_numbers());
        setBonusBall(gameNYResult.getMega_ball());
        setGameName(gameNYResult.getGame_name());
        setDate(gameNYResult.getDrawDateLong());
        setDrawId(gameNYResult.getGame_id());
        setPlayedId(gameNYResult.getPlayId());
        setSettingsId(gameNYResult.getSettingsId());
        setIsFavorite(gameNYResult.isFavorite());
        setTime(gameNYResult.getTime());
    }

    public String getTime() {
        return time;
    }

    public boolean hasTime() {
        return !TextUtils.isEmpty(time);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Integer settingsId) {
        this.settingsId = settingsId;
    }

    public void setDrawId(Integer drawId) {
        this.drawId = drawId;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite(){
        // A null flag counts as not favorite.
        return isFavorite != null && isFavorite.equals(true);
    }

    public String getBalls() {
        return balls;
    }

    public String getBallsComma() {
        // Spaces and hyphens both become commas, so "01 02-03" gives "01,02,03".
        return balls.replaceAll(" ", ",").replaceAll("-", ",");
    }

    public String getBonusBallsComma() {
        // Plus signs are also split, so "4+5" gives "4,5". getBallsAllComma calls this only when
        // bonusBall is non-null.
        return bonusBall.replaceAll(" ", ",").replaceAll("\\+", ",").replaceAll("-", ",");
    }

    public String getBallsAll() {
        // Only null is checked here, so an empty bonus still appends "b". Balls "1 2 3" with bonus
        // "7" give "1 2 3b7".
        return balls + (bonusBall != null ? "b" + bonusBall : "");
    }

    public int getBallsCount() {
        // Sums the item counts of both strings, and a null bonus adds zero. For example, five main
        // items plus one bonus item give 6.
        return UtilityFn.getAllItemsSplitted(balls).size() + (bonusBall == null ? 0 : UtilityFn.getAllItemsSplitted(bonusBall).size());
    }

    public String getBallsAllComma() {
        // Balls "1-2" with bonus "7" give "1,2 + 7".
        return getBallsComma() + (bonusBall != null ? " + " + getBonusBallsComma() : "");
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getDrawId() {
        return drawId;
    }

    public String getBonusBall() {
        return bonusBall;
    }

    public Boolean hasBonusBall() {
        return bonusBall != null && bonusBall.length() > 0;
    }

    public void setBonusBall(String bonusBall) {
        this.bonusBall = bonusBall;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(String extra_data) {
        this.extra_data = extra_data;
    }

    public Integer getPlayedId() {
        return playedId;
    }

    public void setPlayedId(Integer playedId) {
        this.playedId = playedId;
    }

    public boolean hasPlayed() {
        // Ids of zero or below count as not played.
        return playedId != null && playedId > 0;
    }

    public String allBallsAsString() {
        String balls = this.balls;
        // Unlike getBallsAll, an empty bonus is skipped here. Balls "1 2" with bonus "7" give "1 2
        // + 7".
        if (bonusBall != null && bonusBall.length() > 0) {
            balls += " + " + bonusBall;
        }
        return balls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LottoDrawing)) return false;
        LottoDrawing that = (LottoDrawing) o;
        // Bonus ball and time must match exactly, while main balls are compared after sortStr.
        // Game name, date and ids are ignored.
        return UtilityFn.sortStr(balls).equals(UtilityFn.sortStr(that.balls)) && Objects.equals(bonusBall, that.bonusBall) && Objects.equals(time, that.time);
    }

    public String getCompareString() {
        // The bonus form is appended with no separator, and it is skipped when null or empty.
        return  UtilityFn.sortStr(balls) + (bonusBall != null && bonusBall.length() > 0 ? UtilityFn.sortStr(bonusBall) : "");
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal draws get equal hashes. A null balls
        // value is hashed as null rather than passed to sortStr.
        return Objects.hash(balls == null ? null : UtilityFn.sortStr(balls), bonusBall, time);
    }

    @Override
    public String toString() {
        return "LottoDrawing{" +
                "balls='" + balls + '\'' +
                ", bonusBall='" + bonusBall + '\'' +
                ", gameName='" + gameName + '\'' +
                ", date=" + date +
                ", playedId=" + playedId +
                ", settingsId=" + settingsId +
                ", extra_data='" + extra_data + '\'' +
                ", drawId=" + drawId +
                ", isFavorite=" + isFavorite +
                ", time=" + time +
                '}';
    }
}
