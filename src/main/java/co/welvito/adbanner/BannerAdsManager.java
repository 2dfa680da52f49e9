package co.welvito.adbanner;

import co.welvito.common.WelviToContext;

/**
 * Banner ads of a WelviToContext, which makes one; no banner network is part of the SDK here, so
 * it holds nothing.
 */
public final class BannerAdsManager {

    public BannerAdsManager(WelviToContext context) {
    }
}
