/*
 * Requests one myTarget native ad, parsing the provider's app id as a numeric slot id, and hands
 * the result on as a MyTargetNativeAd. loadAd sets age and gender from the shared targeting
 * context on the ad's custom params, registers this provider as listener and starts loading.
 * onLoad or onNoAd reports through the load listener and clears the pending ad, which lets the
 * next loadAd run. Click and show callbacks are accepted and ignored.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.Utilities;

import com.my.target.ads.CustomParams;
import com.my.target.core.facades.b;

/**
 * Loads one myTarget native ad per request, and count is ignored.
 */
public final class MyTargetNativeAdProvider extends NativeAdProvider
		implements com.my.target.nativeads.NativeAd.NativeAdListener {

	/**
	 * Reports whether the myTarget SDK class is on the classpath, so the provider can be skipped
	 * when the library is absent.
	 */
	static boolean isProviderInstalled(){
		boolean result = false;
		try {
			Class.forName("com.my.target.nativeads.NativeAd");
			result = true;
		} catch (ClassNotFoundException ignored) {}

		return result;
	}

	/**
	 * Pending request; non-null only between loadAd and its callback.
	 */
	private com.my.target.nativeads.NativeAd nativeAd;
	private String slotId;

	protected MyTargetNativeAdProvider(Context context, Integer providerId,	AdProviderDTO provider, 
			NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
		
		super(context, providerId, provider, nativeAdsManager, onAdLoadListener);
		
		this.slotId = provider.getAppId();
	}

	@Override
	public final void loadAd(int count) {
		// A missing or empty slot id fails at once without creating a request.
		if (slotId == null || slotId.length() == 0){
			onAdLoadListener.onLoadAdFailed("MyTarget native load fail. SLOT_ID is empty", MyTargetNativeAdProvider.this);
		} else {
			if (nativeAd != null){
				onAdLoadListener.onLoadAdFailed("MyTarget is already instantiated", MyTargetNativeAdProvider.this);
				return;
			} 
			
			// Integer.parseInt throws NumberFormatException if the slot id is not numeric text.
			nativeAd = new com.my.target.nativeads.NativeAd(Integer.parseInt(slotId), context);
			CustomParams customParams = nativeAd.getCustomParams();
			
			WelviToContext welviToContext = nativeAdsManager.getWelviToContext();
			String age = welviToContext.getTargetingParam("age");
			String gender = welviToContext.getTargetingParam("gender");
			
			if (age != null && Utilities.tryParseInt(age)){
				// Age is applied only when it is numeric text, e.g. "30".
				customParams.setAge(Integer.parseInt(age));
			}
			
			// "male" maps to 1 and "female" to 2; any other value leaves gender unset.
			if (gender != null && gender.equals("male")){
				customParams.setGender(1);
			} else if (gender != null && gender.equals("female")){
				customParams.setGender(2);
			}
			
			nativeAd.setListener(this);
			nativeAd.load();
		}
	}
	
	@Override
	public final void onLoad(com.my.target.nativeads.NativeAd providerAd) {
		
		MyTargetNativeAd nativeAd = new MyTargetNativeAd(context, providerAd);
		adLoadSuccess(getAds(nativeAd));
		
		// The finished request's listener is removed before it is dropped; the wrapper keeps its
		// own reference to the loaded ad.
		this.nativeAd.setListener(null);
		this.nativeAd = null;
	}

	@Override
	public final void onNoAd(String error, com.my.target.nativeads.NativeAd ad) {
		String errMsg = "MyTarget: " + error;
		onAdLoadListener.onLoadAdFailed(errMsg, MyTargetNativeAdProvider.this);
		// Clearing the pending request lets the next loadAd proceed.
		nativeAd = null;
	}

	/**
	 * Click and show callbacks do nothing here.
	 */
	public final void onClick(b imageBanner) {
	}

	public final void onShow(b imageBanner) {
	}

	public final void onClick(com.my.target.nativeads.NativeAd ad) {
	}

	public final void onShow(com.my.target.nativeads.NativeAd ad) {
	}

}
