/*
 * Shared behaviour for one ad provider: it picks its settings DTO by ad type, tracks its load
 * state and reports results to the owning InterstitialAdsManager. Subclasses implement init and
 * call loadSuccess, loadFail, start, click, close, rewardComplete or showFailed from their SDK
 * callbacks, each of which forwards to the manager. RTB subclasses report through
 * successInitRTBProvider or failureInitRTBProvider. These update the load state first and then let
 * the manager resume its show search with the activity kept from the last start.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class InterstitialProviderBase implements InterstitialProvider {

    /**
     * Held weakly so the provider does not keep an activity alive. The RTB callbacks may therefore
     * pass null, and the manager skips its follow-up search when it gets null.
     */
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    protected InterstitialAdsManager interstitialAdsManager;
    protected Map<String, AdProviderDTO> providersByAdType;
    protected AdProviderDTO providerDTO;
    protected String mAdType = "interstitial"; // interstitial || rewarded
    protected int initializationState = 0; //0-not initialized, 1-initialization started, 2-initialize failed, 3-initialize success

    protected InterstitialProviderBase(String adType, Map<String, AdProviderDTO> providersByAdType, InterstitialAdsManager interstitialAdsManager) {
        this.mAdType = adType;
        this.providersByAdType = providersByAdType;
        // Null when the map has no entry for the ad type, and getProvider then returns null.
        this.providerDTO = providersByAdType.get(adType);
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public AdProviderDTO getProvider() {
        return providerDTO;
    }

    public boolean isAvailable() {
        return initializationState == 3;
    }

    public void initializeProviderSDK(final Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        // init runs on the UI thread, immediately if the caller is already on it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    init(activity);
                    AdsATALog.i(String.format("#PROVIDER =%s=(%s) INSTANTIATED", getProvider().getProviderName(), mAdType));
                    // Only a provider still at 0 moves to 1, so a load result set during init is
                    // not overwritten.
                    if (initializationState == 0) {
                        initializationState = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash(InterstitialProviderBase.this);
                    if (initializationState != 2) {
                        initializationState = 2;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                } catch (Error e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash(InterstitialProviderBase.this);
                    if (initializationState != 2) {
                        initializationState = 2;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public boolean isRTB() {
        return false;
    }

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    @Override
    public int getRtbProviderId() {
        return 0;
    }

    @Override
    public int getSupportedGooglePlayServicesMajorVersion() {
        return 10;
    }

    protected abstract void init(Activity activity);

    protected void loadSuccess() {
        // The state is set before the manager is told, so isAvailable is already true if
        // providerLoadedSuccess shows an ad right away.
        initializationState = 3;
        interstitialAdsManager.providerLoadedSuccess(this, mAdType);
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD AVAILABLE ", getProvider().getProviderName(), mAdType));

        // The manager's flag is cleared in notifyFirstInterstitialLoad, so only the first load
        // across all providers sends this notice.
        if (interstitialAdsManager.isFirstAdLoad()) {
            interstitialAdsManager.notifyFirstInterstitialLoad(getProvider().getProviderName());
        }
    }

    protected void loadFail(String errorCode) {
        // Only the first failure moves on to the next provider; repeated failure callbacks just
        // log.
        if (initializationState != 2) {
            initializationState = 2;
            interstitialAdsManager.startInitializationNextProvider();
        }

        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD UNAVAILABLE. Error code: %s", getProvider().getProviderName(), mAdType, errorCode));
    }

    protected void start() {
        interstitialAdsManager.notifyInterstitialStarted(mAdType, getProvider().getProviderName());
    }

    protected void close() {
        interstitialAdsManager.notifyInterstitialClosed(mAdType, getProvider().getProviderName());
    }

    protected void click() {
        interstitialAdsManager.notifyInterstitialClicked(this);
    }

    protected void rewardComplete() {
        interstitialAdsManager.notifyRewardedCompleted(getProvider().getProviderName());
    }

    protected void showFailed() {
        interstitialAdsManager.getWelviToContext().
                getInterstitialListener().onInterstitialFailedToShow(mAdType);
    }

    @Override
    public void dismiss() {
    }

    public void successInitRTBProvider() {
        // loadSuccess runs first so the provider reads as available when the manager decides to
        // show it. It also counts the load and may start another provider.
        loadSuccess();
        interstitialAdsManager.successInitRTBProvider(mActivity.get(), this, mAdType);
    }

    public void failureInitRTBProvider(String errorCode) {
        // Marks the provider failed, which starts the next non-RTB provider, before the manager
        // moves its show search on.
        loadFail(errorCode);
        interstitialAdsManager.failureInitRTBProvider(mActivity.get(), this, mAdType);
    }
}
