/*
 * Holds the ad SDK's shared state: the current Activity, one manager per ad kind, provider
 * settings parsed from server JSON, targeting parameters, disabled providers and a few flags. The
 * constructor builds the managers, each handed this context, and creates the maps. setContext must
 * run before getContext or getActivity return anything, and it also checks the Google Play
 * Services version and reads the plugin type from manifest meta-data. prepareProviders passes the
 * server JSON to an AdProviderParser bound to this context and stores the reward settings. The
 * maps are plain HashMaps returned directly by their getters, so changes made through a returned
 * map change this context.
 */
package co.welvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import co.welvito.adbanner.BannerAdsManager;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;
import co.welvito.nativeads.NativeAdsManager;
import co.welvito.nativeads.OnNativeAdsAvailabilityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The WelviToContext class is used to store such information as context,
 * Activity, WelviTo key, InterstitialListener and
 * OnNativeAdsAvailabilityListener.
 */
public final class WelviToContext {

    /**
     * Stays null until setContext; getContext and getActivity return this same object.
     */
    private Activity gContext;
    private InterstitialListener interstitialListener;
    private BannerAdsManager bannerAdsManager;
    private InterstitialAdsManager interstitialAdsManager;
    /**
     * This and the next two fields, plus interstitialAdsManager, are four separate
     * InterstitialAdsManager instances, so the interstitial, image, video and rewarded getters
     * each return a different object.
     */
    private InterstitialAdsManager imageAdsManager;
    private InterstitialAdsManager videoAdsManager;
    private InterstitialAdsManager rewardedAdsManager;
    private NativeAdsManager nativeAdsManager;
    private String welvitoSdkKey;
    private String adId;
    private OnNativeAdsAvailabilityListener onNativeAdsAvailabilityListener;

    private WelviToSdkPlugin welvitoSdkPlugin;

    /**
     * Boxed flags that start at false and change only through their setters.
     */
    private Boolean isWaterFallInitialized = false;
    private Boolean isModerated = false;
    private Boolean isInHouseUsed = false;

    /**
     * Default reward values, used until prepareProviders replaces them with what
     * parseCurrencySettings reads under the "reward" key.
     */
    private RewardedAdValues currencySettings = new RewardedAdValues("", "0");

    /**
     * Threshold for the major version of Google Play Services. For example, "9.8.77" has major
     * version 9, which is below it.
     */
    static final int MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT = 10;

    /**
     * Keyed by ad type. Each list holds provider names, and disableProvider keeps them free of
     * duplicates.
     */
    private Map<String, List<String>> disabledProviders;

    /**
     * The outer key is the provider name and the inner key is the ad type.
     */
    private Map<String, Map<String, AdProviderDTO>> providersMap;
    /* Personagraph */
    private Personagraph personagraph;

    public final Personagraph getPersonagraph() {
        return personagraph;
    }

    /**
     * Created empty in the constructor; within this class it is only exposed through
     * getProvidersQueues.
     */
    private Map<String, List<String>> providersQueues;
    private Map<String, String> targetingParams;

    /**
     * Constructs an WelviToContext class object.
     *
     * @param welvito The WelviTo instance; must not be null.
     */
    public WelviToContext(WelviTo welvito) {
        // The WelviTo argument is only checked for null; all managers below receive this context
        // before the constructor has finished.
        if (welvito != null) {
            // Both lookups must succeed before Personagraph is built. If either class is absent,
            // the error is caught and logged and personagraph stays null, so callers of
            // getPersonagraph must handle null.
            try {
                Class.forName("co.welvito.common.Personagraph");
                Class.forName("com.personagraph.api.PGAgent");
                personagraph = new Personagraph(this);
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                AdsATALog.i("Personagraph is not installed");
            }
            /* Personagraph finished */
            interstitialAdsManager = new InterstitialAdsManager(this);
            imageAdsManager = new InterstitialAdsManager(this);
            videoAdsManager = new InterstitialAdsManager(this);
            rewardedAdsManager = new InterstitialAdsManager(this);
            nativeAdsManager = new NativeAdsManager(this);
            bannerAdsManager = new BannerAdsManager(this);
            providersMap = new HashMap<>();
            providersQueues = new HashMap<>();
            targetingParams = new HashMap<>();
            disabledProviders = new HashMap<>();
        }
        else {
            throw new IllegalArgumentException("WelviTo can't be null");
        }
    }

    /**
     * Gets the InterstitialAdsManager.
     *
     * @return The InterstitialAdsManager.
     */
    public final InterstitialAdsManager getInterstitialAdsManager() {
        return interstitialAdsManager;
    }

