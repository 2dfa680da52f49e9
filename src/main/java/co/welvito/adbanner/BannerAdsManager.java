package co.welvito.adbanner;

import co.welvito.common.WelviToContext;

/**
 * Banner ads of a WelviToContext; a banner's keys come from AdProviderDTO.getBannerForSize.
 */
public final class BannerAdsManager {

    private WelviToContext aContext;

    public BannerAdsManager(WelviToContext context) {
        if (context == null) {
            throw new IllegalArgumentException("WelviToContext can't be null");
        }
        this.aContext = context;
    }
}
