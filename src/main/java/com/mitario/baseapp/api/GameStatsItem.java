package com.mitario.baseapp.api;

/**
 * One value of a statistic (a ball number, a sum ...) with how many draws had it and the date of
 * the latest of them.
 */
public class GameStatsItem {
    private Float value;
    private Long last_date = 0L;
    private Integer number_of_draws = 0;

    public GameStatsItem(int value) {
        this.value = (float) value;
    }

    public GameStatsItem(int value, long lastDate) {
        this.value = (float) value;
        this.last_date = lastDate;
    }

    public GameStatsItem(float value, long lastDate) {
        this.value = value;
        this.last_date = lastDate;
    }

    public Float getValue() {
        return value;
    }

    public Long getLast_date() {
        return last_date;
    }

    public void setLast_date(Long last_date) {
        this.last_date = last_date;
    }

    /** Keeps the later of the stored date and the given one. */
    public void updateLastDate(Long date) {
        if (date != null && date > last_date) last_date = date;
    }

    public Integer getNumber_of_draws() {
        return number_of_draws;
    }

    public void incrementNumberOfDraws() {
        number_of_draws++;
    }
}
