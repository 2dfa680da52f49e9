/*
 * A NativeAd whose every getter returns a constant: two fixed texts, an "Open" call to action, and
 * null URLs with zero sizes and rating.
 */
package co.welvito.nativeads;

import android.content.Context;

/**
 * The ad test mode gives in place of a provider's: fixed texts, no images, nothing to open or
 * track.
 */
public final class TestNativeAd extends NativeAd {

	public TestNativeAd(Context context) {
		super(context);
	}

	@Override
	public final String getTitle() {
		return "WelviTo test ad";
	}

	@Override
	public final String getDescriptionText() {
		return "A native ad shown in test mode";
	}

	/**
	 * A null icon URL, like the null image URL, leaves nothing to load for the icon or media
	 * views.
	 */
	@Override
	public final String getIconUrl() {
		return null;
	}

	@Override
	public final float getIconWidth() {
		return 0;
	}

	@Override
	public final float getIconHeight() {
		return 0;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final float getImageWidth() {
		return 0;
	}

	@Override
	public final float getImageHeight() {
		return 0;
	}

	/**
	 * "Open" is the only call-to-action text test mode shows.
	 */
	@Override
	public final String getCtaText() {
		return "Open";
	}

	/**
	 * The click URL is null, so there is no destination for a click.
	 */
	@Override
	public final String getClickUrl() {
		return null;
	}

	@Override
	public final String getImpressionTrackingUrl() {
		return null;
	}

	/**
	 * The rating is always 0.
	 */
	@Override
	public final float getStarRaiting() {
		return 0;
	}
}
