/*
 * Stand-in for the myTarget SDK (com.my.target), which can't be had here: no ad is fetched.
 * load() answers its listener on the main thread: an ad whose texts come from the slot id, or no
 * ad for a slot id under 1. Images are not fetched; a registered view is not watched, as nothing
 * is counted.
 */
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.my.target.ads.CustomParams;
import com.my.target.common.models.ImageData;
import com.my.target.core.facades.b;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd extends b {

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);
    }

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slotId < 1) {
                    listener.onNoAd("No ad for slot " + slotId, NativeAd.this);
                    return;
                }
                banner = new NativePromoBanner("myTarget ad " + slotId, "Slot " + slotId, "Go");
                listener.onLoad(NativeAd.this);
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public static void loadImageToView(ImageData image, ImageView imageView) {
        imageView.setContentDescription(image != null ? image.getUrl() : null);
    }

    public void registerView(View view) {
    }

    public void unregisterView() {
    }
}
