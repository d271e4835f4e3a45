/* Stand-in for the AdMob mediation adapter class (a plain stand-in, not the real SDK): only named as the extras' key. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
