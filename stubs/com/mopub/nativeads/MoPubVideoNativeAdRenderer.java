/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * Renders video ads into a frame holding a MediaLayout.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    private final MediaViewBinder viewBinder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        FrameLayout frame = new FrameLayout(context);
        MediaLayout mediaLayout = new MediaLayout(context);
        mediaLayout.setId(viewBinder.mediaLayoutId);
        frame.addView(mediaLayout);
        return frame;
    }
}
