package co.welvito.interstitialads;

/**
 * The app's callbacks for interstitial, video and rewarded ads; they run on the UI thread.
 */
public interface InterstitialListener {
    void onFirstInterstitialLoad(String adType, String provider);
    void onInterstitialFailLoad(String adType, String message);
    /**
     * @return true to show the reserved provider instead
     */
    boolean onInterstitialFailedToShow(String adType);
    void onInterstitialStarted(String adType, String provider);
    void onInterstitialClicked(String adType, String provider);
    void onInterstitialClosed(String adType, String provider);
    void onRewardedCompleted(String provider, String name, String value);
}
