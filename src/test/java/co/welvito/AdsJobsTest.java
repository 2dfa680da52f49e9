/*
 * Tests the ad SDK's jobs under Robolectric: config parsing, capped video and rewarded
 * interstitials, the native provider queue, view binding with click and impression tracking, log
 * levels, banner size choice and the parser's error paths. Each test gets a fresh log server,
 * activity and context, and all callbacks go to one Recorder whose events and loads lists are read
 * after idle() has run the queued main-looper work.
 */
package co.welvito;

import static co.welvito.AdsExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.video.VideoAdProviderPopulateAdapter;
import co.welvito.logger.AdsATALog;
import co.welvito.nativeads.InMobiNativeAd;
import co.welvito.nativeads.NativeAd;
import co.welvito.nativeads.NativeAdView;
import co.welvito.nativeads.NativeAdsManager;
import co.welvito.nativeads.TestNativeAd;

import com.inmobi.ads.InMobiNative;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The jobs of the ad SDK, joined as AdsExample joins them, then the parser's error paths. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /** Smaato answers "no ad" for video (appKey "0"); rewarded loads. */
    private static final String NO_FILL_AND_REWARDED = "{\"providers\": {"
            + "\"video\": [{\"name\": \"smaato\", \"id\": \"12\", \"appId\": \"1\", \"appKey\": \"0\"}],"
            + " \"rewarded\": [{\"name\": \"smaato\", \"id\": \"14\", \"appId\": \"1\", \"appKey\": \"2\"}]},"
            + " \"reward\": {\"name\": \"gems\", \"value\": \"25\"}}";

    /** myTarget first, then a MoPub without an ad unit, which fails. */
    private static final String MYTARGET_FIRST = "{\"providers\": {\"native\": [{\"name\": \"mytarget\", \"id\": \"22\","
            + " \"appId\": \"30152\"}, {\"name\": \"mopub\", \"id\": \"21\"}]}}";

    private LogServer logServer;
    private Activity activity;
    /**
     * Shared by every context a test builds, so events from several contexts in one test end up in
     * the same lists.
     */
    private final Recorder recorder = new Recorder(false);
    private WelviToContext ads;

    @Before
    public void setUp() throws Exception {
        logServer = new LogServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with the example config in ads; tests needing another config build it
        // through context().
        ads = context(AdsExample.CONFIG);
    }

    @After
    public void tearDown() {
        logServer.stop();
        // Test mode and log level are static, so they are reset after every test, even one that
        // failed, to keep them from leaking into the next.
        WelviTo.setTestMode(false);
        AdsATALog.setLogLevel(0);
    }

    private WelviToContext context(String config) throws JSONException {
        WelviToContext context = new WelviToContext(new WelviTo());
        context.setContext(activity);
        context.setInterstitialListener(recorder);
        // A null config is passed on as null instead of being parsed, which lets
        // parserSkipsBadEntriesAndTypes check the uninitialized case.
        context.prepareProviders(config == null ? null : new JSONObject(config));
        return context;
    }

    private static List<String> titles(List<NativeAd> ads) {
        List<String> titles = new ArrayList<>();
        for (NativeAd ad : ads) {
            titles.add(ad.getTitle());
        }
        return titles;
    }

    /**
     * Builds the video priority list from the "video" section; the isInitialized checks on video
     * are made on the manager returned here.
     */
    private InterstitialAdsManager videoList(WelviToContext context) {
        InterstitialAdsManager video = context.getVideoAdsManager();
        video.createProviderPriorityLists("video", new VideoAdProviderPopulateAdapter("video", video));
        return video;
    }

    @Test
    public void configGivesProvidersQueuesCappingAndReward() throws Exception {
        // The native queue follows the config array order, and the video entry's appKey, numeric
        // maxShows and inactiveTimeout are read as given.
        assertEquals(List.of("mopub", "mytarget"), ads.getNativeAdsManager().getProviderQueue());
        AdProviderDTO smaato = ads.getProvider("smaato", "video");
        assertEquals("130626426", smaato.getAppKey());
        assertEquals(2, smaato.getMaxShows());
        assertEquals(600, smaato.getInactiveTimeout());
        assertEquals("coins", ads.getCurrencySettings().getName());
        assertEquals("10", ads.getCurrencySettings().getValue());

        // Disabling a provider under another ad type leaves the video list initialized, while
        // disabling the only video provider leaves the list uninitialized.
        ads.disableProvider("native", "smaato");
        assertTrue(videoList(ads).isInitialized());
        WelviToContext disabled = context(AdsExample.CONFIG);
        disabled.disableProvider("video", "smaato");
        assertFalse(videoList(disabled).isInitialized());

        // With no reward object the currency falls back to an empty name and the value "0".
        WelviToContext noReward = context("{\"providers\": {}}");
        assertEquals("", noReward.getCurrencySettings().getName());
        assertEquals("0", noReward.getCurrencySettings().getValue());
    }

    @Test
    public void videoIsLoadedOnShowShownAndCapped() throws Exception {
        InterstitialAdsManager video = videoList(ads);
        AdProviderDTO smaato = ads.getProvider("smaato", "video");
        // With maxShows 2 the provider may show on both passes and then shouldShow turns false;
        // the load happens on the first show only, so "first load" appears once.
        for (int i = 0; i < 2; i++) {
            assertTrue(smaato.shouldShow());
            video.showInterstitial("video");
            idle();
        }
        assertEquals(List.of("first load video smaato", "started video smaato", "closed video smaato",
                "started video smaato", "closed video smaato"), recorder.events);
        assertFalse(smaato.shouldShow());
        // The log server must receive a success line with no click for provider id 12 at index 0.
        assertNotNull(logServer.next("adType=video&success=1&click=0&index=0&provider=12&rtbProvider=0&error=0"));
    }

    @Test
    public void videoOverTheCapIsShownAfterBansReset() throws Exception {
        InterstitialAdsManager video = videoList(ads);
        // Two shows give events 0 to 4 (the load, then start and close twice), so index 6 is the
        // third show's close: the capped provider still showed once its bans were reset.
        for (int i = 0; i < 3; i++) {
            video.showInterstitial("video");
            idle();
        }
        assertEquals("closed video smaato", recorder.events.get(6));
    }

    @Test
    public void rewardedCloseGrantsConfigReward() throws Exception {
        // The rewarded list is built from the "rewarded" section, and the reward event carries
        // that config's name and value between start and close.
        InterstitialAdsManager rewarded = context(NO_FILL_AND_REWARDED).getRewardedAdsManager();
        rewarded.createProviderPriorityLists("rewarded", new VideoAdProviderPopulateAdapter("rewarded", rewarded));
        rewarded.showInterstitial("rewarded");
        idle();
        assertEquals(List.of("first load rewarded smaato", "started rewarded smaato",
                "rewarded smaato gems 25", "closed rewarded smaato"), recorder.events);
    }

    @Test
    public void rtbWaterfallEndingWithNoAdReportsFailedToShow() throws Exception {
        // The only video provider here answers with no ad, so the waterfall ends with a single
        // failed-to-show event and no load or start.
        videoList(context(NO_FILL_AND_REWARDED)).showInterstitial("video");
        idle();
        assertEquals(List.of("failed to show video"), recorder.events);
    }

    @Test
    public void nativeAdsComeThroughQueueAndBoundViewOpensClicksAndTracks() throws Exception {
        NativeAdsManager manager = ads.getNativeAdsManager();
        // Three ads from a two-provider queue wrap around, so the third comes from the first
        // provider again; with these flags all three arrive in one list.
        manager.loadAd(activity, 3, true, false, recorder);
        idle();
        assertEquals(List.of(List.of("MoPub ad mopub-unit-1", "myTarget ad 30152", "MoPub ad mopub-unit-1")),
                List.of(titles(recorder.loads.get(0))));
        recorder.loads.clear();
        // With the flags swapped the ads arrive in three deliveries, the last holding a single ad
        // from the first provider.
        manager.loadAd(activity, 3, false, true, recorder);
        idle();
        assertEquals(3, recorder.loads.size());
        assertEquals(List.of("MoPub ad mopub-unit-1"), titles(recorder.loads.get(2)));

        NativeAdView view = new NativeAdView(activity);
        activity.setContentView(view);
        view.setNativeAd(recorder.loads.get(0).get(0));
        // The click must start an activity on the ad's click URL and send a native log line with
        // success and click both set to 1.
        view.performClick();
        assertEquals("https://mopub.example/click/mopub-unit-1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(logServer.next("adType=native&success=1&click=1"));

        // An ad whose impression URL points at the log server makes the bound view request that
        // URL once the looper runs.
        view.setNativeAd(new TrackedAd(activity, logServer.url("/impression")));
        idle();
        assertEquals("/impression", logServer.next("/impression"));
    }

    @Test
    public void failedProviderIsPassedOverAndTestModeNeedsNone() throws Exception {
        // The first entry has no appKey, so its load fails with the empty ad unit message; the
        // loader goes on to the second provider, and the failure log line names provider id 21.
        WelviToContext failing = context("{\"providers\": {\"native\": [{\"name\": \"mopub\", \"id\": \"21\"},"
                + " {\"name\": \"mytarget\", \"id\": \"22\", \"appId\": \"30152\"}]}}");
        failing.getNativeAdsManager().loadAd(activity, 1, false, false, recorder);
        idle();
        assertEquals("native load failed mopub: MoPub native load fail. AdUnitId is empty", recorder.events.get(0));
        assertEquals(List.of("myTarget ad 30152"), titles(recorder.loads.get(0)));
        assertNotNull(logServer.next("adType=native&success=0&click=0&index=0&provider=21&rtbProvider=0&error=72414"));

        // In test mode two ads arrive in one list without idling the looper, the second a
        // TestNativeAd, although the first provider still has no ad unit.
        WelviTo.setTestMode(true);
        recorder.loads.clear();
        failing.getNativeAdsManager().loadAd(activity, 2, false, false, recorder);
        assertEquals(1, recorder.loads.size());
        assertEquals(2, recorder.loads.get(0).size());
        assertTrue(recorder.loads.get(0).get(1) instanceof TestNativeAd);
    }

    @Test
    public void nativeLoadEndsAtCountAndDeliversEachAdOnce() throws Exception {
        NativeAdsManager manager = context(MYTARGET_FIRST).getNativeAdsManager();
        // With the working provider first, a count of 1 stops after its ad, so the failing entry
        // after it is never tried and only one event is recorded.
        manager.loadAd(activity, 1, true, false, recorder);
        idle();
        assertEquals(List.of("native ad from mytarget: myTarget ad 30152 / Slot 30152"), recorder.events);
        recorder.loads.clear();
        manager.loadAd(activity, 7, true, true, recorder); // one ad a pass, six passes
        idle();
        assertEquals(6, recorder.loads.size());
    }

    @Test
    public void nonNumericAgeIsLeftUnset() throws Exception {
        // A non-numeric age must stop neither a video show nor a native load; the asserts below
        // check that both still complete.
        ads.setTargetingParam("age", "thirty");
        videoList(ads).showInterstitial("video");
        WelviToContext target = context(MYTARGET_FIRST);
        target.setTargetingParam("age", "thirty");
        target.getNativeAdsManager().loadAd(activity, 1, false, false, recorder);
        idle();
        assertTrue(recorder.events.contains("started video smaato"));
        assertEquals(List.of("myTarget ad 30152"), titles(recorder.loads.get(0)));
    }

    @Test
    public void inMobiAdWithBadContentHasNoFields() throws Exception {
        // The constructor is reached through getDeclaredConstructor and setAccessible; given
        // content that is not JSON, the ad must report a null title and a zero rating instead of
        // throwing.
        Constructor<InMobiNativeAd> make = InMobiNativeAd.class.getDeclaredConstructor(Context.class, InMobiNative.class);
        make.setAccessible(true);
        NativeAd ad = make.newInstance(activity, new InMobiNative(activity, 1, null) {
            @Override public Object getAdContent() { return "no json"; }
        });
        assertNull(ad.getTitle());
        assertEquals(0, ad.getStarRaiting(), 0);
    }

    @Test
    public void expiryDatesShareOneTimerThread() {
        TrackedAd ad = new TrackedAd(activity, null);
        // Setting three expiry dates on one ad may add at most one thread in all, so the timers
        // cannot each have their own thread.
        int before = Thread.getAllStackTraces().size();
        for (int i = 1; i <= 3; i++) {
            ad.expireIn(i * 60000L);
        }
        assertTrue(Thread.getAllStackTraces().size() - before <= 1);
    }

    @Test
    public void atalogPrintsOnlyAtOrAboveItsLevel() {
        ShadowLog.clear();
        // At WARN the info line is dropped; at level 0 even an error is dropped, leaving exactly
        // two messages under the tag.
        AdsATALog.setLogLevel(Log.WARN);
        AdsATALog.i("info");
        AdsATALog.w("warn");
        AdsATALog.e("error");
        AdsATALog.setLogLevel(0);
        AdsATALog.e("off");
        List<String> printed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WelviTo-1.2.5")) {
            printed.add(item.msg);
        }
        assertEquals(List.of("warn", "error"), printed);
    }

    @Test
    public void bannerSizeIsFirstThatFitsElseProviderKeys() throws Exception {
        AdProviderDTO admob = context("{\"providers\": {\"banner\": [{\"name\": \"admob\", \"id\": \"5\","
                + " \"appKey\": \"own\", \"sizes\": [{\"width\": 320, \"height\": 50, \"appKey\": \"k320\"},"
                + " {\"width\": 728, \"height\": 90, \"appKey\": \"k728\"},"
                + " {\"width\": 300, \"height\": 250, \"appKey\": \"k300\"}]}]}}").getProvider("admob", "banner");
        // Traced cases: 1024x100 fits both 320x50 and 728x90 and must pick k728; 400x100 fits only
        // 320x50; width 310 with height 0 picks k300, so a zero height does not rule out the
        // 250-high size; 100x20 and 0x0 fit nothing and fall back to the provider's own appKey.
        assertEquals("k728", admob.getBannerForSize(1024, 100).getAppKey());
        assertEquals("k320", admob.getBannerForSize(400, 100).getAppKey());
        assertEquals("k300", admob.getBannerForSize(310, 0).getAppKey());
        assertEquals("own", admob.getBannerForSize(100, 20).getAppKey());
        assertEquals("own", admob.getBannerForSize(0, 0).getAppKey());
    }

    @Test
    public void parserSkipsBadEntriesAndTypes() throws Exception {
        // The entries are, in turn, one without a name, one with a non-numeric id, a bare string
        // and a valid one, and the video section is an object rather than an array.
        WelviToContext bad = context("{\"providers\": {\"native\": [{\"id\": \"1\"}, {\"name\": \"mopub\", \"id\": \"x\"},"
                + " \"mopub\", {\"name\": \"mytarget\", \"id\": \"22\"}], \"video\": {\"name\": \"smaato\", \"id\": \"12\"}}}");
        // Only the valid entry joins the queue, no mopub provider is registered and no video queue
        // exists, yet native still counts as initialized.
        assertEquals(List.of("mytarget"), bad.getNativeAdsManager().getProviderQueue());
        assertNull(bad.getProvider("mopub", "native"));
        assertNull(bad.getProvidersQueues().get("video"));
        assertTrue(bad.getNativeAdsManager().isInitialized());

        // A null config and a providers value that is not an object both leave native
        // uninitialized.
        assertFalse(context(null).getNativeAdsManager().isInitialized());
        assertFalse(context("{\"providers\": 3}").getNativeAdsManager().isInitialized());
    }

    /** An ad whose impression URL is the test server's. */
    private static final class TrackedAd extends NativeAd {
        private final String impressionUrl;

        TrackedAd(Context context, String impressionUrl) {
            super(context);
            this.impressionUrl = impressionUrl;
        }

        @Override public String getTitle() { return "tracked"; }
        @Override public String getDescriptionText() { return null; }
        @Override public String getIconUrl() { return null; }
        @Override public float getIconWidth() { return 0; }
        @Override public float getIconHeight() { return 0; }
        @Override public String getImageUrl() { return null; }
        @Override public float getImageWidth() { return 0; }
        @Override public float getImageHeight() { return 0; }
        @Override public String getCtaText() { return null; }
        @Override public String getClickUrl() { return null; }
        @Override public String getImpressionTrackingUrl() { return impressionUrl; }
        @Override public float getStarRaiting() { return 0; }
        /**
         * Puts the expiry ms milliseconds after now, giving expiryDatesShareOneTimerThread a way
         * to set several expiry dates on one ad.
         */
        void expireIn(long ms) { setExpiredDate(new Date(System.currentTimeMillis() + ms)); }
    }
}
