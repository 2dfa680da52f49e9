/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * An ad of text and images. The network would count its impressions and clicks; here nothing is
 * sent.
 */
package com.mopub.nativeads;

import android.view.View;

public class StaticNativeAd extends BaseNativeAd {

    StaticNativeAd(String title, String text, String callToAction, String clickDestinationUrl) {
        super(title, text, callToAction, clickDestinationUrl);
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
