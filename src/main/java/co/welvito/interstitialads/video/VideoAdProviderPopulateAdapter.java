/*
 * Turns the provider queue that AdProviderParser.parse stored under one ad type into
 * InterstitialProvider objects, appending them to the list InterstitialAdsManager passes in. Each
 * name is either built, or logged as disabled or as not installed.
 */
package co.welvito.interstitialads.video;

import co.welvito.common.WelviToContext;
import co.welvito.interstitialads.InterstitialAdProviderPopulateAdapter;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProvider;
import co.welvito.logger.AdsATALog;

import java.util.List;

/**
 * Builds the video providers of the config's queue for an ad type ("video" or "rewarded"), in
 * queue order: Smaato, when its SDK is present and it is not disabled for that type.
 */
public final class VideoAdProviderPopulateAdapter implements InterstitialAdProviderPopulateAdapter {

    private final String adType;
    private final InterstitialAdsManager interstitialAdsManager;

    public VideoAdProviderPopulateAdapter(String adType, InterstitialAdsManager interstitialAdsManager) {
        this.adType = adType;
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void populate(List<InterstitialProvider> providers) {
        WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();
        // The queue is null when the config had no list under this ad type, or before the config
        // is read; nothing is added then.
        List<String> queue = welviToContext.getProvidersQueues().get(adType);
        if (queue == null) {
            return;
        }
        for (String name : queue) {
            // The disabled check comes first, so a disabled "smaato" is logged as DISABLED even
            // when its SDK is present.
            if (welviToContext.isProviderDisabled(adType, name)) {
                AdsATALog.i(String.format("#PROVIDER =%s=(%s) DISABLED", name, adType));
            } else if (name.equals("smaato") && ProviderSmaato.isProviderInstalled()) {
                providers.add(new ProviderSmaato(adType, welviToContext.getProvidersMap().get(name),
                        interstitialAdsManager));
            } else {
                // Any name other than "smaato" ends here, e.g. "applovin" in a video queue, and is
                // logged as NOT INSTALLED.
                AdsATALog.i(String.format("#PROVIDER =%s=(%s) NOT INSTALLED", name, adType));
            }
        }
    }
}