    public final InterstitialAdsManager getImageAdsManager() {
        return imageAdsManager;
    }

    public final InterstitialAdsManager getVideoAdsManager() {
        return videoAdsManager;
    }

    public final InterstitialAdsManager getRewardedAdsManager() {
        return rewardedAdsManager;
    }

    /**
     * Gets the NativeAdsManager.
     *
     * @return The NativeAdsManager.
     */
    public final NativeAdsManager getNativeAdsManager() {
        return nativeAdsManager;
    }

    /**
     * Gets the BannerAdsManager.
     *
     * @return The BannerAdsManager.
     */
    public final BannerAdsManager getBannerAdsManager() {
        return bannerAdsManager;
    }

    /**
     * Sets the InterstitialListener.
     *
     * @param listener The InterstitialListener.
     */
    public final void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Gets the InterstitialListener.
     *
     * @return The InterstitialListener.
     */
    public final InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * Sets the OnNativeAdsAvailabilityListener.
     *
     * @param listener The OnNativeAdsAvailabilityListener.
     */
    public final void setOnNativeAdsAvailabilityListener(
        OnNativeAdsAvailabilityListener listener) {
        onNativeAdsAvailabilityListener = listener;
    }

    /**
     * Gets the OnNativeAdsAvailabilityListener.
     *
     * @return The OnNativeAdsAvailabilityListener.
     */
    public final OnNativeAdsAvailabilityListener getOnNativeAdsAvailabilityListener() {
        return onNativeAdsAvailabilityListener;
    }

    /**
     * Sets Activity.
     *
     * @param activity The Activity.
     */
    public final void setContext(Activity activity) {
        // The Activity is stored first because both calls below read it through getContext.
        gContext = activity;

        // This only logs when the version is too old; setup continues either way.
        checkGooglePlayServicesVersion();

        // Effective only on the first call: once welvitoSdkPlugin is set, later activities do not
        // re-read the manifest.
        loadMetadata();
    }

    /**
     * Gets Activity.
     *
     * @return The Activity.
     */
    public final Activity getActivity() {
        return gContext;
    }

    /**
     * Gets Context.
     *
     * @return The Context.
     */
    public final Context getContext() {
        return gContext;
    }

    /**
     * Gets the SDK plugin.
     *
     * @return The SDK plugin.
     */
    public final WelviToSdkPlugin getSdkPlugin() {
        return welvitoSdkPlugin;
    }

    /**
     * Gets key from WelviTo.
     *
     * @return The WelviTo key.
     */
    public final String getSdkKey() {
        return welvitoSdkKey;
    }

    /**
     * Sets key on WelviTo.
     *
     * @param key The WelviTo key.
     */
    public final void setSdkKey(String key) {
        welvitoSdkKey = key;
    }

    public final void setAdId(String id) {
        adId = id;
    }

    public final String getAdId() {
        return adId;
    }

