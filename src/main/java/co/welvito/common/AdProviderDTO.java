package co.welvito.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AdProviderDTO class to store parsed data about provider.
 */
public final class AdProviderDTO implements IAdProviderDTO {

    private String appKey;
    private String providerId;
    private String providerName;
    private String weight;
    private String appId;
    private int appIdInt;
    private String ecpm;
    private int maxShows = 0;
    private int inactiveTimeout = 0;
    private int showCount = 0;
    private long lastShowTime = 0;

    /**
     * Gets provider name.
     *
     * @return Provider name.
     */
    @Override
    public final String getProviderName() {
        return providerName;
    }

    /**
     * Gets provider id.
     *
     * @return Provider id.
     */
    @Override
    public final String getProviderId() {
        return providerId;
    }

    /**
     * Gets provider weight.
     *
     * @return Provider weight.
     */
    @Override
    public final String getProviderWeight() {
        return weight;
    }

    /**
     * Gets provider effective CPM.
     *
     * @return Provider effective CPM.
     */
    @Override
    public final String getProviderECPM() {
        return ecpm;
    }

    /**
     * Sets provider name.
     *
     * @param key Provider name.
     */
    @Override
    public final void setProviderName(String key) {
        this.providerName = key;
    }

    /**
     * Sets provider id.
     *
     * @param key Provider id.
     */
    @Override
    public final void setProviderId(String key) {
        this.providerId = key;
    }

    /**
     * Sets provider weight.
     *
     * @param key Provider weight.
     */
    @Override
    public final void setProviderWeight(String key) {
        this.weight = key;
    }

    /**
     * Sets provider effective CPM.
     *
     * @param key Provider effective CPM.
     */
    @Override
    public final void setProviderECPM(String key) {
        this.ecpm = key;
    }

    /**
     * Sets app id.
     *
     * @param key Application id.
     */
    @Override
    public final void setAppId(String key) {
        this.appId = key;
    }

    /**
     * Gets application id.
     *
     * @return Application id.
     */
    @Override
    public final String getAppId() {
        return this.appId;
    }

    public final void setAppIdInt(int key) {
        this.appIdInt = key;
    }

    public final int getAppIdInt() {
        return this.appIdInt;
    }

    /**
     * Sets application key.
     *
     * @param key Application key.
     */
    @Override
    public final void setAppKey(String key) {
        this.appKey = key;
    }

    /**
     * Gets application key.
     *
     * @return Application key.
     */
    @Override
    public final String getAppKey() {
        return this.appKey;
    }

    public final int getMaxShows() {
        return maxShows;
    }

    public final void setMaxShows(int maxShows) {
        this.maxShows = maxShows;
    }

    public final int getInactiveTimeout() {
        return inactiveTimeout;
    }

    public final void setInactiveTimeout(int inactiveTimeout) {
        this.inactiveTimeout = inactiveTimeout;
    }

    public final void incShow() {
        showCount++;
        // Whole seconds since the epoch, the same unit shouldShow compares against
        // inactiveTimeout.
        lastShowTime = (new Date().getTime() / 1000L);
    }

    public final boolean shouldShow() {
        // Capping applies only when both maxShows and inactiveTimeout are nonzero. With maxShows 3
        // and timeout 60, a third show at t=100 s blocks the provider until t=160 s, when the
        // counter resets.
        if (maxShows != 0 && inactiveTimeout != 0 && showCount >= maxShows) {
            if ((new Date().getTime() / 1000L) - lastShowTime >= inactiveTimeout) {
                showCount = 0;
            } else {
                return false;
            }
        }
        return true;
    }

    public final void resetBan() {
        // Clears the count only; lastShowTime is kept.
        showCount = 0;
    }

    private List<BannerSize> sizes = new ArrayList<>();

    public final void addSize(int width, int height, String appId, String appKeys) {
        BannerSize bannerSize = new BannerSize();
        bannerSize.width = width;
        bannerSize.height = height;
        bannerSize.appId = appId;
        bannerSize.appKey = appKeys;

        // Append, unless wider than the current first entry
        int pos = sizes.size();
        // Only the first entry is compared, so the list is not fully sorted: widths 320, 300, 310
        // give [320, 300, 310], then 728 gives [728, 320, 300, 310].
        if (sizes.size() > 0) {
            BannerSize firstBanner = sizes.get(0);
            if (bannerSize.width > firstBanner.width) {
                pos = 0;
            }
        }
        sizes.add(pos, bannerSize);
    }

    public final BannerSize getBannerForSize(int width, int height) {
        BannerSize bannerSize = new BannerSize();
        bannerSize.width = width;
        bannerSize.height = height;
        bannerSize.appId = appId;
        bannerSize.appKey = appKey;

        BannerSize adSize = bannerSize;

        // With no constraint on either axis the list is skipped and the provider's own appId and
        // appKey are used.
        if (width <= 0 && height <= 0) {
            return adSize;
        }

        for (BannerSize size : sizes) {
            // The first entry in list order that fits wins; a width or height of zero or less
            // leaves that axis unconstrained.
            if ((width >= size.width || width <= 0) && (height >= size.height || height <= 0)) {
                adSize = size;
                break;
            }
        }

        // When nothing fits, the requested size with the provider's own appId and appKey is
        // returned.
        return adSize;
    }

    public static class BannerSize {
        int width;
        int height;
        String appId;
        String appKey;

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }
}
