package co.welvito.nativeads;

import android.content.Context;

import com.facebook.ads.j;

/**
 * Wraps the Facebook native object and exposes its fields through the NativeAd getters.
 */
public class FacebookNativeAd extends NativeAd {

  private com.facebook.ads.j providerAd;

  public FacebookNativeAd(Context context, com.facebook.ads.j nativeAd) {
    super(context);
    this.providerAd = nativeAd;
  }

  @Override
  public String getTitle() {
    return this.providerAd.f();
  }

  @Override
  public String getDescriptionText() {
    return this.providerAd.g();
  }

  @Override
  public String getIconUrl() {
    return this.providerAd.d().a();
  }

  @Override
  public float getIconWidth() {
    return this.providerAd.d().b();
  }

  @Override
  public float getIconHeight() {
    return this.providerAd.d().c();
  }

  @Override
  public String getImageUrl() {
    return this.providerAd.e().a();
  }

  @Override
  public float getImageWidth() {
    return this.providerAd.e().b();
  }

  @Override
  public float getImageHeight() {
    return this.providerAd.e().c();
  }

  @Override
  public String getCtaText() {
    return this.providerAd.h();
  }

  /**
   * This wrapper exposes no click URL and always returns null.
   */
  @Override
  public String getClickUrl() {
    return null;
  }

  /**
   * This wrapper exposes no impression-tracking URL and always returns null.
   */
  @Override
  public String getImpressionTrackingUrl() {
    return null;
  }

  @Override
  public float getStarRaiting() {
    // Returns 0 when the provider supplies no rating object.
    if (this.providerAd.i() != null) {
      return (float) this.providerAd.i().a();
    }
    return 0;
  }

  @Override
  void attachToView(NativeAdView nativeAdView) {
    this.providerAd.a(nativeAdView);
  }

  @Override
  void detachFromView() {
    this.providerAd.p();
  }

}
