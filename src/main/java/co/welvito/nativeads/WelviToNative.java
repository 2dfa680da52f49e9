/*
 * Runs one native-ad load request across the manager's provider queue. The static loadAd creates a
 * request, keeps it in adRequests until onCompletion removes it, and starts at index 0. The
 * instance loadAd asks the provider at currentProviderIndex for the ads still missing, skipping
 * unreachable providers and, when the listener asks, RTB providers. Providers answer through
 * onLoadAdSuccess or onLoadAdFailed: results are collected and then delivered or continued, while
 * failures ask the listener for an Action. Passing the end of the queue wraps to index 0 and
 * counts an attempt. Test mode returns TestNativeAd objects without calling any provider.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.os.Handler;

import co.welvito.common.AdProviderDTO;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> WelviToNative allows to load NativeAds from different providers. <br>
 * Every load request is handled by its own instance, so multiple ads can be loaded simultaneously. <br> 
 * </p><p>
 * Implement {@link AdLoadListener} in order to receive and process loaded NativeAds.
 * </p>
 *
 */
public final class WelviToNative  implements NativeAdProvider.OnAdClickListener, NativeAdProvider.OnAdLoadListener {

	/**
	 * Limits how many times the queue may wrap: loading ends at a wrap once attemptCount reaches
	 * 5, so up to 6 passes run.
	 */
	public static final int MAX_ATTEMPT_COUNT = 5;
	/**
	 * Shared by all requests and threads; every access is wrapped in synchronized.
	 */
	private static List<WelviToNative> adRequests = new ArrayList<WelviToNative>();

	private LogApi logApi;
	private AdLoadListener adLoadListener;
	private NativeAdsManager nativeAdsManager;
	private Context context;
	private List<String> queue;
	/**
	 * Index into queue; it can briefly equal queue.size(), which loadAd treats as a wrap.
	 */
	private int currentProviderIndex;
	private int count;
	private boolean random;
	private boolean async;
	/**
	 * Ads collected so far across all providers in this request.
	 */
	private List<NativeAd> ads = new ArrayList<NativeAd>();
	private int lastLoadedProviderIndex;
	int attemptCount = 0;

	/**
	 * An enumeration that defines recommended actions to perform with request.
	 */
	public enum Action {
		/** Action is not defined. Finish loading. */
		NONE,
		/** Retry loading on the same provider. */
		RETRY_SAME_PROVIDER,
		/** Try next provider from the queue. */
		TRY_NEXT_PROVIDER
	}

	/**
	 * Callback for asynchronous Ad loading.
	 */
	public interface AdLoadListener{
		/**
		 * Called with loaded ads
		 * @param ads
		 * @param providerName
		 */
		public void onLoadAd(List<NativeAd> ads, String providerName);
		/**
		 * The returned Action picks the next step; a null return is treated as NONE.
		 */
		public Action onFailLoadAd(String message, String providerName);
		public void onFailLoadAdAllProviders();
		
		/**
		 * Asked before each provider is tried; true makes RTB providers be skipped.
		 */
		public boolean onShouldSkipRTBProviders();
	}
	
