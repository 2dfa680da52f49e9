/*
 * Adapts a MoPub native ad to the NativeAd base so the rest of the library can read its content
 * and show it. Each text or URL getter checks whether the wrapped base ad is static or video and
 * asks that type, giving null for any other type; sizes, rating and the impression URL are fixed
 * at 0 or null. attachToView keeps the view and, for video ads, inserts the media frame the
 * provider built, and detachFromView takes it out again. Impression and click reporting go through
 * the kept view, so they do nothing until attachToView has run.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.VideoNativeAd;

public class MoPubNativeAd extends NativeAd{
	
	/**
	 * Wrapped MoPub ad; every getter reads its base ad.
	 */
	private com.mopub.nativeads.NativeAd nativeAd;
	/**
	 * Frame from the provider that holds the MoPub media layout; setMediaLayout must supply it
	 * before a video ad is attached, since only video ads insert it.
	 */
	private FrameLayout mediaLayout;
	/**
	 * View the ad is attached to, or null while detached; impression and click reporting need it.
	 */
	private NativeAdView nativeAdView;
	
	public MoPubNativeAd(Context context, com.mopub.nativeads.NativeAd nativeAd) {
		super(context);
		this.nativeAd = nativeAd;
	}

	public void setMediaLayout(FrameLayout mediaLayout) {
		this.mediaLayout = mediaLayout;
	}

	@Override
	public String getTitle() {
		// Static ads are checked first, and a base ad of neither type yields null rather than
		// failing on a cast.
		return nativeAd.getBaseNativeAd() instanceof StaticNativeAd ?
				((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle() : 
				nativeAd.getBaseNativeAd() instanceof VideoNativeAd ?
						((VideoNativeAd)nativeAd.getBaseNativeAd()).getTitle() : null; 
	}

	@Override
	public String getDescriptionText() {
		return nativeAd.getBaseNativeAd() instanceof StaticNativeAd ?
				((StaticNativeAd)nativeAd.getBaseNativeAd()).getText() : 
					nativeAd.getBaseNativeAd() instanceof VideoNativeAd ?
							((VideoNativeAd)nativeAd.getBaseNativeAd()).getText() : null;
	}

	@Override
	public String getIconUrl() {
		return nativeAd.getBaseNativeAd() instanceof StaticNativeAd ?
				((StaticNativeAd)nativeAd.getBaseNativeAd()).getIconImageUrl() : 
					nativeAd.getBaseNativeAd() instanceof VideoNativeAd ?
							((VideoNativeAd)nativeAd.getBaseNativeAd()).getIconImageUrl() : null;
	}

	/**
	 * Sizes are not read from MoPub, so callers always get 0 for icon and image width and height.
	 */
	@Override
	public float getIconWidth() {
		return 0;
	}

	@Override
	public float getIconHeight() {
		return 0;
	}

	@Override
	public String getImageUrl() {
		return nativeAd.getBaseNativeAd() instanceof StaticNativeAd ?
				((StaticNativeAd)nativeAd.getBaseNativeAd()).getMainImageUrl() : 
					nativeAd.getBaseNativeAd() instanceof VideoNativeAd ?
							((VideoNativeAd)nativeAd.getBaseNativeAd()).getMainImageUrl(): null;
	}

	@Override
	public float getImageWidth() {
		return 0;
	}

	@Override
	public float getImageHeight() {
		return 0;
	}

	@Override
	public String getCtaText() {
		return nativeAd.getBaseNativeAd() instanceof StaticNativeAd ?
				((StaticNativeAd)nativeAd.getBaseNativeAd()).getCallToAction() : 
					nativeAd.getBaseNativeAd() instanceof VideoNativeAd ?
							((VideoNativeAd)nativeAd.getBaseNativeAd()).getCallToAction() : null;
	}

	@Override
	public String getClickUrl() {
		return nativeAd.getBaseNativeAd() instanceof StaticNativeAd ?
				((StaticNativeAd)nativeAd.getBaseNativeAd()).getClickDestinationUrl() : 
					nativeAd.getBaseNativeAd() instanceof VideoNativeAd ?
							((VideoNativeAd)nativeAd.getBaseNativeAd()).getClickDestinationUrl() : null;
	}

	@Override
	public boolean isVideo() {
		return nativeAd.getBaseNativeAd() instanceof VideoNativeAd;
	}
	
	/**
	 * Null here means the base trackImpression never sends its own request; MoPub impressions go
	 * through the override below.
	 */
	@Override
	public String getImpressionTrackingUrl() {
		return null;
	}

	@Override
	public float getStarRaiting() {
		return 0;
	}
	
	@Override
	void trackImpression() {
		// Only static ads report here, and only while attached; video ads and detached ads are
		// skipped.
		if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd && nativeAdView != null) {
			((StaticNativeAd)nativeAd.getBaseNativeAd()).recordImpression(nativeAdView);
		}
	}
	
	@Override
	void displayAndHandleClick(Context context) {
		// MoPub is told of the click first, and then the base class opens the click URL and
		// notifies the click listener.
		if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd && nativeAdView != null) {
			((StaticNativeAd)nativeAd.getBaseNativeAd()).handleClick(nativeAdView);
		}
		super.displayAndHandleClick(context);
	}
	
	@Override
	void attachToView(NativeAdView nativeAdView) {
		this.nativeAdView = nativeAdView;
		// Static ads leave the view's media layout untouched; only video ads get the frame.
		if (isVideo()) {
			this.nativeAdView.getMediaLayout().addView(mediaLayout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	void detachFromView() {
		// The frame is removed only if a view was attached, and the view is cleared either way, so
		// a second detach is harmless.
		if (isVideo() && nativeAdView != null) {
			nativeAdView.getMediaLayout().removeView(mediaLayout);
		}
		this.nativeAdView = null;
	}
	
}
