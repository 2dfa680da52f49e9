/*
 * Base type for one ad network's loader. Subclasses implement loadAd and report through
 * OnAdLoadListener. adLoadSuccess makes this provider each ad's click listener before passing the
 * list on, so a click on an ad reaches the provider's own OnAdClickListener together with the
 * provider. By default a provider is not RTB, and its RTB id is 0.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdProvider implements NativeAd.OnAdClickListener {
	
	protected Context context;
	protected int providerId;
	protected AdProviderDTO provider;
	protected NativeAdsManager nativeAdsManager;

	protected OnAdLoadListener onAdLoadListener;
	protected OnAdClickListener onAdClickListener;

	public NativeAdProvider(Context context, Integer providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
		this.context = context;
		this.providerId = providerId;
		this.provider = provider;
		this.nativeAdsManager = nativeAdsManager;
		this.onAdLoadListener = onAdLoadListener;
	}

	public int getProviderId() {
		return providerId;
	}
	
	public int getRtbProviderId(){
		return 0;
	}
	
	public boolean isRTB(){
		return false;
	}

	public abstract void loadAd(int count);
	
	/**
	 * Wraps a single ad in a new one-element list for adLoadSuccess.
	 */
	List<NativeAd> getAds(NativeAd nativeAd){
		List<NativeAd> result = new ArrayList<NativeAd>();
		result.add(nativeAd);
		return result;
	}
	
	@Override
	public void onAdClick() {
		if (onAdClickListener != null){
			onAdClickListener.onAdClick(NativeAdProvider.this);
		} 
	}
	
	void adLoadSuccess(List<NativeAd> ads){
		// Click routing is set before success is reported, so an ad is already wired when the load
		// listener receives it.
		for (NativeAd nativeAd : ads) {
			nativeAd.setOnAdClickListener(NativeAdProvider.this);
		}
		onAdLoadListener.onLoadAdSuccess(ads, NativeAdProvider.this);
	}
	
	public int getSupportedGooglePlayServicesMajorVersion(){
		// Returns 10 unless a subclass overrides it.
		return 10;
	}
	
	public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}

	public static interface OnAdLoadListener {

		void onLoadAdSuccess(List<NativeAd> ads,
				NativeAdProvider nativeAdProvider);

		void onLoadAdFailed(String errorMsg,
				NativeAdProvider baseAdProvider);

	}

	public static interface OnAdClickListener {

		void onAdClick(NativeAdProvider nativeAdProvider);

	}

}
