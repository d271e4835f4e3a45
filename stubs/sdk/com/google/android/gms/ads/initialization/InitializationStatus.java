/* Stand-in for Google Mobile Ads' InitializationStatus (a plain stand-in, not the real SDK): one ready adapter. */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.singletonMap("com.google.android.gms.ads.MobileAds", new AdapterStatus());
    }
}
