/*
 * Stand-in for the myTarget SDK (com.my.target), which can't be had here: no ad is fetched.
 * The assets of a loaded ad.
 */
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {

    private final String title;
    private final String description;
    private final String ctaText;

    public NativePromoBanner(String title, String description, String ctaText) {
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImageData getIcon() {
        return new ImageData(null, 0, 0);
    }

    public ImageData getImage() {
        return new ImageData(null, 0, 0);
    }

    public String getCtaText() {
        return ctaText;
    }

    public float getRating() {
        return 0;
    }
}
