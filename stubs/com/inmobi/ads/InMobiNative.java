/*
 * Stand-in for the InMobi SDK (com.inmobi), which can't be had here: no ad is fetched.
 * A load answers its listener on the main thread: with an ad whose JSON content comes from the
 * placement, or, when InMobiSdk.init was given no account, with REQUEST_INVALID.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private final long placementId;
    private final NativeAdListener listener;
    private String keywords;
    private String adContent;

    public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (InMobiSdk.getAccountId() == null) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialized"));
                    return;
                }
                try {
                    adContent = new JSONObject()
                            .put("title", "InMobi ad " + placementId)
                            .put("description", keywords != null ? keywords : "Placement " + placementId)
                            .put("cta", "Install")
                            .put("landingURL", "https://inmobi.example/ad/" + placementId)
                            .toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    public Object getAdContent() {
        return adContent;
    }

    /**
     * Empty in this stub, so no click is reported, unlike the InMobi SDK, which reports the click
     * to its network.
     */
    public void reportAdClick(Map<String, String> params) {
    }

    /**
     * Does nothing in this stub; the InMobi SDK binds the view to the ad to track its impression.
     */
    public static void bind(View view, InMobiNative ad) {
    }

    public static void unbind(View view) {
    }
}
