/*
 * Loads one AdMob native ad per request through an AdLoader that accepts both the content and the
 * app-install format, with targeting read from the manager's WelviToContext. loadAd rejects an
 * empty placement and a request that is still pending, and reports both through onLoadAdFailed.
 * Whichever format callback fires wraps the ad in AdMobNativeAd and passes it through getAds and
 * adLoadSuccess. Both success callbacks and the failure listener clear adLoader, so a non-null
 * adLoader marks a load in flight.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.location.Location;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.TargetingParam;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Date;
import java.util.List;

public class AdMobNativeAdProvider extends NativeAdProvider
        implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

    /**
     * Set in loadAd and cleared by whichever callback ends the request; a second loadAd in between
     * is rejected.
     */
    private AdLoader adLoader;
    private String placementId;

    /**
     * Probing by class name lets the provider be skipped when the Google ads library is absent at
     * runtime; ClassNotFoundException falls through to false.
     */
    static boolean isProviderInstalled() {
        try {
            // Check to make sure the AdMob provider exists
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            return true;
        }
        catch (ClassNotFoundException e) {
            // AdMob doesn't exist
        }
        return false;
    }

    public AdMobNativeAdProvider(Context context,
                                 Integer providerId,
                                 AdProviderDTO provider,
                                 NativeAdsManager nativeAdsManager,
                                 OnAdLoadListener providerLoader) {
        super(context, providerId, provider, nativeAdsManager, providerLoader);
        // The app id is the placement; the same value is passed again to AdLoader.Builder in
        // loadAd.
        placementId = provider.getAppId();
    }

    /**
     * The count is not used. One request yields one ad, which getAds expands into the
     * list.
     */
    @Override
    public void loadAd(int count) {

        // Null or "" fails at once, before any loader is built.
        if (placementId == null || placementId.length() == 0) {
            this.onAdLoadListener.onLoadAdFailed("AdMob native load fail. placementId is empty", this);
            return;
        }

        if (adLoader != null) {
            this.onAdLoadListener.onLoadAdFailed("AdMob was already instantiated", this);
            return;
        }

        // Create AdLoader with Native ads
        AdLoader.Builder builder = new AdLoader.Builder(this.context, provider.getAppId());
        // Registering both listeners lets either a content ad or an app-install ad complete the
        // request.
        builder.forContentAd(this);
        builder.forAppInstallAd(this);
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {

                // A code of 2 gives "AdMob: 2"; only ERROR_CODE_NO_FILL is replaced by "No Fill".
                String errorMessage = "AdMob: " + String.valueOf(code);
                if (code==AdRequest.ERROR_CODE_NO_FILL) {
                    errorMessage = "No Fill";
                }
                onAdLoadListener.onLoadAdFailed(errorMessage, AdMobNativeAdProvider.this);
                // Clearing the loader after a failure lets the next loadAd call build a new one.
                adLoader = null;
            }
        }).build();

        WelviToContext welviToContext = this.nativeAdsManager.getWelviToContext();

        String birthdayParam = welviToContext.getTargetingParam("birthday");
        String genderParam = welviToContext.getTargetingParam("gender");
        String latitudeParam = welviToContext.getTargetingParam("latitude");
        String longitudeParam = welviToContext.getTargetingParam("longitude");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Only a non-null date from birthdayToDate is added to the request.
        Date curBirthday = TargetingParam.birthdayToDate(birthdayParam);
        if (curBirthday != null) {
            adRequestBuilder.setBirthday(curBirthday);
        }

        // Only the exact lowercase values "female" and "male" set a gender; any other value leaves
        // it unset.
        if (genderParam != null && genderParam.equals("female")) {
            adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
        }
        else if (genderParam != null && genderParam.equals("male")) {
            adRequestBuilder.setGender(AdRequest.GENDER_MALE);
        }

        // A location is added only when getLocation builds one from the latitude and longitude
        // strings.
        Location curLocation = TargetingParam.getLocation(latitudeParam, longitudeParam);
        if (curLocation != null) {
            adRequestBuilder.setLocation(curLocation);
        }

        // The load is asynchronous; the result arrives in one of the callbacks below.
        adLoader.loadAd(adRequestBuilder.build());
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        AdMobNativeAd adMobNativeAd = new AdMobNativeAd(this.context, contentAd);
        List<NativeAd> nativeAds = getAds(adMobNativeAd);
        this.adLoadSuccess(nativeAds);
        // Cleared after success is reported, so the provider can accept another load.
        adLoader = null;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

        AdMobNativeAd adMobNativeAd = new AdMobNativeAd(this.context, appInstallAd);
        List<NativeAd> nativeAds = getAds(adMobNativeAd);
        this.adLoadSuccess(nativeAds);
        adLoader = null;
    }
}
