/*
 * Stand-in for the AppLovin SDK (com.applovin), which can't be had here: no ad is fetched.
 * One SDK per process, with its targeting data and native ad service.
 */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService(targetingData);

    public static synchronized void initializeSdk(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        initializeSdk(context);
        return instance;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }
}
