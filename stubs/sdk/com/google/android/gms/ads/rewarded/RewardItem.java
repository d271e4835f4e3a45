/* Stand-in for Google Mobile Ads' RewardItem (a plain stand-in, not the real SDK). */
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
