package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.e;
import com.facebook.ads.j;

import java.util.List;

/**
 * Facebook native provider. Only one request may be outstanding at a time, held in nativeAd.
 */
public class FacebookNativeAdProvider extends NativeAdProvider implements d {

  private String placement;
  private j nativeAd;

  static boolean isProviderInstalled() {
    try {
      // Check to make sure the Facebook provider exists
      Class.forName("com.facebook.ads.j");

      return true;
    }
    catch (ClassNotFoundException e) {
      // Facebook doesn't exist
    }

    return false;
  }

  public FacebookNativeAdProvider(Context context,
      Integer weightSum,
      AdProviderDTO provider,
      NativeAdsManager nativeAdsManager,
      OnAdLoadListener providerLoader) {
    super(context, weightSum, provider, nativeAdsManager, providerLoader);
    e.a("YOUR_TEST_DEVICE_HASH");
    // The placement is taken from the app key, not the app id.
    this.placement = provider.getAppKey();
  }

  @Override
  public void loadAd(int impressions) {

    // An empty or missing placement fails before any SDK object is created.
    if (this.placement == null || this.placement.length() == 0) {
      this.onAdLoadListener.onLoadAdFailed("Facebook native load fail. placement is empty", this);
      return;
    }

    // A non-null nativeAd marks a pending request. Both callbacks reset it.
    if (this.nativeAd != null) {
      this.onAdLoadListener.onLoadAdFailed("Facebook is already instantiated", this);
      return;
    }

    this.nativeAd = new j(this.context, this.placement);
    // The listener is registered before loading starts, so no callback is missed.
    this.nativeAd.a(this);
    this.nativeAd.a();
  }

  @Override
  public void onError(a_2 ad, c adError) {

    String errorMessage = "Facebook: " + adError.b();
    // 1001 is the no-fill error code
    if (adError.a() == 1001) {
      errorMessage = "No Fill";
    }
    this.onAdLoadListener.onLoadAdFailed(errorMessage, this);
    // Clearing the pending ad lets the next loadAd start a fresh request.
    this.nativeAd = null;
  }

  @Override
  public void onAdLoaded(a_2 ad) {

    // A callback for any object other than the current request is rejected as invalid. The pending
    // request is then dropped.
    if (!ad.equals(this.nativeAd)) {
      this.onAdLoadListener.onLoadAdFailed("Facebook: Invalid ad", this);
      this.nativeAd = null;
      return;
    }

    FacebookNativeAd facebookNativeAd = new FacebookNativeAd(this.context, this.nativeAd);
    List<NativeAd> nativeAds = this.getAds(facebookNativeAd);
    this.adLoadSuccess(nativeAds);
    this.nativeAd = null;
  }

  @Override
  public void onAdClicked(a_2 ad) {
  }

  @Override
  public void onLoggingImpression(a_2 ad) {
  }
}
