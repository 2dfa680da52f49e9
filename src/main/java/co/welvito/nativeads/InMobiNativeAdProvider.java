/*
 * Loads one InMobi native ad per request. The constructor needs an Activity context; otherwise it
 * reports a failure at once and returns without initializing the SDK or setting placementId, so
 * every later loadAd fails the empty-placement check. With an Activity it initializes InMobiSdk
 * with the app id and keeps the app key as the placement. nativeAd marks a pending load, and both
 * the success and the failure callback clear it.
 */
package co.welvito.nativeads;

import android.app.Activity;
import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.util.List;

public final class InMobiNativeAdProvider extends NativeAdProvider
        implements InMobiNative.NativeAdListener {

    private InMobiNative nativeAd;
    private String placementId;

    static boolean isProviderInstalled() {
        try {
            // Check to make sure the InMobi provider exists
            Class.forName("com.inmobi.ads.InMobiNative");

            return true;
        }
        catch (ClassNotFoundException e) {
            // InMobi doesn't exist
        }

        return false;
    }

    protected InMobiNativeAdProvider(Context context,
                                     Integer providerId,
                                     AdProviderDTO provider,
                                     NativeAdsManager nativeAdsManager,
                                     OnAdLoadListener providerLoader) {
        super(context, providerId, provider, nativeAdsManager, providerLoader);

        // Get Activity
        if (!(context instanceof Activity)) {
            // The failure goes to the constructor argument directly, with this provider as its
            // source.
            providerLoader.onLoadAdFailed("InMobi native load fail. Need Activity", this);
            return;
        }
        Activity activity = (Activity) context;

        // Initialize the InMobi SDK
        InMobiSdk.init(activity, provider.getAppId());

        // Set Placement Id
        this.placementId = provider.getAppKey();
    }

    @Override
    public final void loadAd(int count) {

        // Also catches the non-Activity case, where the constructor never set placementId.
        if (this.placementId == null || this.placementId.length() == 0) {
            this.onAdLoadListener.onLoadAdFailed("InMobi native load fail. PLACEMENT_ID is empty",
                    this);
            return;
        }

        if (this.nativeAd != null) {
            this.onAdLoadListener.onLoadAdFailed("InMobi is already instantiated", this);
            return;
        }

        // Create InMobiNative
        this.nativeAd = new InMobiNative((Activity) this.context, Long.parseLong(this.placementId),
                this);

        // Set Targeting Params
        WelviToContext welviToContext = this.nativeAdsManager.getWelviToContext();
        String keywordsParam = welviToContext.getTargetingParam("keywords");
        // Keywords are passed through unchanged, including null when the parameter is absent.
        this.nativeAd.setKeywords(keywordsParam);

        this.nativeAd.load();
    }

    @Override
    public final void onAdLoadSucceeded(InMobiNative inMobiNative) {
        InMobiNativeAd inMobiNativeAd = new InMobiNativeAd(this.context, inMobiNative);
        List<NativeAd> nativeAds = this.getAds(inMobiNativeAd);
        this.adLoadSuccess(nativeAds);
        this.nativeAd = null;
    }

    @Override
    public final void onAdLoadFailed(InMobiNative inMobiNative,
                                     InMobiAdRequestStatus inMobiAdRequestStatus) {

        String errorMessage = "InMobi: " + inMobiAdRequestStatus.getMessage();
        // NO_FILL is reported as "No Fill"; any other status becomes "InMobi: " plus the status
        // message.
        if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
            errorMessage = "No Fill";
        }
        this.onAdLoadListener.onLoadAdFailed(errorMessage, this);
        this.nativeAd = null;
    }

    /**
     * Display, dismiss and leave-application events are ignored.
     */
    @Override
    public final void onAdDismissed(InMobiNative inMobiNative) {
    }

    @Override
    public final void onAdDisplayed(InMobiNative inMobiNative) {
    }

    @Override
    public final void onUserLeftApplication(InMobiNative inMobiNative) {
    }
}