	protected static void loadAd(NativeAdsManager nativeAdsManager, Context context, final int count, boolean random, boolean async, AdLoadListener adLoadListener){
		// No request is created and no listener method is called when the manager is not
		// initialized or the queue is empty.
		if(!nativeAdsManager.isInitialized())
		{
			AdsATALog.i("#WelviToNative NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
			return;
		}
		
		List<String> queue = nativeAdsManager.getProviderQueue();
		
		if(queue.size() == 0){
			AdsATALog.i("#WelviToNative NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
			return;
		}
		
		final WelviToNative acn = new WelviToNative(nativeAdsManager, context, queue, count,
										random, async, adLoadListener);

		synchronized (adRequests) {
			adRequests.add(acn);
		}

		AdsATALog.i(String.format("#WelviToNative: Start loading %s providers", queue.size()));
		acn.makeStep(Action.RETRY_SAME_PROVIDER);
	}

	private static void onCompletion(WelviToNative request){
		synchronized (adRequests) {
			adRequests.remove(request);
		}		
	}

	private WelviToNative(NativeAdsManager nativeAdsManager, Context context, List<String> queue, int count, boolean random, boolean async, AdLoadListener adLoadListener){
		this.nativeAdsManager = nativeAdsManager;
		this.context = context;
		this.queue = queue;
		this.count = count;
		this.random = random;
		this.async = async;
		this.adLoadListener = adLoadListener;

		logApi = new LogApi(nativeAdsManager.getWelviToContext(), "native");
	}

	private void loadAd(){

		if(WelviTo.isTestModeEnabled()) {
			if(async) {
				// Async mode delivers count single-ad batches; sync mode delivers one list of
				// count ads.
				for (int i = 0; i < count; i++) {
					List<NativeAd> ads = new ArrayList<NativeAd>();
					ads.add(new TestNativeAd(context));
					adLoadListener.onLoadAd(ads, "test");
				}
			}
			else {
				List<NativeAd> ads = new ArrayList<NativeAd>();
				for (int i = 0; i < count; i++) {
					ads.add(new TestNativeAd(context));
				}
				adLoadListener.onLoadAd(ads, "test");
			}
			onCompletion(this);
		} else {
			if (queue.size() <= currentProviderIndex) {
				currentProviderIndex = 0;

				// With a queue of 3 and count 1, once providers 0 to 2 fail the index reaches 3;
				// it wraps and ends at once because nothing was loaded. With a larger count it
				// keeps wrapping until the attempt limit.
				if (attemptCount >= MAX_ATTEMPT_COUNT || (count == 1 && ads.size() == 0)) {
					// Whatever was collected is delivered, even if fewer than count ads; async mode
					// has forwarded each batch already.
					if (ads.size() > 0) {
						if (!async) {
							adLoadListener.onLoadAd(ads, "");
						}
					} else {
						notifyFailLoadAdAllProviders();
					}

					onCompletion(this);

					return;
				}

				attemptCount++;
			}

			String currentProvider = queue.get(currentProviderIndex);
			AdsATALog.i(String.format("#WelviToNative: Selected provider %s", currentProvider));

			// sharedProvider looks the provider up by currentProviderIndex, which here matches
			// currentProvider.
			NativeAdProvider provider = sharedProvider(currentProvider);

			boolean shouldSkipRTB = false;
			if (adLoadListener != null) {
				shouldSkipRTB = adLoadListener.onShouldSkipRTBProviders();
			}

			if (provider == null) {
				AdsATALog.i(String.format("#WelviToNative: Unreachable provider %s", currentProvider));
				AdsATALog.i("#WelviToNative: Trying NEXT one");
				makeStep(Action.TRY_NEXT_PROVIDER);
			} else if (provider.isRTB() && shouldSkipRTB) {
				AdsATALog.i(String.format("#WelviToNative: RTB Provider Skiped by DELEGATE >> id = %s", currentProvider));
				AdsATALog.i("#WelviToNative: Trying NEXT one");
				makeStep(Action.TRY_NEXT_PROVIDER);
			} else {
				AdsATALog.i(String.format("#WelviToNative: REQUEST ADS on provider %s", currentProvider));
				// Only the shortfall is requested; for example, count 5 with 2 ads already
				// collected asks for 3.
				provider.loadAd(count - ads.size());
			}
		}
	}

	private void makeStep(Action action){
		switch (action) {
		case RETRY_SAME_PROVIDER:
			loadAd();
			break;
		case TRY_NEXT_PROVIDER:
			currentProviderIndex++;
			loadAd();
			break;
		case NONE:
		default:
			onCompletion(this);
			break;
		}
	}

	@Override
	public final void onLoadAdSuccess(final List<NativeAd> ads, final NativeAdProvider provider) {
		// The click listener is attached before the null check, so clicks are logged even for a
		// failed parse.
		provider.setOnAdClickListener(this);

		if (ads == null) {
			onLoadAdFailed("ERROR parsing received Ad", provider);

			return;
		}

		lastLoadedProviderIndex = currentProviderIndex;
		// Logging and delivery are posted to the main looper, but the onCompletion below runs
		// first. The request therefore leaves adRequests even though notifyLoadAd may still start
		// another provider.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				logApi.send(true, false, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 0, null);
				notifyLoadAd(ads);
			}
		});

