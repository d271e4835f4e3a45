package com.mitario.baseapp.api;

import java.io.Serializable;

/**
 * A draw's value of one statistic next to its 7-day and 30-day averages.
 */
public class GameStats implements Serializable {
    private float value;
    private float avg7Days;
    private float avg30Days;

    public void setValue(float value) {
        this.value = value;
    }

    public void setAvg7Days(float avg7Days) {
        this.avg7Days = avg7Days;
    }

    public void setAvg30Days(float avg30Days) {
        this.avg30Days = avg30Days;
    }
}
