package co.welvito.nativeads;

/**
 * Set by the app on WelviToContext to follow native ads.
 */
public interface OnNativeAdsAvailabilityListener {
}
