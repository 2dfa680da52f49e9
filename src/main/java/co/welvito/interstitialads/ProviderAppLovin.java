package co.welvito.interstitialads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import co.welvito.logger.AdsATALog;

/**
 * AppLovin reads its SDK key from the app's manifest, meta-data "applovin.sdk.key".
 */
public final class ProviderAppLovin {

    /**
     * @return true when the manifest holds the key; otherwise it logs what is missing
     */
    public static boolean checkKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.getString("applovin.sdk.key") != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* Reported below */
        }
        AdsATALog.e("AppLovin SDK key is missing: add meta-data applovin.sdk.key to the manifest");
        return false;
    }
}
