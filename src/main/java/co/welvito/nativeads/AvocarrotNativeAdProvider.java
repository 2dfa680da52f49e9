/*
 * Loads Avocarrot native ads through one AvocarrotCustom built in the constructor from the
 * provider's app id as zone and app key as dcn. Each loadAd first pushes age, gender and birth
 * year from the manager's WelviToContext through static AvocarrotUser setters, then installs a
 * fresh listener and starts the load. On success only the first returned CustomModel is wrapped in
 * AvocarrotNativeAd and reported through getAds and adLoadSuccess. A null or empty result and an
 * SDK error both go to onLoadAdFailed.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.Utilities;

import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.AvocarrotUser;
import com.avocarrot.androidsdk.CustomModel;

import java.util.List;

public class AvocarrotNativeAdProvider extends NativeAdProvider {

    /**
     * One instance serves every load; its listener is replaced on each loadAd call.
     */
    private final AvocarrotCustom mAvocarrotCustom;

    static boolean isProviderInstalled() {
        try {
            // Check to make sure the Avocarrot provider exists
            Class.forName("com.avocarrot.androidsdk.CustomModel");
            return true;
        }
        catch (ClassNotFoundException e) {
            // Avocarrot doesn't exist
        }

        return false;
    }

    public AvocarrotNativeAdProvider(Context context,
                                     Integer providerId,
                                     AdProviderDTO provider,
                                     NativeAdsManager nativeAdsManager,
                                     OnAdLoadListener providerLoader) {
        super(context, providerId, provider, nativeAdsManager, providerLoader);

        String zoneId = provider.getAppId();
        String dcn = provider.getAppKey();
        this.mAvocarrotCustom = new AvocarrotCustom(context, zoneId, dcn);
    }

    /**
     * count is not used, and there is no guard against a load that is still pending.
     */
    @Override
    public void loadAd(int count) {

        // Targeting is set before the load starts so the request carries the current values.
        this.setTargetingParams();

        // load ad callback
        this.mAvocarrotCustom.setListener(new AvocarrotCustomListener() {

            @Override
            public void onAdLoaded(List<CustomModel> customModels) {
                super.onAdLoaded(customModels);

                // Only the first model is used; any further models in the list are dropped.
                if (customModels != null && customModels.size() > 0) {
                    AvocarrotNativeAd avocarrotNativeAd = new AvocarrotNativeAd(context,
                            customModels.get(0));
                    List<NativeAd> ads = getAds(avocarrotNativeAd);
                    adLoadSuccess(ads);
                }
                else {
                    onAdLoadListener.onLoadAdFailed("No fill", AvocarrotNativeAdProvider.this);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdError(AdError error) {
                super.onAdError(error);
                // The failure text is the AdError's toString output, with no "No Fill" mapping.
                onAdLoadListener.onLoadAdFailed(error.toString(), AvocarrotNativeAdProvider.this);
            }
        });

        this.mAvocarrotCustom.loadAd();
    }

    /**
     * Values go to the static AvocarrotUser class, not to mAvocarrotCustom.
     */
    private void setTargetingParams() {

        WelviToContext welviToContext = this.nativeAdsManager.getWelviToContext();

        String ageParam = welviToContext.getTargetingParam("age");
        String genderParam = welviToContext.getTargetingParam("gender");
        String birthdayParam = welviToContext.getTargetingParam("birthday");

        // The age must parse as an int: "25" sets 25, while "25y" is skipped.
        if (ageParam != null && Utilities.tryParseInt(ageParam)) {
            AvocarrotUser.setAge(Integer.parseInt(ageParam));
        }

        // Any non-empty value besides "male" and "female", for example "unknown", maps to OTHER;
        // null or "" leaves gender unset.
        if (genderParam != null && genderParam.length() != 0) {
            switch (genderParam) {
                case "male":
                    AvocarrotUser.setGender(AvocarrotUser.Gender.MALE);
                    break;
                case "female":
                    AvocarrotUser.setGender(AvocarrotUser.Gender.FEMALE);
                    break;
                default:
                    AvocarrotUser.setGender(AvocarrotUser.Gender.OTHER);
                    break;
            }
        }
        // Only the year part is used: "01.02.1985" sets 1985, and a string that does not split
        // into three parts is ignored.
        if (birthdayParam != null && birthdayParam.length() != 0) {
            String[] datesSplit = birthdayParam.split("\\.");

            if (datesSplit.length == 3 && Utilities.tryParseInt(datesSplit[2])) {
                AvocarrotUser.setYearOfBirth(Integer.parseInt(datesSplit[2]));
            }
        }
    }
}
