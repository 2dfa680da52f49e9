/*
 * Runs the SDK end to end under Robolectric: one context is built from CONFIG and given targeting
 * values, a video interstitial is shown, native ads are loaded, the first is bound to a view and
 * clicked, and the local log server's requests are printed. idle() follows each step that queues
 * main-looper work, because Robolectric runs that work only when the looper is idled, so callbacks
 * would otherwise not have reached the listener before the next step reads them.
 */
package co.welvito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.video.VideoAdProviderPopulateAdapter;
import co.welvito.nativeads.NativeAdView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What an app does with the SDK (the README's example): mvn -o test -Dtest=AdsExample */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    /**
     * One video provider capped at two shows, two native providers whose array order becomes the
     * native queue, and the reward name and value; AdsJobsTest reuses this string.
     */
    static final String CONFIG = """
            {"providers": {
               "video": [{"name": "smaato", "id": "12", "appId": "1100042525", "appKey": "130626426",
                          "weight": "100", "ecpm": "2.5", "maxShows": 2, "inactiveTimeout": 600}],
               "native": [{"name": "mopub", "id": "21", "appKey": "mopub-unit-1"},
                          {"name": "mytarget", "id": "22", "appId": "30152"}]},
             "reward": {"name": "coins", "value": "10"}}""";

    @Test
    public void run() throws Exception {
        LogServer logServer = new LogServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder listener = new Recorder(true);

        WelviToContext ads = new WelviToContext(new WelviTo());
        ads.setContext(activity);
        ads.setInterstitialListener(listener);
        ads.prepareProviders(new JSONObject(CONFIG));
        ads.setTargetingParam("age", "30");
        ads.setTargetingParam("gender", "female");
        ads.setTargetingParam("latitude", "52.52");
        ads.setTargetingParam("longitude", "13.40");

        InterstitialAdsManager video = ads.getVideoAdsManager();
        video.createProviderPriorityLists("video", new VideoAdProviderPopulateAdapter("video", video));
        video.showInterstitial("video");
        idle();

        ads.getNativeAdsManager().loadAd(activity, 3, true, false, listener);
        idle();
        NativeAdView view = new NativeAdView(activity);
        activity.setContentView(view);
        // Takes the first ad of the first batch the listener recorded, which exists only because
        // the idle() above let the load finish.
        view.setNativeAd(listener.loads.get(0).get(0));
        idle();
        view.performClick();
        System.out.println("click opened " + shadowOf(activity).getNextStartedActivity().getData());

        // Drains the log server until nothing arrives for two seconds, so log calls sent late by
        // the steps above are still printed.
        for (String r; (r = logServer.requests.poll(2, TimeUnit.SECONDS)) != null; ) {
            System.out.println("log endpoint got: " + r);
        }
        logServer.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
