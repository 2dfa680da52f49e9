/*
 * Loads one Facebook native ad per request, using the provider's app key as the placement, and
 * acts as that ad's listener. nativeAd is non-null only while a load is pending: loadAd rejects a
 * second call in that window, and onError and onAdLoaded both clear it. A loaded ad is checked
 * against the pending instance, wrapped in FacebookNativeAd, and reported through getAds and
 * adLoadSuccess.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;

import java.util.List;

public class FacebookNativeAdProvider extends NativeAdProvider implements AdListener {

  private String placement;
  private com.facebook.ads.NativeAd nativeAd;

  static boolean isProviderInstalled() {
    try {
      // Check to make sure the Facebook provider exists
      Class.forName("com.facebook.ads.NativeAd");

      return true;
    }
    catch (ClassNotFoundException e) {
      // Facebook doesn't exist
    }

    return false;
  }

  public FacebookNativeAdProvider(Context context,
      Integer providerId,
      AdProviderDTO provider,
      NativeAdsManager nativeAdsManager,
      OnAdLoadListener providerLoader) {
    super(context, providerId, provider, nativeAdsManager, providerLoader);
    AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    this.placement = provider.getAppKey();
  }

  @Override
  public void loadAd(int count) {

    // Null or "" fails at once without creating an ad.
    if (this.placement == null || this.placement.length() == 0) {
      this.onAdLoadListener.onLoadAdFailed("Facebook native load fail. placement is empty", this);
      return;
    }

    if (this.nativeAd != null) {
      this.onAdLoadListener.onLoadAdFailed("Facebook is already instantiated", this);
      return;
    }

    this.nativeAd = new com.facebook.ads.NativeAd(this.context, this.placement);
    this.nativeAd.setAdListener(this);
    this.nativeAd.loadAd();
  }

  @Override
  public void onError(Ad ad, AdError adError) {

    // Error 1001 is reported as "No Fill"; any other error becomes "Facebook: " plus the SDK's
    // message.
    String errorMessage = "Facebook: " + adError.getErrorMessage();
    // 1001 is the no-fill error code
    if (adError.getErrorCode() == 1001) {
      errorMessage = "No Fill";
    }
    this.onAdLoadListener.onLoadAdFailed(errorMessage, this);
    this.nativeAd = null;
  }

  @Override
  public void onAdLoaded(Ad ad) {

    // Rejects a callback for any ad other than the pending one, and clears the pending slot.
    if (!ad.equals(this.nativeAd)) {
      this.onAdLoadListener.onLoadAdFailed("Facebook: Invalid ad", this);
      this.nativeAd = null;
      return;
    }

    FacebookNativeAd facebookNativeAd = new FacebookNativeAd(this.context, this.nativeAd);
    List<NativeAd> nativeAds = this.getAds(facebookNativeAd);
    this.adLoadSuccess(nativeAds);
    // The wrapper keeps its own reference to the ad, so clearing the field only frees the slot for
    // the next load.
    this.nativeAd = null;
  }

  /**
   * Clicks and impressions are not forwarded anywhere.
   */
  @Override
  public void onAdClicked(Ad ad) {
  }

  @Override
  public void onLoggingImpression(Ad ad) {
  }
}
