/* Stand-in for Unity Ads' UnityAds (a plain stand-in, not the real SDK): supported, initialises, loads, and a show completes. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum UnityAdsLoadError {}

    public enum UnityAdsShowError {}

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static volatile boolean initialized;

    public static boolean isSupported() {
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId) {
        initialize(context, gameId, false);
    }

    /**
     * Sets initialized at once, ignoring all arguments, where the real SDK initialises in the
     * background and can fail.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = true;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }
}
