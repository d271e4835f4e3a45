/* Stand-in for Google Mobile Ads' AdapterStatus (a plain stand-in, not the real SDK): always ready. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {

    public enum State { READY }

    public State getInitializationState() {
        return State.READY;
    }

    public int getLatency() {
        return 0;
    }

    public String getDescription() {
        return "Stand-in adapter";
    }
}
