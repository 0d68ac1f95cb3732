/*
 * Checks ApplovinRewardedAd against the max SDK classes used here, recording every listener call
 * as a short string in events. MaxMediationAdParser's flags and AdManager's settings are static
 * and would carry over between tests, so setUp clears them before it builds a parser whose SDK
 * start waits on the main looper. idle moves time for looper tasks, and ShadowSystemClock moves it
 * for the ad's own timestamps. networkUp swaps the active network, which is the only thing
 * MaxRewardedAd looks at when it answers a load.
 */
package com.utility.ad.applovin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.utility.ad.AdManager;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so that the ad's System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.utility.ad.applovin")
public class ApplovinRewardedAdTest {
    private final List<String> events = new ArrayList<>();
    private final RewardedAdListener listener = new RewardedAdListener() {
        public void onSuccess(RewardedAd ad) { events.add("success"); }
        public void onFailure(RewardedAd ad) { events.add("failure"); }
        public void onShow(RewardedAd ad, String platform, String id) { events.add("show " + platform + " " + id); }
        public void onClick(RewardedAd ad) { events.add("click"); }
        public void onFinishWithReward(RewardedAd ad) { events.add("reward"); }
        public void onDismiss(RewardedAd ad) { events.add("dismiss"); }
    };
    private Activity game;
    private MaxMediationAdParser parser;
    private ConnectivityManager connectivity;
    /**
     * The network Robolectric reports at start, kept so that networkUp(true) can restore it.
     */
    private NetworkInfo connected;

    @Before
    public void setUp() {
        MaxMediationAdParser.ApplovinFinishInited = false;
        MaxMediationAdParser.APSRewardFinishLoad = false;
        AdManager.setAdjustEnabled(false);
        AdManager.setFirebaseReporter(null);
        AdManager.setFBReporter(null);
        game = Robolectric.setupActivity(Activity.class);
        parser = new MaxMediationAdParser(game);
        connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = connectivity.getActiveNetworkInfo();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void networkUp(boolean up) {
        shadowOf(connectivity).setActiveNetworkInfo(up ? connected : null);
    }

    /** An ad whose first load the stand-in SDK has answered. */
    private ApplovinRewardedAd answeredAd() {
        ApplovinRewardedAd ad = parser.createRewardedAd(game, "unit");
        parser.onAPSRewardFinishLoad();
        ad.load(listener);
        // Delivers the SDK start and the answer to the first load; events is cleared next, so each
        // test sees only what follows.
        idle(0);
        events.clear();
        return ad;
    }

    @Test
    public void loadWaitsForTheSdkAndTheApsStepThenSucceeds() {
        ApplovinRewardedAd ad = parser.createRewardedAd(game, "unit");
        ad.load(listener);
        idle(0);
        // The SDK has started, yet without the APS step no request has been made.
        assertTrue(MaxMediationAdParser.ApplovinFinishInited);
        assertEquals(asList(), events);
        parser.onAPSRewardFinishLoad();
        idle(0);
        assertEquals(asList("success"), events);
    }

    @Test
    public void showRewardsThenDismissesAndReloads() {
        ApplovinRewardedAd ad = answeredAd();
        assertTrue(ad.show());
        // Nothing is ready again until the hide is delivered and the reload is answered on the
        // looper.
        assertFalse(ad.show());
        idle(0);
        // Show and reward arrive inside show(); the dismiss and the reload's success wait for the
        // looper.
        assertEquals(asList("show max unit", "reward", "dismiss", "success"), events);
    }

    @Test
    public void failedLoadRetriesAfter2Then4SecondsAndANetworkChangeSkipsTheWait() {
        networkUp(false);
        ApplovinRewardedAd ad = answeredAd();
        // The first load failed at time 0 and that failure was cleared; the retry is due at 2000
        // ms, so nothing happens by 1999.
        idle(1999);
        assertEquals(asList(), events);
        idle(1);
        // The retry at 2000 ms failed, and the next one is due 4000 ms later, at 6000, so only one
        // failure is seen by 5999.
        idle(3999);
        assertEquals(asList("failure"), events);
        idle(1);
        assertEquals(asList("failure", "failure"), events);
        networkUp(true);
        // The network event loads at once instead of waiting for the next retry.
        ad.onNetworkBecomeAvailable();
        idle(0);
        assertEquals(asList("failure", "failure", "success"), events);
        // Two more minutes bring no further event, so no retry was left queued after the success.
        idle(Duration.ofMinutes(2).toMillis());
        assertEquals(3, events.size());
    }

    @Test
    public void isLoadedRequestsWhenIdleAndReplacesAQueuedRetryAfter120Seconds() {
        parser.onAPSRewardFinishLoad();
        ApplovinRewardedAd idleAd = parser.createRewardedAd(game, "idle");
        // An ad that has never loaded reports false and asks for a load, which is filled once the
        // looper runs.
        assertFalse(idleAd.isLoaded());
        idle(0);
        assertTrue(idleAd.isLoaded());

        networkUp(false);
        ApplovinRewardedAd ad = answeredAd();
        networkUp(true);
        // The clock moves 121 s past the failed load without running the looper, so the 2 s retry
        // is still queued; isLoaded sees more than 120 s, logs LoadTimeout and asks again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        assertFalse(ad.isLoaded());
        assertTrue(ShadowLog.getLogsForTag("CULogUtil").stream().anyMatch(log -> log.msg.contains("LoadTimeout")));
        idle(0);
        // The queued retry was cancelled: one request, one fill.
        assertEquals(asList("success"), events);
    }

    @Test
    public void revenueReachesTheReportersThatAreSetAndAdjustOnlyWhenEnabled() {
        List<String> paid = new ArrayList<>();
        // Only the Firebase reporter is set; the FB one is still null from setUp and gets nothing.
        AdManager.setFirebaseReporter((platform, network, unit, format, revenue, currency) ->
                paid.add(platform + " " + network + " " + unit + " " + format + " " + revenue + " " + currency));
        ApplovinRewardedAd ad = answeredAd();
        ad.show();
        idle(0);
        // Platform Max, MaxRewardedAd's network and price, the format label and USD, in the
        // reporter's argument order.
        assertEquals(asList("Max " + MaxRewardedAd.NETWORK + " unit REWARDED " + MaxRewardedAd.PRICE_PER_IMPRESSION + " USD"), paid);
        // Adjust is disabled in setUp, so nothing has been logged under its tag.
        assertTrue(ShadowLog.getLogsForTag("Adjust").isEmpty());
        AdManager.setAdjustEnabled(true);
        // Not idled: the revenue call, and with it the call to Adjust, happens inside show()
        // itself.
        ad.show();
        // Adjust is not started here, so the real SDK logs that it dropped the call.
        assertTrue(ShadowLog.getLogsForTag("Adjust").get(0).msg.contains("trackAdRevenue"));
        assertEquals(2, paid.size());
    }

    @Test
    public void aDisplayFailureReloadsAndDismissesAndAClickIsReported() {
        ApplovinRewardedAd ad = answeredAd();
        ad.show();
        // Clicked before the looper turn that hides the ad, while MaxRewardedAd still has it
        // marked as showing.
        MaxRewardedAd.clickShowingAd();
        idle(0);
        assertEquals(asList("show max unit", "reward", "click", "dismiss", "success"), events);
        events.clear();
        // A finishing activity makes the display fail; show() still returns true, and the failure
        // turns into a dismiss and a reload.
        game.finish();
        assertTrue(ad.show());
        idle(0);
        assertEquals(asList("dismiss", "success"), events);
    }
}
