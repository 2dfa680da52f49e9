/*
 * Requests a MoPub native ad, with the unit id taken from the provider's app key, and hands the
 * result on as a MoPubNativeAd. loadAd sets up a video renderer that returns the prepared frame
 * and a static renderer, adds gender and age keywords and a location, and makes the request. MoPub
 * then calls onNativeLoad or onNativeFail, which report through the load listener and clear
 * moPubNative. That clearing is what lets the next loadAd run; a call made while a request is
 * pending fails at once.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.TargetingParam;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

/**
 * Loads one MoPub native ad per request, and count is ignored. Each request builds its own frame
 * and media layout, which go with the resulting ad.
 */
public class MoPubNativeAdProvider extends NativeAdProvider implements MoPubNative.MoPubNativeNetworkListener {
	
	/**
	 * Non-null only while a request is pending; loadAd uses it to refuse overlapping requests.
	 */
	private MoPubNative moPubNative;
	
	private String mAdUnitId;

	private com.mopub.nativeads.MediaLayout mediaLayout;

	/**
	 * Frame given both to the video renderer and to the loaded ad; loadAd replaces it each time.
	 */
	private FrameLayout frameLayout;

	/**
	 * Reports whether the MoPub SDK class is on the classpath, so the provider can be skipped when
	 * the library is absent.
	 */
	static boolean isProviderInstalled(){
		boolean result = false;
		try {
			Class.forName("com.mopub.nativeads.MoPubNative");
			result = true;
		} catch (ClassNotFoundException ignored) {}

		return result;
	}
	
	public MoPubNativeAdProvider(Context context, Integer providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener mOnAdLoadListener) {
		super(context, providerId, provider, nativeAdsManager, mOnAdLoadListener);
		mAdUnitId = provider.getAppKey();
	}
	
	@Override
	public void loadAd(int count) {
		// A missing or empty unit id fails at once, before any view or request is created.
		if (mAdUnitId == null || mAdUnitId.length() == 0){
			onAdLoadListener.onLoadAdFailed("MoPub native load fail. AdUnitId is empty", MoPubNativeAdProvider.this);
		} else {
			if (moPubNative != null){
				onAdLoadListener.onLoadAdFailed("MoPub is already instantiated", MoPubNativeAdProvider.this);
				return;
			}

			frameLayout = new FrameLayout(context);
			mediaLayout = new com.mopub.nativeads.MediaLayout(context);
            // MediaViewBinder below finds the media layout inside the frame by this id.
            mediaLayout.setId(65537);
            frameLayout.addView(mediaLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
			
			moPubNative = new MoPubNative(context, mAdUnitId, this);
			// Static binder built with layout 0 and no view ids.
			ViewBinder.Builder builder = new ViewBinder.Builder(0);
			ViewBinder viewBinder = builder.build();
			
	        MediaViewBinder mvb = new MediaViewBinder.Builder(0)
											.mediaLayoutId(mediaLayout.getId())
											.build();
	        // The video renderer is registered before the static one, with the binder pointing at
	        // the frame's media layout.
	        MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(mvb, frameLayout);
	        moPubNative.registerAdRenderer(moPubVideoNativeAdRenderer);
	        MoPubStaticNativeAdRenderer moPubNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
	        moPubNative.registerAdRenderer(moPubNativeAdRenderer);
	        
	        WelviToContext welviToContext = nativeAdsManager.getWelviToContext();
	        String age = welviToContext.getTargetingParam("age");
	        String gender = welviToContext.getTargetingParam("gender");
	        String latitude = welviToContext.getTargetingParam("latitude");
	        String longitude = welviToContext.getTargetingParam("longitude");
	        
	        // Example: gender "female" and age "25" give "gender:f,age:25"; age alone gives
	        // "age:25"; any other gender value adds nothing.
	        String keywords = "";
	        if (gender != null && gender.equals("female")){
	        	keywords += "gender:f";
	        } else if (gender != null && gender.equals("male")){
	        	keywords += "gender:m";
	        }
	        if (age != null){
	        	if (keywords.length() > 0){
	        		keywords += ",";
	        	}
	        	keywords += "age:" + age;
	        }
	        
	        Location location = TargetingParam.getLocation(latitude, longitude);
	        
	        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
	        		RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
	        		RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.STAR_RATING);
	        
	        RequestParameters mRequestParameters = new RequestParameters.Builder()
	        		.keywords(keywords)
	        		.location(location).desiredAssets(desiredAssets).build();
	        moPubNative.makeRequest(mRequestParameters);
		}
	}
	
	@Override
	public void onNativeLoad(com.mopub.nativeads.NativeAd ad) {
		// The frame from this load goes with the ad so a video ad can place it in its view later.
		MoPubNativeAd moPubNativeAd = new MoPubNativeAd(context, ad);
		moPubNativeAd.setMediaLayout(frameLayout);
		adLoadSuccess(getAds(moPubNativeAd));
		// Clearing the pending request lets the next loadAd proceed.
		moPubNative = null;
	}
	
	@Override
	public void onNativeFail(NativeErrorCode errorCode) {
		String errMsg = "MoPub: " + errorCode.toString();
		// No-fill is reported as plain "No Fill"; any other error carries the error code's text
		// after "MoPub: ".
		if (errorCode == NativeErrorCode.NETWORK_NO_FILL){
			errMsg = "No Fill";
		}
		onAdLoadListener.onLoadAdFailed(errMsg, MoPubNativeAdProvider.this);
		moPubNative = null;
	}
	
	/**
	 * Video renderer that draws into the given frame, so the loaded ad and the renderer share one
	 * view.
	 */
	class MoPubVideoNativeAdRenderer extends com.mopub.nativeads.MoPubVideoNativeAdRenderer {

		private FrameLayout frameLayout;

		public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder, FrameLayout frameLayout) {
			super(viewBinder);
			this.frameLayout = frameLayout;
		}

		// Renders into the prepared frame layout instead of inflating a new view.
		@Override
		public View createAdView(Context context, ViewGroup parent) {
			return frameLayout;
		}

	}

}
