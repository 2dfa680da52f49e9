/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: no ad
 * is fetched.
 * Present so that a probe for the SDK by this class name finds it; its members are not called.
 */
package com.google.android.gms.ads;

public final class InterstitialAd {
}
