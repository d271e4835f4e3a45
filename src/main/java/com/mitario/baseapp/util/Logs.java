package com.mitario.baseapp.util;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Log helpers on android.util.Log. Analytics events and screen events are only logged: the app
 * has no analytics SDK.
 */
public class Logs {
    private static final String TAG = "LottoApp";

    public static void logMsg(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logMsg(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logMsg(String[] msgs) {
        logMsg(Arrays.toString(msgs));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logServer(String msg) {
        Log.w(TAG + "Server", String.valueOf(msg));
    }

    public static void pushClickedEvents(String category, String action, String label, String value) {
        Log.i(TAG + "Event", category + "|" + action + "|" + label + "|" + value);
    }

    /**
     * start is true when the screen opens and false when it is left.
     */
    public static void pushScreenEvent(Activity activity, String screenName, boolean start) {
        Log.i(TAG + "Screen", (start ? "open:" : "close:") + screenName);
    }

    /**
     * Time since the stored install time, as TimeUtil.getTimeFromMilsec formats it.
     */
    public static String getTimeFromInstall() {
        return TimeUtil.getTimeFromMilsec(System.currentTimeMillis()
                - PrefUtils.loadFromPrefsLong(Constants.INSTALL_TIME_KEY, System.currentTimeMillis()));
    }
}
