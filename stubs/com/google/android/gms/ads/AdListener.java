/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: no ad
 * is fetched.
 * Hears a failed load; does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
