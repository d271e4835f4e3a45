/*
 * Holds one row of played tickets: its id, how many draws it covers from start_date, its
 * extra_data and its creation and update times. Every field is a wrapper type, so any of them can
 * be null. Only some fields have both a getter and a setter; extra_data is read-only, while the
 * two timestamps can only be set.
 */
package com.mitario.baseapp.api;

/**
 * One played ticket (playedGames table): from start_date it is played for
 * number_of_games_played draws.
 */
public class GamesPlayed {
    private Integer played_id;
    /**
     * The count of draws the ticket stays in play for, counted from start_date.
     */
    private Integer number_of_games_played;
    /**
     * The point from which the played draws are counted.
     */
    private Long start_date;
    private String extra_data;
    private Long date_created;
    private Long date_updated;

    public Integer getPlayed_id() {
        return played_id;
    }

    public void setPlayed_id(Integer played_id) {
        this.played_id = played_id;
    }

    public Integer getNumber_of_games_played() {
        return number_of_games_played;
    }

    public void setNumber_of_games_played(Integer number_of_games_played) {
        this.number_of_games_played = number_of_games_played;
    }

    public Long getStart_date() {
        return start_date;
    }

    public void setStart_date(Long start_date) {
        this.start_date = start_date;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public void setDate_created(Long date_created) {
        this.date_created = date_created;
    }

    public void setDate_updated(Long date_updated) {
        this.date_updated = date_updated;
    }
}
