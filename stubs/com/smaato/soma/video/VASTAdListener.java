/*
 * Stand-in for the Smaato SDK (com.smaato.soma), which can't be had here: no ad is fetched.
 * What a Video tells its listener.
 */
package com.smaato.soma.video;

public interface VASTAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
