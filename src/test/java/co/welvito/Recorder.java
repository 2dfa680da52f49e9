/*
 * Collects the SDK's interstitial and native ad callbacks as short text events in arrival order,
 * optionally echoing each to standard output. Every callback except onShouldSkipRTBProviders goes
 * through add, which does both the list append and the printing, and onLoadAd also keeps each
 * delivered ad list whole in loads.
 */
package co.welvito;

import co.welvito.interstitialads.InterstitialListener;
import co.welvito.nativeads.NativeAd;
import co.welvito.nativeads.WelviToNative;

import java.util.ArrayList;
import java.util.List;

/** Hears the SDK's callbacks, keeps them in order and, for the example, prints them. A failed
 *  native provider is passed over to the next. */
class Recorder implements InterstitialListener, WelviToNative.AdLoadListener {

    final List<String> events = new ArrayList<>();
    /**
     * One entry per onLoadAd call, holding the list as delivered; an empty list still adds an
     * entry here but produces no event.
     */
    final List<List<NativeAd>> loads = new ArrayList<>();
    private final boolean print;

    Recorder(boolean print) {
        this.print = print;
    }

    /**
     * The only writer of events, so the printed lines and the stored ones always match in content
     * and order.
     */
    private void add(String event) {
        events.add(event);
        if (print) {
            System.out.println("listener: " + event);
        }
    }

    public void onFirstInterstitialLoad(String adType, String provider) { add("first load " + adType + " " + provider); }
    public void onInterstitialFailLoad(String adType, String message) { add("load failed " + adType + " " + message); }
    public boolean onInterstitialFailedToShow(String adType) { add("failed to show " + adType); return false; }
    public void onInterstitialStarted(String adType, String provider) { add("started " + adType + " " + provider); }
    public void onInterstitialClicked(String adType, String provider) { add("clicked " + adType + " " + provider); }
    public void onInterstitialClosed(String adType, String provider) { add("closed " + adType + " " + provider); }
    public void onRewardedCompleted(String provider, String name, String value) { add("rewarded " + provider + " " + name + " " + value); }

    /**
     * Adds one event per ad, so a list of three ads produces three events that all name the same
     * provider.
     */
    public void onLoadAd(List<NativeAd> ads, String providerName) {
        loads.add(ads);
        for (NativeAd ad : ads) {
            add("native ad from " + providerName + ": " + ad.getTitle() + " / " + ad.getDescriptionText());
        }
    }

    public WelviToNative.Action onFailLoadAd(String message, String providerName) {
        add("native load failed " + providerName + ": " + message);
        return WelviToNative.Action.TRY_NEXT_PROVIDER;
    }

    public void onFailLoadAdAllProviders() { add("native load failed on all providers"); }
    public boolean onShouldSkipRTBProviders() { return false; }
}
