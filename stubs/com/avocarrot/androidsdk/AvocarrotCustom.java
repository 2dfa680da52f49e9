/*
 * Stand-in for the Avocarrot SDK (com.avocarrot.androidsdk), which can't be had here: no ad is
 * fetched.
 * loadAd answers its listener on the main thread: one ad whose texts come from the API key and
 * placement, or an error when either is missing.
 */
package com.avocarrot.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotCustom {

    private final String apiKey;
    private final String placement;
    private AvocarrotCustomListener listener;

    public AvocarrotCustom(Context context, String apiKey, String placement) {
        this.apiKey = apiKey;
        this.placement = placement;
    }

    public void setListener(AvocarrotCustomListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (apiKey == null || apiKey.isEmpty() || placement == null || placement.isEmpty()) {
                    listener.onAdError(new AdError("missing API key or placement"));
                    return;
                }
                List<CustomModel> ads = new ArrayList<>();
                ads.add(new CustomModel("Avocarrot ad " + placement, "API key " + apiKey,
                        "https://avocarrot.example/click/" + placement));
                listener.onAdLoaded(ads);
            }
        });
    }
}
