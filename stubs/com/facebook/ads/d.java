/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads, shrunk names as the code
 * calls them), which can't be had here: no ad is fetched.
 * The ad listener.
 */
package com.facebook.ads;

public interface d {
    void onError(a_2 ad, c error);

    void onAdLoaded(a_2 ad);

    void onAdClicked(a_2 ad);

    void onLoggingImpression(a_2 ad);
}
