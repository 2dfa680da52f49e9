/*
 * Wraps a Smaato Video object as an interstitial provider and reports its lifecycle to the shared
 * base class. init builds a new Video when the remembered activity is gone, differs, or the Video
 * was dropped. It then sets the publisher and adspace ids and targeting, and requests a load
 * whenever the provider is not available. The listener callbacks map ready, fail, show, click and
 * close onto the base class. Failure, click and close also drop the Video, so the next init builds
 * a fresh one.
 */
package co.welvito.interstitialads.video;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.Utilities;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderSmaato extends InterstitialProviderBase implements VASTAdListener {
	
	private Video mVideoAd;
	
	/**
	 * Starts with an empty reference, so the first init always builds a Video.
	 */
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
	
	protected ProviderSmaato(String adType, Map<String, AdProviderDTO> providersMap,	InterstitialAdsManager interstitialAdsManager) {
		super(adType, providersMap, interstitialAdsManager);
	}
	
	/**
	 * Reports whether the Smaato video class can be loaded on the classpath, without touching any
	 * other SDK code.
	 */
	static boolean isProviderInstalled(){
		boolean isInstalled = false;
		try {
			Class.forName("com.smaato.soma.video.Video");
			isInstalled = true;
		} catch (ClassNotFoundException e) {
		}
		return isInstalled;
	}
	
	@Override
	public boolean isAvailable() {
		// Both the base class state and a live Video object are needed, so a dropped Video always
		// makes the provider unavailable.
		return super.isAvailable() && mVideoAd != null;
	}
	
	@Override
	public boolean isRTB() {
		return true;
	}
	
	@Override
	public void showAd() {
		if(mVideoAd == null){
			showFailed();
			return;
		}
		mVideoAd.show();
		// The activity is held weakly; if it has been collected, the follow-up
		// initializeProviderSDK call is skipped.
		Activity activity = mActivity.get();
		if(activity != null){
			initializeProviderSDK(activity);
		}
	}
	
	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
		// Only DESTROY is handled; every other action, and any call made while no Video exists,
		// does nothing.
		if(mVideoAd == null) return;
		switch (action) {
		case DESTROY:
			destroy();
			break;
		}
	}
	
	/**
	 * Only drops the reference; no Smaato teardown method is called.
	 */
	private void destroy(){
		if(mVideoAd != null){
			mVideoAd = null;
		}
	}
	
	@Override
	protected void init(Activity activity) {

		Activity oldActivity = mActivity.get();
		// Rebuild on a collected activity, a different activity, or a Video dropped by a callback;
		// otherwise the existing Video is reused.
		if(oldActivity == null || !oldActivity.equals(activity) || mVideoAd == null){
			mActivity = new WeakReference<Activity>(activity);
			destroy();
			// A new Video holds no ad yet: the provider is unavailable until it loads again.
			initializationState = 1;
			
			mVideoAd = new Video(activity);
			mVideoAd.setVastAdListener(this);
			// The app id and app key must be decimal integer strings, because Integer.parseInt
			// throws NumberFormatException on anything else.
			mVideoAd.getAdSettings().setPublisherId(Integer.parseInt(getProvider().getAppId()));
			mVideoAd.getAdSettings().setAdspaceId(Integer.parseInt(getProvider().getAppKey()));

			//Set user data
			WelviToContext welviToContext = interstitialAdsManager.getWelviToContext(); 
			String age = welviToContext.getTargetingParam("age");
			String keywords = welviToContext.getTargetingParam("interests");
			String gender = welviToContext.getTargetingParam("gender");
			String latitude = welviToContext.getTargetingParam("latitude");
			String longitude = welviToContext.getTargetingParam("longitude");
			
			// Each targeting value is optional and applied only when present; a non-numeric age is
			// left unset, and a non-numeric latitude or longitude throws.
			if(age != null && Utilities.tryParseInt(age)){
				mVideoAd.getUserSettings().setAge(Integer.parseInt(age));
			}
			if(latitude != null){
			    mVideoAd.getUserSettings().setLatitude(Double.parseDouble(latitude));
			}
			if(longitude != null){
			    mVideoAd.getUserSettings().setLongitude(Double.parseDouble(longitude));
			}
			// Gender is matched case-sensitively, so a value such as "Male" leaves it unset.
			if(gender != null && gender.equals("male")){
			    mVideoAd.getUserSettings().setUserGender(UserSettings.Gender.MALE);
			}else if(gender != null && gender.equals("female")){
			    mVideoAd.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
			}
			if(keywords != null){
			    mVideoAd.getUserSettings().setSearchQuery(keywords);
			}
		}
		// This runs for both a reused and a rebuilt Video, so a new Video always starts loading
		// here.
		if(!isAvailable()){
			mVideoAd.asyncLoadNewBanner();
		}
	}
	
	@Override
	public void onReadyToShow() {
		successInitRTBProvider();
	}
	
	@Override
	public void onWillShow() {
		start();
	}

	@Override
	public void onWillOpenLandingPage() {
		destroy();
		click();
	}

	@Override
	public void onWillClose() {
		destroy();
		// The reward is granted only for the "rewarded" ad type, and before close is reported.
		if(mAdType.equals("rewarded")) rewardComplete();
		close();
	}

	@Override
	public void onFailedToLoadAd() {
		destroy();
		// The failure is passed on with an empty message.
		failureInitRTBProvider("");
	}
	
}
