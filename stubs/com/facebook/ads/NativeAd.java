/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here:
 * no ad is fetched.
 * The native ad: loadAd() answers its listener on the main thread with texts made from the
 * placement; getAdTitle(), getAdBody(), getAdCallToAction(), getAdIcon(), getAdCoverImage(),
 * getAdStarRating(); registerViewForInteraction(view) and unregisterView() would register and
 * let go the view the network counts impressions and clicks on; here nothing is counted.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

    /** An image: getUrl(), getWidth(), getHeight(). */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    /** A rating: getValue(). */
    public static class Rating {
        public double getValue() {
            return 0;
        }
    }

    private final String placement;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placement) {
        this.placement = placement;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public Image getAdIcon() {
        return loaded ? new Image(null) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(null) : null;
    }

    public String getAdTitle() {
        return loaded ? "Facebook ad " + placement : null;
    }

    public String getAdBody() {
        return loaded ? "Placement " + placement : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }
}
