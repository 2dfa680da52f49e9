/*
 * Builds a vertical list of five child views in code and binds one NativeAd to it at a time.
 * setNativeAd fills the three texts, hands the view to the ad, and tracks the impression now or in
 * onAttachedToWindow. One shared click listener sends clicks to whichever ad is bound at that
 * moment.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one NativeAd: icon, title, description, media and call to action. A click on it or on its
 * call to action goes to the ad; the ad's impression is tracked once it is on screen.
 */
public class NativeAdView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView descriptionTextView;
    private final MediaLayout mediaLayout;
    private final TextView ctaTextView;

    /**
     * Null until setNativeAd is called with an ad, and again after setNativeAd(null).
     */
    private NativeAd nativeAd;
    /**
     * Reset on each bind, so each bound ad is tracked at most once, even if the view is detached
     * and attached again.
     */
    private boolean impressionTracked;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        descriptionTextView = new TextView(context);
        mediaLayout = new MediaLayout(context);
        ctaTextView = new TextView(context);
        addView(iconView);
        addView(titleView);
        addView(descriptionTextView);
        addView(mediaLayout);
        addView(ctaTextView);

        // The listener reads nativeAd when the click happens, so after a rebind clicks go to the
        // new ad; with no ad bound, a click does nothing.
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nativeAd != null) {
                    nativeAd.displayAndHandleClick(getContext());
                }
            }
        };
        setOnClickListener(onClick);
        ctaTextView.setOnClickListener(onClick);
    }

    /**
     * Binds the ad, after letting go of the one shown before; null only lets go.
     */
    public void setNativeAd(NativeAd ad) {
        // The previous ad is let go before the field is overwritten; otherwise it would stay tied
        // to this view.
        if (nativeAd != null) {
            nativeAd.detachFromView();
        }
        nativeAd = ad;
        impressionTracked = false;
        if (ad == null) {
            return;
        }
        // Only the texts are set here; the icon and media views are not filled by this method.
        titleView.setText(ad.getTitle());
        descriptionTextView.setText(ad.getDescriptionText());
        ctaTextView.setText(ad.getCtaText());
        ad.attachToView(this);
        // If the view is already on screen, onAttachedToWindow will not fire again, so the
        // impression is tracked now; otherwise it waits for attachment.
        if (isAttachedToWindow()) {
            trackImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        trackImpression();
    }

    private void trackImpression() {
        // The flag is set before the call, so a repeated attach or bind in the same state does not
        // track twice.
        if (nativeAd != null && !impressionTracked) {
            impressionTracked = true;
            nativeAd.trackImpression();
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public MediaLayout getMediaLayout() {
        return mediaLayout;
    }

    public TextView getCtaTextView() {
        return ctaTextView;
    }
}
