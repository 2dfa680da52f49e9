/*
 * Stand-in for the AppLovin SDK (com.applovin), which can't be had here: no ad is fetched.
 * loadNativeAds answers on the main thread with as many ads as asked for, their texts made from
 * the number and the targeting keywords.
 */
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinTargetingData;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {

    private final AppLovinTargetingData targetingData;

    public AppLovinNativeAdService(AppLovinTargetingData targetingData) {
        this.targetingData = targetingData;
    }

    public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] keywords = targetingData.getKeywords();
                String text = keywords != null ? String.join(",", keywords) : "AppLovin native ad";
                List<AppLovinNativeAd> ads = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    ads.add(new AppLovinNativeAd("AppLovin ad " + i, text,
                            "https://applovin.example/click/" + i));
                }
                listener.onNativeAdsLoaded(ads);
            }
        });
    }
}
