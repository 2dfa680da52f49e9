/*
 * Adapts a loaded com.facebook.ads.NativeAd to the NativeAd interface by forwarding the title,
 * body, icon, cover image, call-to-action and rating getters to it. attachToView and
 * detachFromView register and unregister the view with that ad, so the SDK handles interaction on
 * it.
 */
package co.welvito.nativeads;

import android.content.Context;

public class FacebookNativeAd extends NativeAd {

  private com.facebook.ads.NativeAd providerAd;

  public FacebookNativeAd(Context context, com.facebook.ads.NativeAd nativeAd) {
    super(context);
    this.providerAd = nativeAd;
  }

  @Override
  public String getTitle() {
    return this.providerAd.getAdTitle();
  }

  @Override
  public String getDescriptionText() {
    return this.providerAd.getAdBody();
  }

  @Override
  public String getIconUrl() {
    return this.providerAd.getAdIcon().getUrl();
  }

  @Override
  public float getIconWidth() {
    return this.providerAd.getAdIcon().getWidth();
  }

  @Override
  public float getIconHeight() {
    return this.providerAd.getAdIcon().getHeight();
  }

  @Override
  public String getImageUrl() {
    return this.providerAd.getAdCoverImage().getUrl();
  }

  @Override
  public float getImageWidth() {
    return this.providerAd.getAdCoverImage().getWidth();
  }

  @Override
  public float getImageHeight() {
    return this.providerAd.getAdCoverImage().getHeight();
  }

  @Override
  public String getCtaText() {
    return this.providerAd.getAdCallToAction();
  }

  /**
   * Null here; clicks reach the Facebook ad through the view registered in attachToView.
   */
  @Override
  public String getClickUrl() {
    return null;
  }

  @Override
  public String getImpressionTrackingUrl() {
    return null;
  }

  @Override
  public float getStarRaiting() {
    // A missing rating gives 0; otherwise the rating's double value is narrowed to float.
    if (this.providerAd.getAdStarRating() != null) {
      return (float) this.providerAd.getAdStarRating().getValue();
    }
    return 0;
  }

  @Override
  void attachToView(NativeAdView nativeAdView) {
    this.providerAd.registerViewForInteraction(nativeAdView);
  }

  @Override
  void detachFromView() {
    this.providerAd.unregisterView();
  }

}
