package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mitario.baseapp.R;

/**
 * Screen measures, the saved start page of the drawer and the clickable "based on N draws" text.
 */
public class Utilities {
    private static final String START_MENU_INDEX = "START_MENU_INDEX";

    /**
     * The drawer row shown at start; -1 when none was saved.
     */
    public static int getStartMenuIndex() {
        return PrefUtils.loadFromPrefsInt(START_MENU_INDEX, -1);
    }

    public static void saveStartMenuIndex(int index) {
        PrefUtils.saveToPrefsInt(START_MENU_INDEX, index);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Converts dp to pixels for the activity's display.
     */
    public static float getPixels(Activity activity, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    public static void log(String msg) {
        Logs.logMsg(msg);
    }

    /**
     * Writes "based on the last N of max draws" into textView with N as a link. Tapping N asks
     * for a new count between 1 and max and hands it to listener. A null current means all draws.
     */
    public static void handleSpanClickable(final TextView textView, Integer current, final Integer max,
                                           final BallsDrawUtil.EditDraw listener) {
        final int value = current == null ? max : current;
        String number = String.valueOf(value);
        String text = textView.getResources().getString(R.string.stats_based_on, value, max);
        int start = text.indexOf(number);
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final NumberPicker picker = new NumberPicker(textView.getContext());
                picker.setMinValue(1);
                picker.setMaxValue(Math.max(1, max));
                picker.setValue(value);
                new AlertDialog.Builder(textView.getContext())
                        .setTitle(R.string.stats_draws_ttl)
                        .setView(picker)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                listener.updateDraw(picker.getValue(), String.valueOf(picker.getValue())))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }, start, start + number.length(), 0);
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
