/*
 * Adapts an InMobiNative ad to NativeAd by parsing its ad content into a JSONObject once and
 * reading fields from that object in each getter. Each getter catches JSONException and falls back
 * to null for text or 0 for numbers, so a missing field does not throw to callers. attachToView
 * binds the view through InMobiNative.bind and keeps it in view, and detachFromView unbinds it.
 * Clicks are handled by the base class first and then reported to InMobi.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.view.View;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public final class InMobiNativeAd extends NativeAd {

    /**
     * Holds the bound view only between attachToView and detachFromView.
     */
    private View view;
    private InMobiNative providerAd;
    private JSONObject contentJSON;

    protected InMobiNativeAd(Context context, InMobiNative providerAd) {

        super(context);
        this.providerAd = providerAd;
        try {
            // The content is parsed once here. On a parse error the exception is only printed, and
            // contentJSON stays empty.
            this.contentJSON = new JSONObject((String) providerAd.getAdContent());
        }
        catch (JSONException e) {
            e.printStackTrace();
            this.contentJSON = new JSONObject();
        }
    }

    @Override
    public final String getTitle() {
        try {
            return this.contentJSON.getString("title");
        }
        catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String getDescriptionText() {
        try {
            return this.contentJSON.getString("description");
        }
        catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String getIconUrl() {
        try {
            // The icon is a nested object, read as {"icon":{"url":...,"width":...,"height":...}}.
            return this.contentJSON.getJSONObject("icon")
                    .getString("url");
        }
        catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final float getIconWidth() {
        try {
            // JSON numbers are read as double and narrowed to float; a missing icon or width gives
            // 0.
            return (float) this.contentJSON.getJSONObject("icon")
                    .getDouble("width");
        }
        catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public final float getIconHeight() {
        try {
            return (float) this.contentJSON.getJSONObject("icon")
                    .getDouble("height");
        }
        catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public final String getImageUrl() {
        try {
            // The main image comes from the "screenshots" object, with the same url, width and
            // height keys as the icon.
            return this.contentJSON.getJSONObject("screenshots")
                    .getString("url");
        }
        catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final float getImageWidth() {
        try {
            return (float) this.contentJSON.getJSONObject("screenshots")
                    .getDouble("width");
        }
        catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public final float getImageHeight() {
        try {
            return (float) this.contentJSON.getJSONObject("screenshots")
                    .getDouble("height");
        }
        catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public final String getCtaText() {
        try {
            return this.contentJSON.getString("cta");
        }
        catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String getClickUrl() {
        try {
            // The "landingURL" field serves as the click URL.
            return this.contentJSON.getString("landingURL");
        }
        catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String getImpressionTrackingUrl() {
        // No impression URL is exposed for InMobi ads.
        return null;
    }

    @Override
    public final float getStarRaiting() {
        try {
            // Unlike the other getters, a missing rating prints a stack trace before 0 is
            // returned.
            return (float) this.contentJSON.getDouble("rating");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Empty override, so the base class impression tracking does not run for InMobi ads.
     */
    @Override
    public final void trackImpression() {

    }

    @Override
    public final void displayAndHandleClick(Context context) {
        super.displayAndHandleClick(context);
        // The click is reported to InMobi after the base handling, with null as the argument.
        this.providerAd.reportAdClick(null);
    }

    @Override
    public final void attachToView(NativeAdView nativeAdView) {

        this.view = nativeAdView;
        InMobiNative.bind(this.view, this.providerAd);
    }

    @Override
    public final void detachFromView() {

        // Calling detach without a prior attach does nothing.
        if (this.view != null) {
            InMobiNative.unbind(this.view);
            this.view = null;
        }
    }
}
