/*
 * Checks how the interstitial manager walks a list of fake providers: capping after a show,
 * falling through a failed RTB load, reporting availability, and running a periodic retry check.
 * Each test gets a fresh manager in setUp and hands it providers through list. It then drives
 * showInterstitial or isAvailable and compares the names that the fakes record in shown.
 */
package co.welvito.interstitialads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The waterfall's branches, over providers that load or fail at once. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialWaterfallTest {

    private final List<String> shown = new ArrayList<>();
    private InterstitialAdsManager manager;
    /**
     * Set once any provider's isAvailable runs off the main looper, and never cleared within a
     * test.
     */
    private boolean offMain;

    @Before
    public void setUp() {
        WelviToContext context = new WelviToContext(new WelviTo());
        context.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        manager = context.getInterstitialAdsManager();
    }

    private void list(FakeProvider... providers) {
        // The callback fills the manager's list in the order given, and the tests expect the first
        // provider to be tried first.
        manager.createProviderPriorityLists("interstitial", list -> list.addAll(Arrays.asList(providers)));
    }

    @Test
    public void cappedProviderIsPassedOverUntilUnlimitedPass() {
        // Both providers load at once and each is capped after one show, so shows one and two go
        // to a and then b; the third finds both capped and is expected to go back to a.
        list(new FakeProvider("a", false, true), new FakeProvider("b", false, true));
        for (int i = 0; i < 3; i++) {
            manager.showInterstitial();
        }
        assertEquals(List.of("a", "b", "a"), shown);
    }

    @Test
    public void rtbProviderLoadsOnShowAndFailurePassesToNext() {
        list(new FakeProvider("r1", true, false), new FakeProvider("r2", true, true));
        // Expected to be available before any show even though r1 fails; the show then falls
        // through r1's failure to r2.
        assertTrue(manager.isAvailable("interstitial"));
        assertEquals(List.of(), shown);
        manager.showInterstitial();
        assertEquals(List.of("r2"), shown);
    }

    @Test
    public void mixedWaterfallWithNothingLoadedIsNotAvailable() {
        list(new FakeProvider("r", true, false), new FakeProvider("a", false, false));
        // With no provider loading, availability is expected to be false despite the RTB entry.
        assertFalse(manager.isAvailable("interstitial"));
    }

    /** The check comes 10 s after the list; its retry loads "a", which ends the checks. */
    @Test
    public void periodicCheckRunsOnMainThread() throws Exception {
        FakeProvider a = new FakeProvider("a", false, false);
        list(a);
        // Flipped only after list, so the retry described above is the first load that finds a
        // succeeding.
        a.loads = true;
        // Up to 150 rounds of 100 ms, 15 s in all, which leaves room past the 10 s check; idling
        // the main looper runs whatever the check posted there.
        for (int i = 0; i < 150 && !a.isAvailable(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isAvailable());
        // Robolectric runs the test itself on the main looper, so the loop's own isAvailable calls
        // leave this false.
        assertFalse(offMain);
    }

    /** Capped after one show for 600 s. */
    private final class FakeProvider extends InterstitialProviderBase {
        private final String name;
        private final boolean rtb;
        private boolean loads;

        FakeProvider(String name, boolean rtb, boolean loads) {
            super("interstitial", dto(name), manager);
            this.name = name;
            this.rtb = rtb;
            this.loads = loads;
        }

        @Override
        protected void init(Activity activity) {
            // Four outcomes from two flags: RTB fakes report init success or failure, the others
            // report load success or failure, each at once.
            if (rtb && loads) {
                successInitRTBProvider();
            } else if (rtb) {
                failureInitRTBProvider("no fill");
            } else if (loads) {
                loadSuccess();
            } else {
                loadFail("no fill");
            }
        }

        @Override
        public boolean isRTB() {
            return rtb;
        }

        @Override
        public boolean isAvailable() {
            // Records any call made from a thread other than the main looper's, then answers as
            // the base class does.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            return super.isAvailable();
        }

        @Override
        public void showAd() {
            shown.add(name);
        }

        @Override
        public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        }
    }

    /**
     * One show allowed, then 600 s inactive, keyed by the same ad type that the fakes pass to the
     * base constructor.
     */
    private static java.util.Map<String, AdProviderDTO> dto(String name) {
        AdProviderDTO dto = new AdProviderDTO();
        dto.setProviderName(name);
        dto.setProviderId("7");
        dto.setMaxShows(1);
        dto.setInactiveTimeout(600);
        return Collections.singletonMap("interstitial", dto);
    }
}
