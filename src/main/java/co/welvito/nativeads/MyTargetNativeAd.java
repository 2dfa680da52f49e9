/*
 * Exposes a myTarget ad's banner fields through the NativeAd getters and binds the ad to a
 * NativeAdView. Getters read straight from the banner, so the icon and image getters depend on the
 * banner having those parts. Click and impression URLs are null, so the base click and impression
 * handling send nothing, and myTarget works through the view passed to registerView. attachToView
 * adds a fresh MediaAdView, loads the banner image into it and registers the view; detachFromView
 * undoes both.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

import com.my.target.nativeads.views.MediaAdView;

/**
 * Wraps a myTarget ad.
 */
public final class MyTargetNativeAd extends NativeAd {
	
	private com.my.target.nativeads.NativeAd providerAd;
	private MediaAdView mediaAdView;
	/**
	 * View currently registered with myTarget; null while detached.
	 */
	private NativeAdView view;

	protected MyTargetNativeAd(Context context, com.my.target.nativeads.NativeAd ad) {
		super(context);
		this.providerAd = ad;
	}
	
	@Override
	public final String getTitle() {
		return providerAd.getBanner().getTitle();
	}

	@Override
	public final String getDescriptionText() {
		return providerAd.getBanner().getDescription();
	}

	@Override
	public final String getIconUrl() {
		return providerAd.getBanner().getIcon().getUrl();
	}

	@Override
	public final float getIconWidth() {
		return providerAd.getBanner().getIcon().getWidth();
	}

	@Override
	public final float getIconHeight() {
		return providerAd.getBanner().getIcon().getHeight();
	}

	@Override
	public final String getImageUrl() {
		return providerAd.getBanner().getImage().getUrl();
	}

	@Override
	public final float getImageWidth() {
		return providerAd.getBanner().getImage().getWidth();
	}

	@Override
	public final float getImageHeight() {
		return providerAd.getBanner().getImage().getHeight();
	}

	@Override
	public final String getCtaText() {
		return providerAd.getBanner().getCtaText();
	}

	@Override
	public final String getClickUrl() {
		// With no click URL, the base openInExternalBrowser only logs and opens nothing.
		return null;
	}

	@Override
	public final String getImpressionTrackingUrl() {
		return null;
	}

	@Override
	public final float getStarRaiting() {
		return providerAd.getBanner().getRating();
	}
	
	@Override
	public final void attachToView(NativeAdView view) {
        this.view = view;
        // A new media view is made on each attach, and the field drops any earlier one.
        mediaAdView = new MediaAdView(context);
        this.view.getMediaLayout().addView(mediaAdView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
        
        // The banner's main image is loaded into the media view's image view.
        com.my.target.nativeads.NativeAd.loadImageToView(providerAd.getBanner().getImage(), mediaAdView.getImageView());
		providerAd.registerView(this.view);
	}
	
	@Override
	public final void detachFromView() {
		// Acts only while attached, so a second detach does nothing.
		if (view != null) {
		    if (mediaAdView != null) {
		        this.view.getMediaLayout().removeView(mediaAdView);
            }
            providerAd.unregisterView();
			view = null;
		}
	}

}
