/*
 * Adapts one Avocarrot CustomModel to NativeAd. Some getters map to differently named Avocarrot
 * fields (description, CTA text, destination URL), and the rest are constants.
 */
package co.welvito.nativeads;

import android.content.Context;

import com.avocarrot.androidsdk.CustomModel;

/**
 * Wraps one Avocarrot custom ad model; sizes and rating are not given, so they are 0.
 */
public class AvocarrotNativeAd extends NativeAd {

    /**
     * The getters read this model at each call and keep no values of their own.
     */
    private final CustomModel providerAd;

    public AvocarrotNativeAd(Context context, CustomModel providerAd) {
        super(context);
        this.providerAd = providerAd;
    }

    /**
     * The class and its getters are not final, unlike the AppLovin wrapper, so a subclass may
     * override any of them.
     */
    @Override
    public String getTitle() {
        return this.providerAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return this.providerAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        return this.providerAd.getIconUrl();
    }

    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return this.providerAd.getImageUrl();
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public String getCtaText() {
        return this.providerAd.getCTAText();
    }

    /**
     * Avocarrot's destination URL serves as the click URL.
     */
    @Override
    public String getClickUrl() {
        return this.providerAd.getDestinationUrl();
    }

    /**
     * No impression URL is offered, and the rating below is always 0.
     */
    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }
}
