package co.welvito.interstitialads;

import java.util.List;

/**
 * Fills InterstitialAdsManager's waterfall, in showing order.
 */
public interface InterstitialAdProviderPopulateAdapter {
    void populate(List<InterstitialProvider> providers);
}
