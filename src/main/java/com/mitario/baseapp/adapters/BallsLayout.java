package com.mitario.baseapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.util.BallsDrawUtil;

/**
 * Container for a drawing's balls. Every call replaces what it showed before. Drawing editable
 * balls ends the touch block the generate page shows while the balls appear.
 */
public class BallsLayout extends LinearLayout {

    public BallsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void ballsList(Activity activity, LottoDrawing drawing, boolean editable, boolean animate, BallsDrawUtil.EditDraw editDraw) {
        removeAllViews();
        addView(BallsDrawUtil.ballsList(activity, drawing, editable, animate, editDraw));
        if (editable) {
            long drawTime = animate ? (long) (drawing.getBallsCount() + 1) * BallsDrawUtil.BALL_DELAY_MS : 0;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                View blockAllTouches = activity.findViewById(R.id.block_all_touches_layout);
                if (blockAllTouches != null) blockAllTouches.setVisibility(View.GONE);
            }, drawTime);
        }
    }

    public void ballsList(Activity activity, GamesResultsNY result, boolean editable, boolean animate, BallsDrawUtil.EditDraw editDraw) {
        ballsList(activity, new LottoDrawing(result), editable, animate, editDraw);
    }

    /**
     * Editable balls without animation; a tap hands the ball to editDraw.
     */
    public void ballsList(Activity activity, LottoDrawing drawing, BallsDrawUtil.EditDraw editDraw) {
        ballsList(activity, drawing, true, false, editDraw);
    }

    /**
     * The drawn balls, with those also in matched marked as hits.
     */
    public void ballsListPlayed(Activity activity, LottoDrawing drawn, LottoDrawing matched) {
        removeAllViews();
        addView(BallsDrawUtil.ballsList(activity, drawn, matched, false, false, null));
    }
}
