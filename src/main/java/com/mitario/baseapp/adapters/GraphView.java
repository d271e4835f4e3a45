package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mitario.baseapp.api.GamesResultsNY;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared drawing of the graphs: draws are placed oldest to newest from left to right and values
 * are scaled between a low and a high mark, which are written at the left edge.
 */
abstract class GraphView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ArrayList<GamesResultsNY> results = new ArrayList<>();
    protected float low, high;

    GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    /** The graph's three options; without premium, switching one on switches the others off. */
    protected final boolean[] options = new boolean[3];

    public void setChecks(boolean first, boolean second, boolean third) {
        options[0] = first;
        options[1] = second;
        options[2] = third;
        invalidate();
    }

    protected void setOption(int which, boolean checked, boolean isPremium) {
        boolean keep = isPremium || !checked;
        for (int i = 0; i < options.length; i++) options[i] = i == which ? checked : keep && options[i];
        invalidate();
    }

    /**
     * Keeps a copy of the draws, oldest first.
     */
    protected void setResults(ArrayList<GamesResultsNY> draws) {
        results = draws == null ? new ArrayList<>() : new ArrayList<>(draws);
        Collections.sort(results, (a, b) -> Long.compare(dateOf(a), dateOf(b)));
    }

    protected static long dateOf(GamesResultsNY result) {
        return result.getDrawDateLong() == null ? 0 : result.getDrawDateLong();
    }

    /**
     * Draw positions spread evenly, or by draw date when byDate is set.
     */
    protected float[] xPositions(boolean byDate) {
        float[] xs = new float[results.size()];
        long first = results.isEmpty() ? 0 : dateOf(results.get(0));
        long span = results.isEmpty() ? 0 : dateOf(results.get(results.size() - 1)) - first;
        for (int i = 0; i < xs.length; i++) {
            float share = byDate && span > 0 ? (float) (dateOf(results.get(i)) - first) / span
                    : xs.length < 2 ? 0.5f : (float) i / (xs.length - 1);
            xs[i] = share * getWidth();
        }
        return xs;
    }

    protected float yOf(float value) {
        return high <= low ? getHeight() / 2f : getHeight() - (value - low) / (high - low) * getHeight();
    }

    protected void drawSeries(Canvas canvas, float[] xs, float[] values, int color) {
        Path path = new Path();
        for (int i = 0; i < values.length; i++) {
            if (i == 0) path.moveTo(xs[i], yOf(values[i]));
            else path.lineTo(xs[i], yOf(values[i]));
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    protected void drawLimits(Canvas canvas, int color) {
        paint.setColor(color);
        canvas.drawText(String.valueOf(Math.round(high)), 0, paint.getTextSize(), paint);
        canvas.drawText(String.valueOf(Math.round(low)), 0, getHeight(), paint);
    }
}