		onCompletion(this);
	}

	@Override
	public final void onLoadAdFailed(final String message, final NativeAdProvider provider) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				logApi.send(false, false, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 72414, null);
				Action action = notifyFailLoadAd(message);
				// The listener's Action drives the next step; NONE ends the request.
				makeStep(action);
			}
		});
	}

	@Override
	public final void onAdClick(NativeAdProvider provider) {
		logApi.send(true, true, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 0, null);
	}

	private NativeAdProvider sharedProvider(String providerName){
		AdProviderDTO adProvider = nativeAdsManager.getWelviToContext().getProvider(queue.get(currentProviderIndex), "native");
		AdsATALog.i(String.format("#WelviToNative: init provider %s: %s", adProvider.getProviderName(), adProvider.getProviderECPM()));
		return nativeAdsManager.getProvider(context, adProvider, this);
	}

	private void notifyLoadAd(List<NativeAd> ads){
		String providerName = "";
		if(currentProviderIndex < queue.size())
			providerName = queue.get(currentProviderIndex);
		else
			AdsATALog.i(String.format("#WelviToNative: Current Provider Index = %s is not in Providers Queue range = {0,%s}", currentProviderIndex, queue.size()));
		AdsATALog.i(String.format("#WelviToNative: Did load ad >> provider id %s", providerName));
		if(adLoadListener != null){
			// Async mode forwards each batch at once and continues until count is reached. In
			// random mode it moves to the next provider; otherwise it restarts at index 0.
			if(async) {
				this.ads.addAll(ads);
				adLoadListener.onLoadAd(ads, providerName);

				if (this.ads.size() < count) {
					if (random)
						makeStep(Action.TRY_NEXT_PROVIDER);
					else {
						currentProviderIndex = 0;
						loadAd();
					}
				}
			}
			else if(!async && this.ads.size() < count){
				// In sync mode the ads accumulate and are delivered once. For example, with count
				// 3, a batch of 2 leads to another request for 1.
				this.ads.addAll(ads);

				if(this.ads.size() >= count)
					adLoadListener.onLoadAd(this.ads, providerName);
				else if(random)
					makeStep(Action.TRY_NEXT_PROVIDER);
				else {
					currentProviderIndex = 0;
					loadAd();
				}

			}
			else {
				// Reached in sync mode when the count was already met, and delivers the whole
				// collected list.
				adLoadListener.onLoadAd(this.ads, providerName);
			}
		}
	}

	private Action notifyFailLoadAd(String message) {
		String providerName = "";
		if(currentProviderIndex < queue.size())
			providerName = queue.get(currentProviderIndex);
		else
			AdsATALog.i(String.format("#WelviToNative: Current Provider Index = %s is not in Providers Queue range = {0,%s}", currentProviderIndex, queue.size()));
		AdsATALog.i(String.format("#WelviToNative: Did FAIL load ad >> provider id %s", providerName));
		
		Action action = Action.NONE;
		if (adLoadListener != null) {
			action = adLoadListener.onFailLoadAd(message, providerName);
			if (action == null) action = Action.NONE;
		}
		
		switch (action) {
		case RETRY_SAME_PROVIDER:
			AdsATALog.i("#WelviToNative: Trying SAME one");
			break;
		case TRY_NEXT_PROVIDER:
			AdsATALog.i("#WelviToNative: Trying NEXT one");
			break;
		case NONE:
		default:
			AdsATALog.i(String.format("#WelviToNative: STOPED loading by Delegate >> %s", adLoadListener));
			// NONE completes the request here; the later makeStep NONE removes it again and finds
			// nothing.
			onCompletion(this);
			break;
		}
		
		return action;
	}

	private void notifyFailLoadAdAllProviders() {
		AdsATALog.i("#WelviToNative: All Providers did FAIL load ad");
		if(adLoadListener != null){
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					adLoadListener.onFailLoadAdAllProviders();
				}
			});
		}	
	}

}
