/*
 * Stand-in for the AppLovin SDK (com.applovin), which can't be had here: no ad is fetched.
 * A loaded ad's assets; this stand-in gives no images.
 */
package com.applovin.nativeAds;

public class AppLovinNativeAd {

    private final String title;
    private final String descriptionText;
    private final String clickUrl;

    AppLovinNativeAd(String title, String descriptionText, String clickUrl) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.clickUrl = clickUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getCtaText() {
        return "Get";
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public float getStarRating() {
        return 0;
    }
}
