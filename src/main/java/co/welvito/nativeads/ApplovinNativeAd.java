/*
 * Adapts an AppLovin native ad to NativeAd. Texts, URLs and the rating pass straight through from
 * the wrapped object, while the sizes and the tracking URL are constants.
 */
package co.welvito.nativeads;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;

/**
 * Wraps an AppLovin native ad; sizes are not given by AppLovin, so they are 0.
 */
public final class ApplovinNativeAd extends NativeAd {

  /**
   * Every pass-through getter reads this object at call time, so the values follow the AppLovin
   * ad.
   */
  private final AppLovinNativeAd providerAd;

  public ApplovinNativeAd(Context context, AppLovinNativeAd providerAd) {
    super(context);
    this.providerAd = providerAd;
  }

  @Override
  public final String getTitle() {
    return this.providerAd.getTitle();
  }

  @Override
  public final String getDescriptionText() {
    return this.providerAd.getDescriptionText();
  }

  @Override
  public final String getIconUrl() {
    return this.providerAd.getIconUrl();
  }

  @Override
  public final float getIconWidth() {
    return 0;
  }

  @Override
  public final float getIconHeight() {
    return 0;
  }

  @Override
  public final String getImageUrl() {
    return this.providerAd.getImageUrl();
  }

  @Override
  public final float getImageWidth() {
    return 0;
  }

  @Override
  public final float getImageHeight() {
    return 0;
  }

  @Override
  public final String getCtaText() {
    return this.providerAd.getCtaText();
  }

  @Override
  public final String getClickUrl() {
    return this.providerAd.getClickUrl();
  }

  /**
   * No impression URL is offered, so the getter always returns null.
   */
  @Override
  public final String getImpressionTrackingUrl() {
    return null;
  }

  /**
   * The override keeps the name NativeAd declares; its value comes from AppLovin's getStarRating.
   */
  @Override
  public final float getStarRaiting() {
    return this.providerAd.getStarRating();
  }
}
