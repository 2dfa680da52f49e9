/*
 * Stand-in for the InMobi SDK (com.inmobi), which can't be had here: no ad is fetched.
 * init(activity, accountId) keeps the account the ads are loaded for.
 */
package com.inmobi.sdk;

import android.app.Activity;

public final class InMobiSdk {

    private static String accountId;

    public static void init(Activity activity, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static String getAccountId() {
        return accountId;
    }
}
