package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads of a WelviToContext: the config's "native" queue, and a provider for each of its
 * names whose network SDK is present.
 */
public final class NativeAdsManager {

    private static final String AD_TYPE = "native";

    private WelviToContext aContext;

    public NativeAdsManager(WelviToContext context) {
        if (context == null) {
            throw new IllegalArgumentException("WelviToContext can't be null");
        }
        this.aContext = context;
    }

    public final WelviToContext getWelviToContext() {
        return aContext;
    }

    /**
     * True once the config has been read (WelviToContext.prepareProviders).
     */
    public final boolean isInitialized() {
        return aContext.isWaterFallInitialized();
    }

    /**
     * Provider names in loading order; empty when the config has no native providers.
     */
    public final List<String> getProviderQueue() {
        List<String> queue = aContext.getProvidersQueues().get(AD_TYPE);
        return queue != null ? queue : new ArrayList<String>();
    }

    /**
     * Loads count native ads through the queue; the listener hears them on the main thread.
     *
     * @param random move on to the next provider for each further ad, instead of the first
     * @param async  hand each ad on as it comes, instead of all of them at the end
     */
    public final void loadAd(Context context, int count, boolean random, boolean async,
                             WelviToNative.AdLoadListener adLoadListener) {
        WelviToNative.loadAd(this, context, count, random, async, adLoadListener);
    }

    /**
     * A new provider of the DTO's network, or null when its name is unknown, its SDK absent, or
     * it is disabled for native ads.
     */
    final NativeAdProvider getProvider(Context context, AdProviderDTO provider,
                                       NativeAdProvider.OnAdLoadListener listener) {
        String name = provider.getProviderName();
        if (aContext.isProviderDisabled(AD_TYPE, name)) {
            AdsATALog.i(String.format("#WelviToNative: provider %s is disabled", name));
            return null;
        }
        Integer providerId = Integer.valueOf(provider.getProviderId());
        switch (name) {
            case "admob":
                return AdMobNativeAdProvider.isProviderInstalled() ?
                        new AdMobNativeAdProvider(context, providerId, provider, this, listener) : null;
            case "facebook":
                return FacebookNativeAdProvider.isProviderInstalled() ?
                        new FacebookNativeAdProvider(context, providerId, provider, this, listener) : null;
            case "inmobi":
                return InMobiNativeAdProvider.isProviderInstalled() ?
                        new InMobiNativeAdProvider(context, providerId, provider, this, listener) : null;
            case "mopub":
                return MoPubNativeAdProvider.isProviderInstalled() ?
                        new MoPubNativeAdProvider(context, providerId, provider, this, listener) : null;
            case "mytarget":
                return MyTargetNativeAdProvider.isProviderInstalled() ?
                        new MyTargetNativeAdProvider(context, providerId, provider, this, listener) : null;
            case "applovin":
                return ApplovinNativeAdProvider.isProviderInstalled() ?
                        new ApplovinNativeAdProvider(context, providerId, provider, this, listener) : null;
            case "avocarrot":
                return AvocarrotNativeAdProvider.isProviderInstalled() ?
                        new AvocarrotNativeAdProvider(context, providerId, provider, this, listener) : null;
            default:
                return null;
        }
    }
}
