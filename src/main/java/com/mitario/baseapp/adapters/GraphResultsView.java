/*
 * Draws three series over the draws kept by GraphView: the per-draw min_ball, the sum_of_balls
 * statistic in the average series, and max_ball. Option indexes 0, 1 and 2 switch them on and off.
 * The vertical scale runs from zero to the game's highest ball, raised if any draw's maximum goes
 * above it. setIdsSelected picks the band that onDraw shades, and every setter invalidates so the
 * view redraws.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;

import java.util.ArrayList;

/**
 * Plots the smallest, average and largest ball of every official draw on the game's number range
 * and shades the draws the list shows. Without premium only one line is on at a time.
 */
public class GraphResultsView extends GraphView {
    /**
     * Null until setGamesDetails. While null, the scale's top starts at zero instead of the
     * highest ball.
     */
    private GameSettings gameSettings;
    private int selectedCount;
    /**
     * Null until setIdsSelected, and no band is shaded before then.
     */
    private Integer firstSelectedId;

    public GraphResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(boolean checked, boolean isPremium) {
        setOption(0, checked, isPremium);
    }

    public void setAvg(boolean checked, boolean isPremium) {
        setOption(1, checked, isPremium);
    }

    public void setMax(boolean checked, boolean isPremium) {
        setOption(2, checked, isPremium);
    }

    public void setGamesDetails(GameSettings settings, ArrayList<GamesResultsNY> draws) {
        gameSettings = settings;
        setResults(draws);
        invalidate();
    }

    /**
     * Marks count draws, starting at the draw with firstGameId and going back in time, as the
     * list shows newest first.
     */
    public void setIdsSelected(int count, int firstGameId) {
        selectedCount = count;
        firstSelectedId = firstGameId;
        invalidate();
    }

    public void updateView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (results.isEmpty()) return;
        float[] xs = xPositions(false);
        float[] mins = new float[xs.length];
        float[] avgs = new float[xs.length];
        float[] maxs = new float[xs.length];
        low = 0;
        // For a 49-ball game the scale starts as 0 to 49. A draw whose max_ball is 52 lifts high
        // to 52.
        high = gameSettings == null ? 0 : gameSettings.getMaxBallInt();
        for (int i = 0; i < xs.length; i++) {
            GamesResultsNY draw = results.get(i);
            mins[i] = draw.getDrawStats("min_ball");
            avgs[i] = draw.getDrawStats("sum_of_balls");
            maxs[i] = draw.getDrawStats("max_ball");
            high = Math.max(high, maxs[i]);
            // The band is drawn when the loop reaches the selected id. It covers that draw and the
            // selectedCount − 1 draws to its left, clamped at the oldest. With 10 draws, the id at
            // index 8 and a count of 3, it spans indexes 6 to 8. It is painted before any line, so
            // the series lie over it.
            if (firstSelectedId != null && firstSelectedId.equals(draw.getGame_id()) && selectedCount > 0) {
                // Half the gap between neighbouring draws pads each side of the band. A single
                // draw uses the full width as its step.
                float step = xs.length < 2 ? getWidth() : (float) getWidth() / (xs.length - 1);
                paint.setColor(getContext().getColor(R.color.graph_band));
                canvas.drawRect(xs[Math.max(0, i - selectedCount + 1)] - step / 2, 0, xs[i] + step / 2, getHeight(), paint);
            }
        }
        if (options[0]) drawSeries(canvas, xs, mins, getContext().getColor(R.color.graph_min));
        if (options[1]) drawSeries(canvas, xs, avgs, getContext().getColor(R.color.graph_avg));
        if (options[2]) drawSeries(canvas, xs, maxs, getContext().getColor(R.color.graph_max));
        drawLimits(canvas, getContext().getColor(R.color.graph_text));
    }
}
