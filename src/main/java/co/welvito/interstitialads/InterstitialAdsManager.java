/*
 * Keeps a list of interstitial or rewarded ad providers loading and picks one to show.
 * createProviderPriorityLists fills the list and starts providers one at a time. Each counted load
 * success starts the next provider until ACTIVE_PROVIDER_LIMIT is reached, and checkInitialization
 * polls on the main thread while none has loaded. Showing walks the list from the persistent
 * adProviderIndex, skipping banned or unloaded providers and starting RTB providers on demand;
 * their success or failure callbacks resume the walk. Provider callbacks update the counters and
 * flags shared here, and events reach the context's interstitial listener on the UI thread.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import co.welvito.common.WelviToContext;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class InterstitialAdsManager {
    /**
     * Once this many load successes are counted, providerLoadedSuccess stops starting further
     * providers. isAvailable, findProviderToShowAd and successInitRTBProvider restart the chain
     * when the count equals it.
     */
    private static final int ACTIVE_PROVIDER_LIMIT = 2;
    /**
     * Delay, in seconds, before each checkInitialization check runs.
     */
    private static final int REINIT_INTERVAL_SEC = 10;

    private WelviToContext aContext;
    private LogApi logApi;
    /**
     * Set when an ad is shown and cleared by notifyInterstitialClosed. While it is set,
     * providerLoadedSuccess does not retry a pending show.
     */
    private boolean isShowing;
    /**
     * Whether the current search honours each provider's shouldShow ban. It is kept in a field
     * because successInitRTBProvider and failureInitRTBProvider resume the search after an
     * asynchronous RTB start.
     */
    private boolean isWithLimit;

    private List<InterstitialProvider> adProvidersList = new ArrayList<>();
    /**
     * Where the next search resumes. It persists between show requests and across RTB callbacks,
     * and is reset to 0 after a show or when the walk passes the end of the list.
     */
    private int adProviderIndex = 0;

    /**
     * Fallback for displayInterstitial and the target of dismiss. It is the first list entry after
     * the list is built, then the latest provider that loaded or was shown.
     */
    private InterstitialProvider reservedProvider = null;
    private boolean firstAdLoad = true;
    /**
     * Set when a pass of startInitializationNextProvider starts the last list entry or finds only
     * RTB providers, which stops further passes. checkInitialization clears it to start a new
     * round.
     */
    private boolean allInitialized = false;
    /**
     * True while an RTB provider is being started for a show. showInterstitial ignores calls until
     * successInitRTBProvider or failureInitRTBProvider clears it.
     */
    private boolean isInitializedWaiting = false;
    /**
     * Load successes counted by providerLoadedSuccess. Some paths reset it to 0 or 1 so the chain
     * of starts can continue, and checkInitialization keeps polling only while it is 0.
     */
    private int loadedProviderCount = 0;
    /**
     * Counted again in each pass of startInitializationNextProvider, for every RTB provider the
     * pass goes over. isOnlyRTBWaterfall compares it with the list size.
     */
    private int rtbProviderCount = 0;
    /**
     * Set when a show is requested before any provider is in the list, so the next
     * providerLoadedSuccess retries the show. It is cleared after a show or on a lifecycle update
     * other than RESUME.
     */
    private boolean tryShowWhenNotInitialized = false;
    private String mAdType = "interstitial"; // interstitial || rewarded

    /**
     * Created by checkInitialization on its first call and reused by later checks.
     */
    private ScheduledExecutorService checkInitializationWorker = null;
    private ScheduledFuture checkInitializationFuture = null;

    public InterstitialAdsManager(WelviToContext context) {
        if (context == null) {
            throw new IllegalArgumentException("WelviToContext can't be null");
        }
        this.aContext = context;
    }

    protected final String getAdType() {
        return mAdType;
    }

    public final WelviToContext getWelviToContext() {
        return aContext;
    }

    /**
     * Returns the weight of the first available provider in list order, parsed from the DTO's
     * string weight, or 0 when none is available. For [A unloaded, B weight "5" loaded, C weight
     * "9" loaded] the result is 5.
     */
    public final int getHighestAvailableWeight() {
        int w = 0;
        for (int i = 0; i < adProvidersList.size(); i++) {
            InterstitialProvider intrProvider = adProvidersList.get(i);
            if (intrProvider.isAvailable()) {
                w = Integer.parseInt(intrProvider.getProvider().getProviderWeight());
                break;
            }
        }

        return w;
    }

    public final boolean isShowing() {
        return isShowing;
    }

    /**
     * @param adType interstitial || rewarded
     * @return true if an ad of the given type is ready
     */
    public final boolean isAvailable(String adType) {
        if (!isOnlyRTBWaterfall()) {
            for (int i = 0; i < adProvidersList.size(); i++) {
                InterstitialProvider intrProvider = adProvidersList.get(i);
                // An "interstitial" request accepts a provider of any type; other types must match
                // the provider's own type.
                if ((adType.equals("interstitial") ||
                        intrProvider.getAdType().equals(adType)) &&
                        intrProvider.isAvailable()) {

                    return true;
                }

            }

            // When no provider is ready and the chain is stopped at ACTIVE_PROVIDER_LIMIT, the
            // count is reset to 0 so providerLoadedSuccess can chain again from the provider
            // started next.
            if (!allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT) {
                loadedProviderCount = 0;
                startInitializationNextProvider(true); // after initialization->isAvailable can be true.
            }

            return false;

        } else {
            // When the last scan counted only RTB providers, the result is true without checking
            // them, since findProviderToShowAd starts an unloaded RTB provider when a show is
            // requested.
            return true;
        }
    }

    public final boolean isInitialized() {
        return adProvidersList.size() > 0;
    }

    /**
     * Show Interstitial
     */
    public final void showInterstitial() {
        // Ignored while an RTB provider started for an earlier request has not yet reported
        // success or failure.
        if (!isInitializedWaiting) {
            displayInterstitial("interstitial");
        }
    }

    /**
     * Show Interstitial
     */
    public final void showInterstitial(String adType) {
        if (!isInitializedWaiting) {
            displayInterstitial(adType);
        }
    }

    private void displayInterstitial(String adType) {
        if (!isInitialized()) {
            // An empty list cannot show anything now, so the flag makes providerLoadedSuccess call
            // displayInterstitial again once a provider loads. The search below still runs and
            // returns false.
            tryShowWhenNotInitialized = true;
            LogApi.send(aContext, adType, false, false, 0, 1, 0, 72417, null, "2");
        }

        boolean providerFound = findProviderToShowAd(aContext.getActivity(), adType);

        boolean notifyInterstitialListener = true;
        // The listener's return value decides whether to fall back to the reserved provider.
        // Without a listener, the fallback runs whenever a reserved provider exists.
        if (!providerFound && aContext.getInterstitialListener() != null) {
            notifyInterstitialListener = aContext.getInterstitialListener().onInterstitialFailedToShow(adType);
        }

        if (!providerFound && notifyInterstitialListener && reservedProvider != null) {
            try {
                // An RTB fallback is started, and its result arrives through
                // successInitRTBProvider or failureInitRTBProvider. A non-RTB one is shown
                // directly, without the availability or ban checks the search applies.
                if (reservedProvider.isRTB()) {
                    reservedProvider.initializeProviderSDK(aContext.getActivity());
                    isInitializedWaiting = true;
                } else {
                    reservedProvider.showAd();
                }
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[reserved] =%s= show.", adType, reservedProvider.getProvider().getProviderName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds provider to show ad.
     *
     * @param activity Activity
     * @return true if find one. Otherwise false
     */
    protected final boolean findProviderToShowAd(Activity activity, String adType) {
        return findProviderToShowAd(activity, adType, null, true);
    }

    /**
     * Finds provider to show ad.
     *
     * @param activity   Activity
     * @param adType     type
     * @param currentLog send log
     * @param withLimit  limit
     * @return true if find one. Otherwise false
     */
    protected final boolean findProviderToShowAd(Activity activity, String adType, LogApi currentLog, boolean withLimit) {
        // A null log means a fresh show request, so a new LogApi is made. Recursive calls and RTB
        // callbacks pass the same instance back in, so every step of one request goes to it.
        logApi = currentLog != null ? currentLog : getLogApi();
        isWithLimit = withLimit;

        if (adProvidersList.size() > 0) {
            if (adProvidersList.size() > adProviderIndex) {
                InterstitialProvider currentProvider = adProvidersList.get(adProviderIndex);
                if (adType.equals("interstitial") || currentProvider.getAdType().equals(adType)) {
                    // An unloaded RTB provider is started and the method reports success at once.
                    // The show or the continued search happens later in successInitRTBProvider or
                    // failureInitRTBProvider, and isInitializedWaiting blocks new requests until
                    // then.
                    if (currentProvider.isRTB() && !currentProvider.isAvailable()) {
                        isInitializedWaiting = true;
                        currentProvider.initializeProviderSDK(activity);
                        return true;

                    } else if (currentProvider.isAvailable() &&
                            (currentProvider.getProvider().shouldShow() || !isWithLimit)) {

                        // Reached when the provider is loaded and either shouldShow allows it or
                        // the search is on its pass without the limit.
                        tryShowWhenNotInitialized = false;
                        isShowing = true;
                        currentProvider.showAd();
                        currentProvider.getProvider().incShow();
                        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.", adType, adProviderIndex, currentProvider.getProvider().getProviderName()));
                        logApi.send(true, false, adProviderIndex, Integer.parseInt(currentProvider.getProvider().getProviderId()), currentProvider.getRtbProviderId(), 0, null);

                        reservedProvider = currentProvider;

                        // A show from the last list entry while the chain is stopped at
                        // ACTIVE_PROVIDER_LIMIT restarts it. Setting the count to 1 means the next
                        // load success raises it to 2, which again stops providerLoadedSuccess
                        // from chaining.
                        if (!allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT &&
                                adProviderIndex == adProvidersList.size() - 1) {
                            loadedProviderCount = 1; // Next init 2 providers
                            startInitializationNextProvider(true);
                        }

                        // The next request starts again from the head of the list.
                        adProviderIndex = 0;
                        return true;

                    } else {
                        // A provider that is unloaded or banned is started again so it can load
                        // for a later request; the miss is logged and the walk moves on. Example:
                        // with [A loaded but banned, B unloaded] and the limit on, A and B are
                        // restarted, the index reaches 2, bans are reset, and the walk reruns from
                        // 0 without the limit, so A is shown.
                        currentProvider.initializeProviderSDK(activity);
                        logApi.send(false, false, adProviderIndex, Integer.parseInt(currentProvider.getProvider().getProviderId()), currentProvider.getRtbProviderId(), 72414, null);
                        adProviderIndex++;
                        // Only the ban-honouring pass wraps around. The second pass runs without
                        // the limit and ends in the end-of-list branch, which bounds the recursion
                        // to two passes.
                        if (isWithLimit && adProviderIndex >= adProvidersList.size()) {
                            adProviderIndex = 0;
                            resetBan();
                            return findProviderToShowAd(activity, adType, logApi, false);
                        }

                        return findProviderToShowAd(activity, adType, logApi, isWithLimit);
                    }
                } else {
                    // A provider of another type is skipped without being started.
                    adProviderIndex++;
                    return findProviderToShowAd(activity, adType, logApi, isWithLimit);
                }

            } else {

                // Reached after the walk passes the end of the list. The index is reset, and if
                // the chain is stopped at ACTIVE_PROVIDER_LIMIT another provider is started, so a
                // later request may find one loaded.
                adProviderIndex = 0;
                if (!allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT) {
                    loadedProviderCount = 0;
                    startInitializationNextProvider(true);
                }

                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider. Probably was initialized wrong adType.", adType));
                logApi.send(false, false, -2, 1, 0, 72414, null);

                return false;
            }

        } else {
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no ready %s AdProviders. Please check WelviTo.isAvailableAd(WelviTo.%s) method or use callbacks.", adType, adType.toUpperCase()));
            logApi.send(false, false, 0, 1, 0, 72416, null);
            return false;
        }
    }

    /**
     * Clears each provider's ban state through its DTO before the walk restarts from index 0.
     */
    private void resetBan() {
        for (int i = 0; i < adProvidersList.size(); i++) {
            adProvidersList.get(i).getProvider().resetBan();
        }
    }

    /**
     * Should be called on Interstitial Load Success.
     *
     * @param provider
     * @param adType
     */
    protected final void providerLoadedSuccess(InterstitialProvider provider, String adType) {
        // Each success raises the count, and below ACTIVE_PROVIDER_LIMIT the next provider is
        // started. After a fresh list, two successes stop the chain: the first makes the count 1
        // and starts another provider, and the second makes it 2.
        loadedProviderCount++;
        // A show requested before the list existed is retried now, unless an ad is already on
        // screen.
        if (tryShowWhenNotInitialized && !isShowing()) {
            displayInterstitial(adType);
        }

        if (loadedProviderCount < ACTIVE_PROVIDER_LIMIT) {
            startInitializationNextProvider(true);
        }

        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %sProvider %s loaded success.", adType, provider.getProvider().getProviderName()));

        // The latest loaded provider becomes the fallback and the target of dismiss.
        reservedProvider = provider;
    }

    final void startInitializationNextProvider() {
        startInitializationNextProvider(true);
    }

    /**
     * Each pass scans the list in order and starts the first qualifying non-RTB provider, at most
     * one per pass. With withJump, providers already started, loaded or failed are skipped. If the
     * scan reaches the last entry and skips it, a second pass runs without withJump and restarts
     * the first non-RTB provider, so initialization cycles back to the head. Example: [A loaded, B
     * failed] skips both, then restarts A. Otherwise the loop stops after one pass.
     */
    final void startInitializationNextProvider(boolean withJump) {
        boolean loadedProviderFound = false;

        while (!allInitialized) {
            rtbProviderCount = 0;
            for (int i = 0; i < adProvidersList.size(); i++) {
                InterstitialProvider currentProvider = adProvidersList.get(i);
                if (currentProvider.isRTB()) {
                    rtbProviderCount++;
                    continue;
                }

                if (currentProvider.getInitializationState() != 0 && withJump) {
                    if (i == adProvidersList.size() - 1) { // Needed for circled initialization
                        loadedProviderFound = true;
                    }

                    continue;
                }
                // Starting the last entry ends the round. Otherwise a later call, from a load
                // result or the periodic check, starts the next provider.
                currentProvider.initializeProviderSDK(aContext.getActivity());
                if (i == adProvidersList.size() - 1) { // Needed for circled initialization
                    allInitialized = true;
                }
                // Only one provider is initialized per call
                break;
            }

            // When the scan counted every entry as RTB, there is nothing to start in advance, so
            // the round is marked complete.
            if (isOnlyRTBWaterfall()) {
                allInitialized = true;
            }

            // The second pass happens only once: withJump is cleared, so the next check falls
            // through to break.
            if (loadedProviderFound && withJump) {
                withJump = false;
            } else {
                break;
            }
        }
    }

    /**
     * Builds the provider list for the given ad type and starts initializing the providers.
     *
     * @param adType        interstitial or rewarded
     * @param providersList adProviders with filled fields like "adType" "providerName", etc.
     */
    public final void createProviderPriorityLists(String adType, InterstitialAdProviderPopulateAdapter providersList) {
        AdsATALog.i(String.format("WelviToSDK: %s module initialization started.", adType));

        try {
            // Only the type, walk index, RTB count and list are reset here; the other counters and
            // flags carry over.
            mAdType = adType;
            adProviderIndex = 0;
            rtbProviderCount = 0;
            adProvidersList = new ArrayList<>();
            providersList.populate(adProvidersList);
            if (adProvidersList.size() > 0) {
                // The first entry serves as the fallback until a provider loads or is shown.
                reservedProvider = adProvidersList.get(0);
                initializeAllProviders();
                AdsATALog.i(String.format("==========\nWelviToSDK: Instantiating %sProvider with the highest eCPM...", adType));
            } else {
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider for further initialization.", adType));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void initializeAllProviders() {
        startInitializationNextProvider(true);

        // Polling is skipped for an RTB-only list, whose providers are started only when a show is
        // requested.
        if (!isOnlyRTBWaterfall()) {
            checkInitialization();
        }
    }

    /**
     * Keeps at most one check pending; the future is cleared when the task runs. After every
     * provider is started with none available, a load failure is reported and allInitialized is
     * cleared so the round starts over. The worker only waits; the check runs on the main thread,
     * where the callbacks change the same fields.
     */
    final void checkInitialization() {
        if (checkInitializationWorker == null) {
            checkInitializationWorker = Executors.newSingleThreadScheduledExecutor();
        }

        if (checkInitializationFuture == null) {
            checkInitializationFuture = checkInitializationWorker.schedule(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            checkInitializationFuture = null;
                            // Polling continues only while no load has been counted; once a
                            // provider loads, no further check is scheduled.
                            if (loadedProviderCount == 0) {
                                if (allInitialized && !isAvailable(mAdType)) {
                                    notifyInterstitialLoadFail();
                                    allInitialized = false;
                                }
                                // Starts another provider before re-arming the check. The future
                                // was cleared above, so the new schedule is not refused.
                                startInitializationNextProvider();
                                checkInitialization();
                            }
                        }
                    });
                }

            }, REINIT_INTERVAL_SEC, TimeUnit.SECONDS);
        }
    }

    public final void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("WelviToSDK: " + getClass().getName() + ".updateProvidersSDK(" + action + ")");
        // Any lifecycle change other than RESUME drops a pending show request.
        if (action != ProviderUpdateAction.RESUME) {
            tryShowWhenNotInitialized = false;
        }

        for (int i = 0; i < adProvidersList.size(); i++) {
            InterstitialProvider currentAdProv = adProvidersList.get(i);
            // Providers that were never started are left alone.
            if (currentAdProv.getInitializationState() != 0) {
                currentAdProv.updateProviderSDK(action, activity);
            }
        }
    }

    protected final void initializeProviderCrash(InterstitialProvider provider) {
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: Provider %s initialize crash.", provider.getProvider().getProviderName()));
        if (provider != null && provider.getProvider() != null) {
            LogApi.send(aContext, mAdType, false, false, -3, Integer.parseInt(provider.getProvider().getProviderId()), provider.getRtbProviderId(), 72418, null, "I");
        }
    }

    public final void dismiss() {
        // Dismissal goes to the reserved provider, which is the latest one shown or loaded.
        if (reservedProvider != null) {
            reservedProvider.dismiss();
        }
    }

    protected final boolean isFirstAdLoad() {
        return firstAdLoad;
    }

    protected final void notifyFirstInterstitialLoad(final String provider) {
        firstAdLoad = false;
        final Activity activity = aContext.getActivity();
        // Like the other notify methods, the callback is posted to the UI thread and dropped when
        // there is no listener or no current activity.
        if (aContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aContext.getInterstitialListener().onFirstInterstitialLoad(mAdType, provider);
                }
            });
        }
    }

    protected final void notifyInterstitialLoadFail() {
        final Activity activity = aContext.getActivity();
        if (aContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aContext.getInterstitialListener().onInterstitialFailLoad(mAdType, "No Fill");
                }
            });
        }
    }

    protected final void notifyInterstitialStarted(final String adType, final String provider) {
        final Activity activity = aContext.getActivity();
        if (aContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aContext.getInterstitialListener().onInterstitialStarted(adType, provider);
                }
            });
        }
    }

    protected final void notifyInterstitialClicked(final InterstitialProvider providerInst) {
        final Activity activity = aContext.getActivity();
        if (aContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The click is logged under the provider's position in the list, or -1 if it
                    // is no longer in it, using the log of the current show when one exists.
                    LogApi api = logApi != null ? logApi : getLogApi();
                    api.send(true, true, adProvidersList.indexOf(providerInst), Integer.parseInt(providerInst.getProvider().getProviderId()),
                            providerInst.getRtbProviderId(), 0, null);
                    aContext.getInterstitialListener().onInterstitialClicked(providerInst.getAdType(),
                            providerInst.getProvider().getProviderName());
                }
            });
        }
    }

    protected final void notifyInterstitialClosed(final String adType, final String provider) {
        // Dropping the log makes the next show request create a fresh LogApi. Clearing isShowing
        // lets a pending show retry in providerLoadedSuccess.
        logApi = null;
        isShowing = false;
        final Activity activity = aContext.getActivity();
        if (aContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aContext.getInterstitialListener().onInterstitialClosed(adType, provider);
                }
            });
        }
    }

    public final void notifyRewardedCompleted(final String adProvider) {
        final Activity activity = aContext.getActivity();
        if (aContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RewardedAdValues rewardedAdValues = aContext.getCurrencySettings();
                    aContext.getInterstitialListener().onRewardedCompleted(adProvider,
                            rewardedAdValues.getName(), rewardedAdValues.getValue());
                }
            });
        }
    }

    private LogApi getLogApi() {
        // A new logger per call, bound to the current ad type.
        return new LogApi(aContext, mAdType);
    }

    protected final boolean isOnlyRTBWaterfall() {
        // Uses the count left by the last scan in startInitializationNextProvider. That scan stops
        // at the first provider it starts, so RTB entries after that point are not counted.
        return rtbProviderCount == adProvidersList.size();
    }

    public final void failureInitRTBProvider(Activity activity, InterstitialProvider currentProvider, String adType) {
        // Releases the show-request block, logs the miss under the current index, and resumes the
        // walk at the next provider, as findProviderToShowAd does for a provider that cannot show.
        isInitializedWaiting = false;
        LogApi api = logApi != null ? logApi : getLogApi();
        api.send(false, false, adProviderIndex, Integer.parseInt(currentProvider.getProvider().getProviderId()), currentProvider.getRtbProviderId(), 72414, null);
        adProviderIndex++;
        boolean providerFound = true;
        // Passing the end on the ban-honouring pass resets bans and reruns from 0 with the limit
        // off, mirroring the wrap in findProviderToShowAd. Without an activity, no search runs and
        // no failure is reported.
        if (isWithLimit && adProviderIndex >= adProvidersList.size()) {
            adProviderIndex = 0;
            resetBan();

            if (activity != null) {
                providerFound = findProviderToShowAd(activity, adType, api, !isWithLimit);
            }
        } else {
            if (activity != null) {
                providerFound = findProviderToShowAd(activity, adType, api, isWithLimit);
            }
        }
        // The listener's return value is not used here; this path has no fallback to the reserved
        // provider.
        if (!providerFound && aContext.getInterstitialListener() != null) {
            aContext.getInterstitialListener().onInterstitialFailedToShow(adType);
        }
    }

    public final void successInitRTBProvider(Activity activity, InterstitialProvider reservedProvider, String adType) {
        isInitializedWaiting = false;
        LogApi api = logApi != null ? logApi : getLogApi();

        // Repeats the show step of findProviderToShowAd for the RTB provider that just started.
        // The parameter shadows the field of the same name, which is set below.
        if (reservedProvider.isAvailable() &&
                (reservedProvider.getProvider().shouldShow() || !isWithLimit)) {

            tryShowWhenNotInitialized = false;
            isShowing = true;
            reservedProvider.showAd();
            reservedProvider.getProvider().incShow();
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.", adType, adProviderIndex, reservedProvider.getProvider().getProviderName()));
            api.send(true, false, adProviderIndex, Integer.parseInt(reservedProvider.getProvider().getProviderId()), reservedProvider.getRtbProviderId(), 0, null);

            this.reservedProvider = reservedProvider;

            if (!allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT &&
                    adProviderIndex == adProvidersList.size() - 1) {
                loadedProviderCount = 1; // Next Init 2 providers
                startInitializationNextProvider(true);
            }

            adProviderIndex = 0;

        } else {
            // A started provider that is unavailable or banned is handled as a failed start, and
            // the walk continues.
            failureInitRTBProvider(activity, reservedProvider, adType);
        }
    }
}
