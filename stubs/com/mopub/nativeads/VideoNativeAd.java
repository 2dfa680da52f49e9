/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * An ad with a video; this stand-in serves none.
 */
package com.mopub.nativeads;

public abstract class VideoNativeAd extends BaseNativeAd {

    VideoNativeAd(String title, String text, String callToAction, String clickDestinationUrl) {
        super(title, text, callToAction, clickDestinationUrl);
    }
}
