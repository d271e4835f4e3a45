package com.mitario.baseapp.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Progress animation for waiting screens: the logo pulses while a message says what is going on.
 */
public class AnimationUtil {

    /**
     * Shows message in textView and fades the logo out and in after startDelay ms, once or, when
     * repeat is set, until the view goes away.
     */
    public static void animate(ImageView logo, TextView textView, int startDelay, String message, boolean repeat) {
        UtilityFn.setText(textView, message);
        ObjectAnimator pulse = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0.3f);
        pulse.setStartDelay(startDelay);
        pulse.setDuration(800);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(repeat ? ValueAnimator.INFINITE : 1);
        pulse.start();
    }
}
