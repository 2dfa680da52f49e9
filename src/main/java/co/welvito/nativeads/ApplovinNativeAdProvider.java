/*
 * Loads AppLovin native ads through the shared AppLovinSdk instance and, unlike the single-ad
 * providers, passes the requested count to the SDK. The constructor checks the key, initializes
 * the SDK and writes targeting from the manager's WelviToContext into the SDK's targeting data
 * once; loadAd does not read targeting again. Each loaded ad is wrapped in ApplovinNativeAd, and
 * all of them are reported together through adLoadSuccess. Failures report "No Fill" for code 204
 * and a generic message otherwise.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.location.Location;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.TargetingParam;
import co.welvito.common.Utilities;
import co.welvito.interstitialads.ProviderAppLovin;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

public final class ApplovinNativeAdProvider extends NativeAdProvider
    implements AppLovinNativeAdLoadListener {

  private final AppLovinSdk sdk;

  static boolean isProviderInstalled() {
    try {
      // Check to make sure the AppLovin provider exists
      Class.forName("com.applovin.sdk.AppLovinSdk");
      return true;
    } catch (ClassNotFoundException e) {
      // AppLovin doesn't exist
    }
    return false;
  }

  protected ApplovinNativeAdProvider(Context context,
      Integer providerId,
      AdProviderDTO provider,
      NativeAdsManager nativeAdsManager,
      OnAdLoadListener providerLoader) {
    super(context, providerId, provider, nativeAdsManager, providerLoader);

    // The key check runs before the SDK is initialized and its instance fetched.
    ProviderAppLovin.checkKey(context);

    AppLovinSdk.initializeSdk(context);

    // Get Instance of SDK

    this.sdk = AppLovinSdk.getInstance(context);

    // Set Targeting Params

    WelviToContext welviToContext = nativeAdsManager.getWelviToContext();
    String latitudeParam = welviToContext.getTargetingParam("latitude");
    String longitudeParam = welviToContext.getTargetingParam("longitude");
    String birthdayParam = welviToContext.getTargetingParam("birthday");
    String keywordsParam = welviToContext.getTargetingParam("keywords");
    String interestsParam = welviToContext.getTargetingParam("interests");
    String genderParam = welviToContext.getTargetingParam("gender");

    Location curLocation = TargetingParam.getLocation(latitudeParam, longitudeParam);
    if (curLocation != null) {
      sdk.getTargetingData().setLocation(curLocation);
    }

    if (keywordsParam != null) {
      // Splitting on commas does not trim, so "sports, news" yields "sports" and " news".
      sdk.getTargetingData().setKeywords(keywordsParam.split(","));
    }

    if (interestsParam != null) {
      sdk.getTargetingData().setInterests(interestsParam.split(","));
    }

    if (birthdayParam != null) {
      // The birthday is read as three dot-separated parts with the year last: "15.04.1990" sets
      // 1990, while "1990-04-15" gives one part and is skipped.
      String[] splitBirthday = birthdayParam.split("\\.");
      if (splitBirthday.length == 3 && Utilities.tryParseInt(splitBirthday[2])) {
        sdk.getTargetingData().setBirthYear(Integer.parseInt(splitBirthday[2]));
      }
    }

    // Only the exact values "male" and "female" set 'm' or 'f'; anything else leaves gender unset.
    if (genderParam != null && genderParam.equals("male")) {
      sdk.getTargetingData().setGender('m');
    }
    else if (genderParam != null && genderParam.equals("female")) {
      sdk.getTargetingData().setGender('f');
    }
  }

  @Override
  public final void loadAd(int count) {
    // No pending-load guard here; each call starts another SDK load with this object as listener.
    this.sdk.getNativeAdService().loadNativeAds(count, this);
  }

  @Override public final void onNativeAdsLoaded(List list) {

    List<NativeAd> nativeAds = new ArrayList<>();
    // The list is raw, so each element is cast to AppLovinNativeAd before wrapping.
    for (Object aList : list) {
      AppLovinNativeAd applovinNativeAd = (AppLovinNativeAd) aList;
      ApplovinNativeAd nativeAd = new ApplovinNativeAd(this.context, applovinNativeAd);
      nativeAds.add(nativeAd);
    }
    this.adLoadSuccess(nativeAds);
  }

  @Override public final void onNativeAdsFailedToLoad(int errorCode) {

    String errorMessage;
    // Any code other than 204 yields the same message, without the code.
    if (errorCode == 204) {
      errorMessage ="No Fill";
    }
    else {
      errorMessage  = "AppLovin: No ad load";
    }
    this.onAdLoadListener.onLoadAdFailed(errorMessage, this);
  }
}
