/* Stand-in for Google Mobile Ads' FullScreenContentCallback (a plain stand-in, not the real SDK). */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
