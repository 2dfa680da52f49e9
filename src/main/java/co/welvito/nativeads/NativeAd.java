/*
 * Base type for one loaded native ad from any network. Subclasses supply the content getters, and
 * this class holds the creation time, the click and expiry listeners and the default behaviour.
 * trackImpression sends a request to the impression URL if there is one and ignores the reply.
 * displayAndHandleClick opens the click URL in a browser and then tells the click listener, which
 * the provider sets to itself in adLoadSuccess. setExpiredDate schedules a one-shot task on a
 * shared timer that posts onAdExpired to the main thread.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import co.welvito.logger.AdsATALog;
import co.welvito.requests.AsyncHttpRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class NativeAd {
	
	/**
	 * A single scheduler thread is shared by every ad's expiry task.
	 */
	private static final ScheduledExecutorService expiryTimer = Executors.newSingleThreadScheduledExecutor();
	
	private OnAdExpiredListener onAdExpiredListener;
	private OnAdClickListener onAdClickListener;
	
	private Date expiredDate;
	private ScheduledFuture expiredFuture;
	
	protected Context context;
	/**
	 * Creation time, set in the constructor and shown by toString.
	 */
	protected Date timeStamp;
	
	public NativeAd(Context context){
		this.context = context;
		this.timeStamp = Calendar.getInstance().getTime();
	}
	
	public abstract String getTitle();
	
	public abstract String getDescriptionText();

	public abstract String getIconUrl();
	
	public abstract float getIconWidth();
	
	public abstract float getIconHeight();
	
	public abstract String getImageUrl();
	
	public abstract float getImageWidth();
	
	public abstract float getImageHeight();
	
	public abstract String getCtaText();

	public abstract String getClickUrl();
	
	/**
	 * False unless a subclass wrapping video overrides it.
	 */
	public boolean isVideo() {
	    return false;
    }
	
	public abstract String getImpressionTrackingUrl();
	
	public abstract float getStarRaiting();

	Date getTimeStamp() {
		return timeStamp;
	}
	
	/**
	 * Sends nothing when the impression URL is null; success and error replies are both ignored.
	 */
	void trackImpression() {
		if (getImpressionTrackingUrl() != null){
			AsyncHttpRequest.executeRequest(getImpressionTrackingUrl(), new AsyncHttpRequest.ResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, String response) {
				}
				
				@Override
				public void onError(int statusCode, String errorMessage, String response) {
				}
			});
		}
	}
	
	/**
	 * Default hooks do nothing; subclasses bind and unbind their provider views here.
	 */
	void attachToView(NativeAdView nativeAdView) {
		
	}

	void detachFromView() {

	}
	
	/**
	 * The browser is opened first, and the listener is notified even when there is no click URL.
	 */
	void displayAndHandleClick(Context context){
		openInExternalBrowser(context);
		if (onAdClickListener != null){
			onAdClickListener.onAdClick();
		}
	}
	
	protected void openInExternalBrowser(Context context){
		if (getClickUrl() != null){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
					// NEW_TASK is needed for startActivity when the context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			AdsATALog.i("#WelviToNative: Can't display ad. Click URL is empty");
		}
	}
	
	public boolean isExpired(){
		// A null expiry date means the ad never expires.
		return expiredDate != null && expiredDate.before(new java.util.Date());
	}

	protected void setExpiredDate(Date expiredDate) {

		// Passing the date already set does nothing, so repeated calls do not reschedule.
		if (this.expiredDate == null || !this.expiredDate.equals(expiredDate)) {
			this.expiredDate = expiredDate;
			if (expiredFuture != null) {
				// The old task is cancelled without interrupting it if it is already running.
				expiredFuture.cancel(false);
				expiredFuture = null;
			}
			
			// Delay in whole seconds: an expiry 90500 ms ahead gives 90500/1000 = 90. A past date
			// gives a negative delay, which the scheduler runs at once.
			int delay = Math.round((this.expiredDate.getTime() - new java.util.Date().getTime())/1000);
			final NativeAd self = this;
			// All ads share one timer thread.
			expiredFuture =  expiryTimer.schedule(new Runnable() {
				
				@Override
				public void run() {
					if (onAdExpiredListener != null) {
						// The listener is read when the timer fires, so one set after scheduling
						// is still called, on the main thread.
						new Handler(context.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								onAdExpiredListener.onAdExpired(self);
							}
						});
					}
				}
			}, delay, TimeUnit.SECONDS);
		}
	}
	
	public void setOnAdExpiredListener(OnAdExpiredListener onAdExpiredListener) {
		this.onAdExpiredListener = onAdExpiredListener;
	}

	void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString()).append("\n");
		sb.append("Title:                 ").append(getTitle()).append("\n");
		sb.append("DescriptionText:       ").append(getDescriptionText()).append("\n");
		sb.append("IconUrl:               ").append(getIconUrl()).append("\n");
		sb.append("IconWidth:             ").append(getIconWidth()).append("\n");
		sb.append("IconHeight:            ").append(getIconHeight()).append("\n");
		sb.append("ImageUrl:              ").append(getImageUrl()).append("\n");
		sb.append("ImageWidth:            ").append(getImageWidth()).append("\n");
		sb.append("ImageHeight:           ").append(getImageHeight()).append("\n");
		sb.append("CtaText:               ").append(getCtaText()).append("\n");
		sb.append("ClickUrl:              ").append(getClickUrl()).append("\n");
		sb.append("ImpressionTrackingUrl: ").append(getImpressionTrackingUrl()).append("\n");
		sb.append("StarRaiting:           ").append(getStarRaiting()).append("\n");
		sb.append("TimeStamp:             ").append(getTimeStamp()).append("\n");
		
		return sb.toString();
	}
	
	public interface OnAdClickListener {
		void onAdClick();
	}
	
	public interface OnAdExpiredListener {
		void onAdExpired(NativeAd expiredAd);
	}

}
