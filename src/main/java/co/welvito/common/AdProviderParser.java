package co.welvito.common;

import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the config into a WelviToContext:
 * <pre>
 * {"providers": {"video": [{"name": "smaato", "id": "12", "appId": "1100042525",
 *                           "appKey": "130626426", "weight": "100", "ecpm": "2.5",
 *                           "maxShows": 3, "inactiveTimeout": 60,
 *                           "sizes": [{"width": 320, "height": 50, "appId": "..", "appKey": ".."}]}],
 *                "native": [...]},
 *  "reward": {"name": "coins", "value": "10"}}
 * </pre>
 * Each ad type's queue keeps the order of its list. Providers are stored by name, then ad type.
 */
public final class AdProviderParser {

    private final WelviToContext aContext;

    public AdProviderParser(WelviToContext context) {
        this.aContext = context;
    }

    /**
     * An entry without a name or a numeric id, or an ad type that is not a list, is skipped
     * with a log line; the rest is read.
     */
    public final void parse(JSONObject data) {
        JSONObject adTypes = data != null ? data.optJSONObject("providers") : null;
        if (adTypes == null) {
            AdsATALog.e("WelviToSDK: config has no providers");
            return;
        }

        Iterator<String> keys = adTypes.keys();
        while (keys.hasNext()) {
            String adType = keys.next();
            JSONArray list = adTypes.optJSONArray(adType);
            if (list == null) {
                AdsATALog.e("WelviToSDK: providers of " + adType + " are not a list");
                continue;
            }

            List<String> queue = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                AdProviderDTO provider = item != null ? parseProvider(item) : null;
                if (provider == null) {
                    AdsATALog.e("WelviToSDK: skipped " + adType + " provider " + list.opt(i));
                    continue;
                }
                aContext.putProvider(provider.getProviderName(), adType, provider);
                queue.add(provider.getProviderName());
            }
            aContext.getProvidersQueues().put(adType, queue);
        }
        aContext.setIsWaterFallInitialized(true);
    }

    private AdProviderDTO parseProvider(JSONObject item) {
        String name = item.optString("name", "");
        String id = item.optString("id", "");
        if (name.length() == 0 || !Utilities.tryParseInt(id)) {
            return null;
        }

        AdProviderDTO provider = new AdProviderDTO();
        provider.setProviderName(name);
        provider.setProviderId(id);
        provider.setAppId(item.optString("appId", null));
        provider.setAppKey(item.optString("appKey", null));
        provider.setProviderWeight(item.optString("weight", "0"));
        provider.setProviderECPM(item.optString("ecpm", "0"));
        if (Utilities.tryParseInt(provider.getAppId())) {
            provider.setAppIdInt(Integer.parseInt(provider.getAppId()));
        }
        provider.setMaxShows(item.optInt("maxShows", 0));
        provider.setInactiveTimeout(item.optInt("inactiveTimeout", 0));

        JSONArray sizes = item.optJSONArray("sizes");
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            JSONObject size = sizes.optJSONObject(i);
            if (size != null) {
                provider.addSize(size.optInt("width"), size.optInt("height"),
                        size.optString("appId", provider.getAppId()),
                        size.optString("appKey", provider.getAppKey()));
            }
        }
        return provider;
    }

    /**
     * The reward under the given key, e.g. {"name": "coins", "value": "10"}; without one, the
     * empty default ("", "0").
     */
    public static RewardedAdValues parseCurrencySettings(JSONObject data, String key) {
        JSONObject reward = data != null ? data.optJSONObject(key) : null;
        if (reward == null) {
            return new RewardedAdValues("", "0");
        }
        return new RewardedAdValues(reward.optString("name", ""), reward.optString("value", "0"));
    }
}
