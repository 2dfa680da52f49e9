/*
 * Stand-in for the AppLovin SDK (com.applovin), which can't be had here: no ad is fetched.
 * Hears the ads a load gives (a list of AppLovinNativeAd) or its error code (204 no fill).
 */
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
