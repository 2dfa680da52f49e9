/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * The frame a video ad plays in.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaLayout extends FrameLayout {

    public MediaLayout(Context context) {
        super(context);
    }
}
