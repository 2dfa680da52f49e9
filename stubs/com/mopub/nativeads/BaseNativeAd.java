/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * An ad's assets; this stand-in gives no images.
 */
package com.mopub.nativeads;

public abstract class BaseNativeAd {

    private final String title;
    private final String text;
    private final String callToAction;
    private final String clickDestinationUrl;

    BaseNativeAd(String title, String text, String callToAction, String clickDestinationUrl) {
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.clickDestinationUrl = clickDestinationUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }
}
