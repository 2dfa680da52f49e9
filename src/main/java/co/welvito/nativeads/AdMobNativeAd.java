/*
 * Adapts one AdMob native ad, either a content ad or an app-install ad, to the library's NativeAd
 * interface. The getters read from whichever ad the constructor received, checking the content ad
 * first. attachToView moves every child of the given NativeAdView into an AdMob ad view, registers
 * the title, body, icon, image or media and CTA views there, and adds that wrapper back as
 * NativeAdView's only child. detachFromView moves the children back and removes the wrapper, so it
 * relies on state set by attachToView.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

public class AdMobNativeAd extends NativeAd{

    /**
     * Each constructor sets only one of these two fields; the other stays null.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    /**
     * Created in attachToView; a non-null value tells detachFromView which wrapper to undo.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;

    private NativeAdView nativeAdView;

	public AdMobNativeAd(Context context, NativeContentAd contentAd) {
		super(context);
        this.contentAd = contentAd;
	}

	public AdMobNativeAd(Context context, NativeAppInstallAd appInstallAd) {
		super(context);
        this.appInstallAd = appInstallAd;
	}
	
	@Override
	public String getTitle() {
        if(contentAd != null){
            return contentAd.getHeadline().toString();
        }
        if(appInstallAd != null){
            return appInstallAd.getHeadline().toString();
        }
        return null;
    }

	@Override
	public String getDescriptionText() {
        if(contentAd != null){
            return contentAd.getBody().toString();
        }
        if(appInstallAd != null){
            return appInstallAd.getBody().toString();
        }
		return null;
	}

	@Override
	public String getIconUrl() {
        // Content ads supply their logo as the icon; app-install ads supply their icon.
        if(contentAd != null && contentAd.getLogo() != null){
            return contentAd.getLogo().getUri().toString();
        }
        if(appInstallAd != null && appInstallAd.getIcon() != null){
            return appInstallAd.getIcon().getUri().toString();
        }
		return null;
	}

	/**
	 * Sizes are not reported: the width and height getters all return 0.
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
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = null;
        if(contentAd != null){
            images = contentAd.getImages();
        }else if(appInstallAd != null){
            images = appInstallAd.getImages();
        }
        // Only the first image is used; the result is null when the list is missing or empty.
        return images != null && images.size() > 0 ? images.get(0).getUri().toString() : null;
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
	public float getStarRaiting() {
		return 0;
	}

	@Override
	public String getCtaText() {
        if(contentAd != null){
            return contentAd.getCallToAction().toString();
        }
        if(appInstallAd != null){
            return appInstallAd.getCallToAction().toString();
        }
		return null;
	}
	
	/**
	 * No click or impression URL is exposed; both getters return null.
	 */
	@Override
	public String getClickUrl() {
		return null;
	}
	
	@Override
	public String getImpressionTrackingUrl() {
		return null;
	}

    @Override
    void attachToView(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;

        if(contentAd != null){
            contentAdView = new NativeContentAdView(context);
            // The wrapper fills the parent's width and wraps its content height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            contentAdView.setLayoutParams(params);

            contentAdView.setHeadlineView(nativeAdView.getTitleView());
            contentAdView.setBodyView(nativeAdView.getDescriptionTextView());
            contentAdView.setLogoView(nativeAdView.getIconView());
            // Content ads reuse the existing image view in the media layout, while app-install ads
            // get a new MediaView instead.
            contentAdView.setImageView(nativeAdView.getMediaLayout().getImageView());
            contentAdView.setCallToActionView(nativeAdView.getCtaTextView());

            // The children are copied into a list first, because removing them while indexing the
            // live child list would shift the indices and skip some.
            List<View> childViews = new ArrayList<View>();
            for(int i = 0; i < nativeAdView.getChildCount(); i++){
                childViews.add(nativeAdView.getChildAt(i));
            }
            for(int i = 0; i < childViews.size(); i++){
                View child = childViews.get(i);
                nativeAdView.removeView(child);
                contentAdView.addView(child);
            }

            // The ad is bound only after its asset views are registered on the wrapper.
            contentAdView.setNativeAd(contentAd);

            // After the move, the wrapper is NativeAdView's only child and holds the original
            // children in their original order.
            nativeAdView.addView(contentAdView);
        }
        if(appInstallAd != null){

            appInstallAdView = new NativeAppInstallAdView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            appInstallAdView.setLayoutParams(params);

            appInstallAdView.setHeadlineView(nativeAdView.getTitleView());
            appInstallAdView.setBodyView(nativeAdView.getDescriptionTextView());
            appInstallAdView.setIconView(nativeAdView.getIconView());
            // A new MediaView is created and added to fill the media layout; detachFromView
            // removes it again.
            MediaView mediaView = new MediaView(context);
            appInstallAdView.setMediaView(mediaView);
            this.nativeAdView.getMediaLayout().addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            appInstallAdView.setCallToActionView(nativeAdView.getCtaTextView());

            List<View> childViews = new ArrayList<View>();
            for(int i = 0; i < nativeAdView.getChildCount(); i++){
                childViews.add(nativeAdView.getChildAt(i));
            }
            for(int i = 0; i < childViews.size(); i++){
                View child = childViews.get(i);
                nativeAdView.removeView(child);
                appInstallAdView.addView(child);
            }

            appInstallAdView.setNativeAd(appInstallAd);

            nativeAdView.addView(appInstallAdView);
        }
    }

    @Override
    void detachFromView() {
        // This runs only if attachToView built a content wrapper for this view.
        if(nativeAdView != null && contentAdView != null){

            List<View> childViews = new ArrayList<View>();
            for(int i = 0; i < contentAdView.getChildCount(); i++){
                childViews.add(contentAdView.getChildAt(i));
            }
            for(int i = 0; i < childViews.size(); i++){
                View child = childViews.get(i);
                contentAdView.removeView(child);
                nativeAdView.addView(child);
            }

            nativeAdView.removeView(contentAdView);
        }

        if(nativeAdView != null && appInstallAdView != null){

            // The MediaView added during attach is removed from the media layout before the
            // children go back.
            nativeAdView.getMediaLayout().removeView(appInstallAdView.getMediaView());

            List<View> childViews = new ArrayList<View>();
            for(int i = 0; i < appInstallAdView.getChildCount(); i++){
                childViews.add(appInstallAdView.getChildAt(i));
            }
            for(int i = 0; i < childViews.size(); i++){
                View child = childViews.get(i);
                appInstallAdView.removeView(child);
                nativeAdView.addView(child);
            }

            // Removing the wrapper after moving the children back restores NativeAdView's original
            // child list and order.
            nativeAdView.removeView(appInstallAdView);
        }
    }
}
