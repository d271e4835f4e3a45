/*
 * Computes draw statistics over lists of GameStatsItem and formats them as text. getLevelsWithDate
 * turns draw rows into one item per ball number, holding how often it was drawn and its latest
 * draw date. getDeviation, getAverage and getPercentage then summarise those item values.
 * getDeviation sorts the caller's list in place, so the list order changes after that call. The
 * format methods only turn numbers into display strings.
 */
package com.mitario.baseapp.util;

import android.content.res.Resources;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatsUtil {

    /**
     * Sorts the list by the chosen mode, then summarises the leading share of items given by
     * percentage (0 to 100). MIN sorts ascending, MAX sorts descending, and AVG sorts by distance
     * from the mean of the whole list, so the leading share holds the items most extreme or most
     * typical for that mode.
     */
    public static MinMaxAvg getDeviation( ArrayList<GameStatsItem> values, final MAMode minMaxAvgMode, float percentage){
        int index=0;
        float avg=0;
        for(int i=0; i<values.size();i++){
            avg=avg+values.get(i).getValue();
        }
        // This is the mean of every item and is used only by the AVG comparator; an empty list
        // divides by zero and gives NaN.
        final Float average = avg/values.size();

        Collections.sort(values, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                GameStatsItem lmi = (GameStatsItem) lhs;
                GameStatsItem rmi = (GameStatsItem) rhs;
                if(minMaxAvgMode.equals(MAMode.MIN)){
                    return lmi.getValue().compareTo(rmi.getValue());
                }else
                if(minMaxAvgMode.equals(MAMode.MAX)){
                    return rmi.getValue().compareTo(lmi.getValue());
                }else
                if(minMaxAvgMode.equals(MAMode.AVG)){ //sort by middle
                    return Float.valueOf(Math.abs(lmi.getValue()-average)).compareTo(Float.valueOf(Math.abs(rmi.getValue()-average)));

                }else{ //most recent
                    return  rmi.getLast_date().compareTo(lmi.getLast_date());
                }
            }
        });
        MinMaxAvg minMaxAvgCurrent = new MinMaxAvg();
        float avgCurrent=0;
        // The loop runs while index is below the fractional bound, so it takes the bound rounded
        // up. For example, 10 items at 25% gives a bound of 2.5, so indexes 0, 1 and 2 are used.
        while (index<values.size()*(percentage/100)) {
            if(minMaxAvgCurrent.getMax()==null || minMaxAvgCurrent.getMax()<values.get(index).getValue()){
                // Min and max keep only the integer part of each value, while the average below
                // keeps the float.
                minMaxAvgCurrent.setMax(values.get(index).getValue().intValue());
            }
            if(minMaxAvgCurrent.getMin()==null || minMaxAvgCurrent.getMin()>values.get(index).getValue()){
                minMaxAvgCurrent.setMin(values.get(index).getValue().intValue());
            }
            avgCurrent = avgCurrent + values.get(index).getValue();

            index = index + 1;
        }
        // The divisor is the number of items summed, 3 for 10 items at 25%; an empty list gives NaN here.
        avgCurrent=avgCurrent/index;
        minMaxAvgCurrent.setAvg(avgCurrent);
        return minMaxAvgCurrent;
    }

    /**
     * Returns the mean of the values inside the inclusive range [min, max], or 0 when none fall
     * inside. For example, values 2, 5 and 9 with range 3 to 9 give (5 + 9) / 2 = 7.
     */
    public static float getAverage( ArrayList<GameStatsItem> values, Integer min, Integer max){
        float avg=0;
        int countNumbers=0;
        for(int i=0; i<values.size();i++){
            if(max  >= values.get(i).getValue() && min <=  values.get(i).getValue()) {
                avg = avg + values.get(i).getValue();
                countNumbers=countNumbers+1;
            }
        }

        if(countNumbers>=1){
            return avg/countNumbers;
        }else{
            return 0;
        }
    }



    public static float getPercentage( ArrayList<GameStatsItem> values, Integer min, Integer max){
        return getPercentage(values, Float.valueOf(min), Float.valueOf(max));
    }
    /**
     * Returns the share of values inside the inclusive range [min, max] as a percentage from 0 to
     * 100. For example, 1 match out of 4 values gives 25. The size check catches only an empty
     * list, which returns 0 instead of dividing by zero.
     */
    public static float getPercentage( ArrayList<GameStatsItem> values, Float min, Float max){
        if(values.size()<0.001){
            return 0;
        }
        Integer count=0;
        for(int i=0; i<values.size();i++){
            if(values.get(i).getValue() >= min &&  values.get(i).getValue()<= max){
                count = count+1;
            }
        }
        return count*100f/values.size();
    }

    public static String formatPercent( Resources resources, Float percent){
        return String.format(resources.getString(R.string.of_draws), percent);

    }
    public static String formatAverage( Float percent){
        return String.format("%.2f", percent);

    }
    public static String formatLimits(int min, int max){
        return " ("+min + " ÷ " + max+")";
    }
    public static String formatLimits(Float min, Float max){
        return String.format("(%.2f ÷ %.2f)", min, max);
    }
    public static String formatLimitsNoParentheses(int min, int max){
        return min + " ÷ " + max;
    }

    /**
     * values of COLUMN_BALLS in format 1,3,54,22:
     */
    public static
    ArrayList<GameStatsItem> getLevelsWithDate(ArrayList<GamesResultsNY> tableRowsList, GameSettings gameSettings, String columnName){
        ArrayList<GameStatsItem> balls = new ArrayList<>();

        // The bonus column reads each row's mega ball text. Every other column name reads the
        // winning numbers.
        boolean isBonusBalls = columnName!=null && columnName.equals("bonus_balls");
        int maxBallStats;
        if(isBonusBalls){
            maxBallStats =  UtilityFn.getStringAsInt( gameSettings.getBonusMaxNumber() );
        }else {
            maxBallStats = gameSettings.getMaxBallStats();
        }
        // When the bonus maximum string yields less than 1, the main ball range is used instead.
        if(isBonusBalls && maxBallStats<1){
            maxBallStats = gameSettings.getMaxBallStats();
        }
        // The slots are created for numbers 0 through maxBallStats inclusive, so a draw value can
        // be used directly as the list index.
        for(int i=0; i<=maxBallStats;i++){
            GameStatsItem item = new GameStatsItem(i);
            balls.add(item);
        }


        if(tableRowsList.size()>0){
            for(GamesResultsNY     tableRow:tableRowsList){
                String ballsText = isBonusBalls ? tableRow.getMega_ball() : tableRow.getWinning_numbers();
                ArrayList<Integer> values = UtilityFn.getAllItemsSplitted(ballsText);

                for(Integer val:values){
                    // A value counts only when it is inside the range and the slot at that index
                    // holds the same number. Values above the range are skipped.
                    if(val<balls.size() && val.equals(balls.get(val).getValue().intValue())){
                        balls.get(val).incrementNumberOfDraws();
                        if(balls.get(val).getLast_date()<tableRow.getDrawDateLong()){
                            balls.get(val).setLast_date(tableRow.getDrawDateLong());
                        }
                    }
                }
            }
        }
        // Slot 0 is kept only if some draw contained 0. After it is removed, each ball's position
        // becomes its number minus one.
        if( balls.get(0).getNumber_of_draws()<1){
            balls.remove(0);
        }
        UtilityFn.logMsg("balls:"+balls.size());
        return balls;
    }

    public static String getColumnName(ColumnName columnName) {
        switch ( columnName ) {
            case BALLS:
                return "balls";
            case SUM:
                return "sum_of_balls";
            case MIN:
                return "min_ball";
            case MAX:
                return "max_ball";
            case ODDS:
                return "odd_balls_count";
            case EVEN:
                return "even_balls_count";
            default:
                return "sum_of_balls";
        }
    }
    public enum ColumnName {
        BALLS, SUM, MIN, MAX, ODDS, EVEN
    }
    public enum MAMode {
        MIN, MAX, AVG
    }

}
