package com.mitario.baseapp.api;

/**
 * Minimum, maximum and average of one statistic; min and max stay null until set.
 */
public class MinMaxAvg {
    private Integer min;
    private Integer max;
    private float avg;

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public float getAvg() {
        return avg;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    @Override
    public String toString() {
        return "MinMaxAvg{min=" + min + ", max=" + max + ", avg=" + avg + "}";
    }
}