    private void loadMetadata() {
        // ANDROID is assigned before the lookup, so any failure below leaves ANDROID in place, and
        // later calls skip the whole block because the field is no longer null.
        if (welvitoSdkPlugin == null) {
            welvitoSdkPlugin = WelviToSdkPlugin.ANDROID;
            try {
                ApplicationInfo ai = gContext.getPackageManager().getApplicationInfo(
                        gContext.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has no meta-data entries; getString then
                // throws a NullPointerException, which is caught below and leaves ANDROID.
                Bundle bundle = ai.metaData;

                String name = bundle.getString("welvito.sdk.plugin");
                if (name == null) {
                    Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: welvito.sdk.plugin");
                }
                // fromName gives ANDROID for a null or unknown name, so a missing entry logs an
                // error but still ends with ANDROID.
                welvitoSdkPlugin = WelviToSdkPlugin.fromName(name);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
            } catch (RuntimeException e) {
                Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
            } catch (Exception e) {
                Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
        }

    }

    /**
     * Sets ids of providers on WelviTo.
     *
     * @param data JSON object, which contain ids of providers.
     */
    public final void prepareProviders(JSONObject data) {
        // The parser receives this context; the reward settings are then read from the same JSON.
        AdProviderParser adProviderParser = new AdProviderParser(this);
        adProviderParser.parse(data);
        currencySettings = AdProviderParser.parseCurrencySettings(data, "reward");
    }

    public final RewardedAdValues getCurrencySettings() {
        return currencySettings;
    }

    public final Map<String, List<String>> getProvidersQueues() {
        return providersQueues;
    }

    public final Map<String, Map<String, AdProviderDTO>> getProvidersMap() {
        return providersMap;
    }

    public final void putProvider(String name, String adType, AdProviderDTO provider) {
        // The per-name inner map (keyed by ad type) is created on first use; a second provider
        // with the same name and ad type replaces the first.
        Map<String, AdProviderDTO> providers = providersMap.get(name);
        if (providers == null) {
            providers = new HashMap<>();
            providersMap.put(name, providers);
        }
        providers.put(adType, provider);
    }

    /**
     * Null when either the name or the ad type is unknown.
     */
    public final AdProviderDTO getProvider(String name, String adType) {
        AdProviderDTO adProviderDTO = null;

        Map<String, AdProviderDTO> providers = providersMap.get(name);
        if (providers != null) {
            adProviderDTO = providers.get(adType);
        }

        return adProviderDTO;
    }

    public final void setTargetingParam(String key, String value) {
        targetingParams.put(key, value);
    }

    public final String getTargetingParam(String key) {
        return targetingParams.get(key);
    }

    public final Map<String, String> getTargetingParams() {
        return targetingParams;
    }

    public final void disableProvider(String adType, String name) {
        // The list for an ad type is created on first use. Disabling ("banner", "x") twice still
        // leaves a single entry.
        List<String> list = disabledProviders.get(adType);
        if (list == null) {
            list = new ArrayList<>();
            disabledProviders.put(adType, list);
        }
        if (!list.contains(name)) {
            list.add(name);
        }
    }

    public final boolean isProviderDisabled(String adType, String name) {
        // Ad types that were never disabled return false without creating a list.
        List<String> list = disabledProviders.get(adType);
        if (list == null) {
            return false;
        } else {
            return list.contains(name);
        }
    }

    public final boolean isWaterFallInitialized() {
        return isWaterFallInitialized;
    }

    public final void setIsWaterFallInitialized(Boolean isWaterFallInitialized) {
        this.isWaterFallInitialized = isWaterFallInitialized;
    }

    public final boolean isModerated() {
        return isModerated;
    }

    public final void setIsModerated(Boolean isModerated) {
        this.isModerated = isModerated;
    }

    /**
     * The getter and setter share the name isInHouseUsed and differ only by the Boolean parameter.
     */
    public final Boolean isInHouseUsed() {
        return isInHouseUsed;
    }

    public final void isInHouseUsed(Boolean isInHouseUsed) {
        this.isInHouseUsed = isInHouseUsed;
    }

    /**
     * Returns "0.0" when no context is set yet or the Play Services package is not installed.
     */
    public final String getGooglePlayServicesVersion() {
        String gmsVersion = "0.0";
        if (getContext() == null) {
            return gmsVersion;
        }

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0);
            gmsVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /* Nothing to do */
        }

        return gmsVersion;
    }

    /**
     * Returns true only when the provider id and the installed major version fall on the same side
     * of 10. For example, provider 12 with "11.0.55" gives major 11, both at least 10, so true;
     * provider 5 with "9.8" is true; provider 12 with "9.8" is false. Provider id 0 is always
     * false, and with Play Services absent ("0.0") any provider below 10 passes.
     */
    public final boolean isGooglePlayServicesValidForProvider(int providerId) {
        String version = getGooglePlayServicesVersion();
        if (version == null || providerId == 0) {
            return false;
        }

        int majorVersion;

        // Splits on the literal dot, and the first segment is parsed as the major version.
        String[] parts = version.split("\\.");
        majorVersion = parts.length > 0 ?
                Integer.parseInt(parts[0]) : 0;

        if (providerId >= MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT
                && majorVersion >= MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT
                || providerId < MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT
                && majorVersion < MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT) {
            return true;
        }

        return false;
    }

    /**
     * Runs on every setContext call and reports only through the log.
     */
    public final void checkGooglePlayServicesVersion() {
        String version = getGooglePlayServicesVersion();
        if (version == null) {
            AdsATALog.e("Undefined Google Play Services version. Please check for include "
                    + "google play services library 10.2.0+");
        }

        int majorVersion;

        String[] parts = version.split("\\.");
        majorVersion = parts.length > 0 ?
                Integer.parseInt(parts[0]) : 0;

        // For example, "9.8.77" gives major 9 and logs the error, while "10.2.0" passes silently.
        if (majorVersion < MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT) {
            AdsATALog.e("Google Play Services version is " + version + ". It must be 10.2.0 or higher");
        }
    }
}
