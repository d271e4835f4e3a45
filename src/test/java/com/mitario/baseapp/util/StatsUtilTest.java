/*
 * Checks StatsUtil's deviation, percentage and average over GameStatsItem lists built by values(),
 * which pairs each number with a time 1000 apart. getDeviation is expected to take the given
 * percentage of values nearest the mode's end (the average, the minimum or the maximum) and report
 * their min, max and mean. getPercentage and getAverage count only values inside an inclusive
 * range.
 */
package com.mitario.baseapp.util;

import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.MinMaxAvg;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class StatsUtilTest {

    private static ArrayList<GameStatsItem> values(int... values) {
        ArrayList<GameStatsItem> items = new ArrayList<>();
        for (int i = 0; i < values.length; i++) items.add(new GameStatsItem(values[i], 1000L * i));
        return items;
    }

    /**
     * Each message is deviation.toString(), so a failure shows the whole result; avg is compared
     * within 0.001.
     */
    private static void assertRange(int min, int max, float avg, MinMaxAvg deviation) {
        assertEquals(deviation.toString(), Integer.valueOf(min), deviation.getMin());
        assertEquals(deviation.toString(), Integer.valueOf(max), deviation.getMax());
        assertEquals(deviation.toString(), avg, deviation.getAvg(), 0.001f);
    }

    @Test
    public void deviationTakesTheShareOfValuesClosestToTheChosenEnd() {
        // average 10: the 60% closest to it are 8, 9, 10, 11, 12 and 14 (distances 2, 1, 0, 1, 2, 4)
        ArrayList<GameStatsItem> values = values(2, 8, 9, 10, 11, 12, 14, 15, 18, 1);
        assertRange(8, 14, 64 / 6f, StatsUtil.getDeviation(values, StatsUtil.MAMode.AVG, 60));
        // MIN at 40% takes the 4 smallest, 1, 2, 8 and 9, whose mean is 20/4 = 5.
        assertRange(1, 9, 20 / 4f, StatsUtil.getDeviation(values, StatsUtil.MAMode.MIN, 40));
        // MAX at 30% takes the 3 largest, 14, 15 and 18, whose mean is 47/3.
        assertRange(14, 18, 47 / 3f, StatsUtil.getDeviation(values, StatsUtil.MAMode.MAX, 30));
        // a share that is not a whole number of values rounds up, the average divides by the values taken
        assertRange(10, 10, 10f, StatsUtil.getDeviation(values(10, 20), StatsUtil.MAMode.MIN, 25));
        // 100% takes all ten values, 1 to 18, which sum to 100.
        assertRange(1, 18, 100 / 10f, StatsUtil.getDeviation(values, StatsUtil.MAMode.AVG, 100));
    }

    @Test
    public void rangeShareAndAverageCountTheValuesInsideIt() {
        ArrayList<GameStatsItem> values = values(2, 8, 9, 10, 11, 12, 14, 15, 18, 1);
        // 9 to 12 inclusive holds 9, 10, 11 and 12: 4 of 10 values is 40%, with a mean of 42/4 =
        // 10.5.
        assertEquals(40f, StatsUtil.getPercentage(values, 9, 12), 0.001f);
        assertEquals(10.5f, StatsUtil.getAverage(values, 9, 12), 0.001f);
        // A range holding no values, or an empty list, gives 0 rather than a division by zero.
        assertEquals(0f, StatsUtil.getAverage(values, 40, 50), 0.001f);
        assertEquals(0f, StatsUtil.getPercentage(new ArrayList<>(), 1, 2), 0.001f);
    }
}
