/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * Makes the view an ad is drawn into.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);
}
