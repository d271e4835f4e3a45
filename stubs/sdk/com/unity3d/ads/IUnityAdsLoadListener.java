/* Stand-in for Unity Ads' IUnityAdsLoadListener (a plain stand-in, not the real SDK). */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {

    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
