/*
 * Stand-in for the Avocarrot SDK (com.avocarrot.androidsdk), which can't be had here: no ad is
 * fetched.
 * What a load tells; each callback does nothing unless overridden.
 */
package com.avocarrot.androidsdk;

import java.util.List;

public class AvocarrotCustomListener {

    public void onAdLoaded(List<CustomModel> ads) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdError(AdError error) {
    }
}
