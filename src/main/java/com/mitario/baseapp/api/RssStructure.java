/*
 * Holds a set of named text settings, plus one integer, read from a single JSON object. parseObj
 * reads each known key, re-decodes the text and stores it through the setters, while unknown keys
 * are logged and skipped. The remaining methods answer questions about the stored values. hasMulti
 * and getMultiItems work together on the comma-separated multiItems list. isInStructure and the
 * two isXSameWithName checks compare a string against selected fields.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;

import com.mitario.baseapp.util.UtilityFn;

import java.io.IOException;
import java.io.Serializable;

public class RssStructure extends JSONObjectWithExceptionSuppression
        implements Serializable, Parseable {
    private String name;
    private String parent;
    private String date;
    private String dateFormat;
    private String balls;
    private String ballsSplit;
    private String bonus;
    private String bonusSplit;
    private String jackpot;
    private String nextDrawDate;
    private String nextDrawDateFormat;
    private String endBalls;
    private String startBalls;
    private String ignore;
    private String multiLocation;
    private String multiItems;
    /**
     * Filled only by getMultiItems, each time it is called.
     */
    private String[] multiItemsArray;
    /**
     * Integer rather than int, so it stays null when the JSON has no timeAdjust key.
     */
    private Integer timeAdjust;
    private String endBonus;

    public String getEndBonus() {
        return endBonus;
    }

    public void setEndBonus(String endBonus) {
        this.endBonus = endBonus;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJackpot() {
        return jackpot;
    }

    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getBallsSplit() {
        // Falls back to a single space when no ballsSplit was read. getBonusSplit has no such
        // default and may return null.
        return ballsSplit == null ? " " : ballsSplit;
    }

    public void setBallsSplit(String ballsSplit) {
        this.ballsSplit = ballsSplit;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getBonusSplit() {
        return bonusSplit;
    }

    public void setBonusSplit(String bonusSplit) {
        this.bonusSplit = bonusSplit;
    }

    public String getNextDrawDate() {
        return nextDrawDate;
    }

    public void setNextDrawDate(String nextDrawDate) {
        this.nextDrawDate = nextDrawDate;
    }

    public String getNextDrawDateFormat() {
        return nextDrawDateFormat;
    }

    public void setNextDrawDateFormat(String nextDrawDateFormat) {
        this.nextDrawDateFormat = nextDrawDateFormat;
    }

    public String getEndBalls() {
        return endBalls;
    }

    public void setEndBalls(String endBalls) {
        this.endBalls = endBalls;
    }

    public String getStartBalls() {
        return startBalls;
    }

    public void setStartBalls(String startBalls) {
        this.startBalls = startBalls;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String ignore) {
        this.ignore = ignore;
    }

    public Integer getTimeAdjust() {
        return timeAdjust;
    }

    public void setTimeAdjust(Integer timeAdjust) {
        this.timeAdjust = timeAdjust;
    }

    public String[] getMultiItems() {
        // Splits multiItems on commas and keeps the result in multiItemsArray. multiItems must be
        // non-null, which hasMulti checks first. String.split drops trailing empty parts, so
        // "a,b," gives [a, b] while "a,,b" gives [a, "", b].
        return multiItemsArray = multiItems.split(",");
    }

    public void setMultiItems(String multiItems) {
        this.multiItems = multiItems;
    }

    public String getMultiLocation() {
        return multiLocation;
    }

    public void setMultiLocation(String multiLocation) {
        this.multiLocation = multiLocation;
    }

    /**
     * True only when vari equals multiLocation after both are lowercased and a non-empty
     * multiItems is set. For example, multiLocation "Top" with vari "top" and multiItems "x,y"
     * gives true; a null vari gives false.
     */
    public boolean hasMulti(String vari) {
        if (vari == null || multiLocation == null || !multiLocation.toLowerCase().equals(vari.toLowerCase())
                || multiItems == null || multiItems.length() <= 0)
            return false;
        else
            return true;
    }


    @Override
    public Parseable parseObj(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "name":
                    // Each text value is turned back into ISO-8859-1 bytes and decoded as UTF-8.
                    // This restores text whose UTF-8 bytes were read as Latin-1 characters: "Ã©"
                    // becomes the bytes C3 A9 and then "é".
                    setName(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "date":
                    setDate(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "dateFormat":
                    setDateFormat(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "balls":
                    setBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "bonus":
                    setBonus(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "ballsSplit":
                    setBallsSplit(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "bonusSplit":
                    setBonusSplit(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "nextDrawDateFormat":
                    setNextDrawDateFormat(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "nextDrawDate":
                    setNextDrawDate(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "endBalls":
                    setEndBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "startBalls":
                    setStartBalls(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "parent":
                    setParent(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "ignore":
                    setIgnore(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "multiLocation":
                    setMultiLocation(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "multiItems":
                    String multiItemsValue = new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8");
                    // An empty value is ignored, leaving multiItems as before (null at first), so
                    // hasMulti stays false for it.
                    if (multiItemsValue.length() > 0) {
                        setMultiItems(multiItemsValue);
                    }
                    break;
                case "jackpot":
                    setJackpot(new String(JsonParser.readString(reader).getBytes("ISO-8859-1"), "UTF-8"));
                    break;
                case "timeAdjust":
                    // The only numeric member; it is read with JsonParser.readInt and skips the
                    // text re-decoding.
                    setTimeAdjust(JsonParser.readInt(reader));
                    break;
                default:
                    UtilityFn.logMsg("skippedValue:" + reader.toString());
                    // The unknown key's value must be skipped, so that the next nextName call
                    // lands on a name and not a value.
                    reader.skipValue();
            }
        }
        return this;
    }

    @Override
    public void initializeJSONMapWithCurrentAttributes() {

    }

    /**
     * Both values must be non-null and match exactly, including case.
     */
    public boolean isDateSameWithName() {
        return name != null && date != null && date.equals(name);

    }

    public boolean isBallsSameWithName() {
        return name != null && balls != null && balls.equals(name);
    }

    /**
     * Compares target only with parent, date, balls, jackpot and nextDrawDate. target must not be
     * null, while null fields simply fail to match.
     */
    public boolean isInStructure(String target) {
        if (target.equals(parent) ||
                target.equals(date) ||
                target.equals(balls) ||
                target.equals(jackpot) ||
                target.equals(getNextDrawDate()))
            return true;
        else
            return false;
    }

}
