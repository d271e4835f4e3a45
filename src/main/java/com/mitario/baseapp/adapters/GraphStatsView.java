/*
 * Plots the statistic named by column for each draw kept by GraphView. Options 0 and 1 add 7- and
 * 30-draw running averages, and option 2 spaces draws by date. When the seek bar's range has both
 * ends, the scale covers the range as well as every value, and the range is shaded behind the
 * lines. Nothing is drawn until setGamesDetails has given a column.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;

import java.util.ArrayList;

/**
 * Plots one statistic of every draw, with optional 7 and 30 draw running averages, spaced by draw
 * or by date, over a band that marks the range chosen on the seek bar. Without premium only one
 * option is on at a time.
 */
public class GraphStatsView extends GraphView {
    /**
     * Null until setGamesDetails, and onDraw draws nothing while it is.
     */
    private String column;
    private MinMaxAvg minMaxAvg;

    public GraphStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeven(boolean checked, boolean isPremium) {
        setOption(0, checked, isPremium);
    }

    public void setThirty(boolean checked, boolean isPremium) {
        setOption(1, checked, isPremium);
    }

    public void setByDate(boolean checked, boolean isPremium) {
        setOption(2, checked, isPremium);
    }

    public void setGamesDetails(GameSettings gameSettings, ArrayList<GamesResultsNY> draws, String columnName, MinMaxAvg range) {
        setResults(draws);
        column = columnName;
        setMinMaxAvg(range);
    }

    public void setMinMaxAvg(MinMaxAvg range) {
        minMaxAvg = range;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (results.isEmpty() || column == null) return;
        float[] values = new float[results.size()];
        // A range missing either end gives no band, and the scale then comes from the values
        // alone.
        boolean hasBand = minMaxAvg != null && minMaxAvg.getMin() != null && minMaxAvg.getMax() != null;
        // Starting from the band's ends keeps the whole band on the scale. A band of 100 to 150
        // with values from 90 to 140 gives a scale of 90 to 150. Without a band, the extreme start
        // values give way to the first value.
        low = hasBand ? minMaxAvg.getMin() : Float.MAX_VALUE;
        high = hasBand ? minMaxAvg.getMax() : -Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            values[i] = results.get(i).getDrawStats(column);
            low = Math.min(low, values[i]);
            high = Math.max(high, values[i]);
        }
        if (hasBand) {
            paint.setColor(getContext().getColor(R.color.graph_band));
            // The top edge is at the max's y and the bottom edge at the min's, since y grows
            // downward.
            canvas.drawRect(0, yOf(minMaxAvg.getMax()), getWidth(), yOf(minMaxAvg.getMin()), paint);
        }
        // When option 2 is on, draws are spaced by date instead of evenly.
        float[] xs = xPositions(options[2]);
        drawSeries(canvas, xs, values, getContext().getColor(R.color.graph_value));
        // The averages use the same x positions and scale as the raw values.
        if (options[0]) drawSeries(canvas, xs, runningAverage(values, 7), getContext().getColor(R.color.graph_avg));
        if (options[1]) drawSeries(canvas, xs, runningAverage(values, 30), getContext().getColor(R.color.graph_max));
        drawLimits(canvas, getContext().getColor(R.color.graph_text));
    }

    /**
     * Each point averages the value with up to window - 1 draws before it.
     */
    private static float[] runningAverage(float[] values, int window) {
        float[] averages = new float[values.length];
        float sum = 0;
        for (int i = 0; i < values.length; i++) {
            // Uses a sliding sum: add the new value and drop the one window places back once the
            // window is full. With window 3 and values 2, 4, 6, 8, the sums are 2, 6, 12, 18 and
            // the averages 2, 3, 4, 6.
            sum += values[i] - (i >= window ? values[i - window] : 0);
            averages[i] = sum / Math.min(i + 1, window);
        }
        return averages;
    }
}
