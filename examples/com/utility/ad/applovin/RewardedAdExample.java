/*
 * Runs a rewarded ad end to end under Robolectric, wired the way a game would wire it. Adjust is
 * started in offline mode, the two revenue reporters and the placement go into AdManager's static
 * settings, and MaxMediationAdParser creates the ads. Nothing loads until both the SDK start and
 * the APS step are done, so onAPSRewardFinishLoad comes before load. Each idle step lets the main
 * looper deliver the SDK's queued answers. The second half drops the network, lets two seconds
 * pass, then restores the network and calls onNetworkBecomeAvailable.
 */
package com.utility.ad.applovin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.utility.ad.AdManager;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part: start Adjust (offline), hand in the revenue reporters, get a rewarded ad from
 * the parser, load and show it; then a load with the network down, and the network back.
 * Run: mvn -q test -Dtest=RewardedAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdExample {
    @Test
    public void run() {
        Activity game = Robolectric.setupActivity(Activity.class);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // In offline mode Adjust keeps what it tracks instead of sending it, so the placeholder
        // token never reaches a server.
        Adjust.setOfflineMode(true);
        Adjust.onCreate(new AdjustConfig(game, "exampletoken", AdjustConfig.ENVIRONMENT_SANDBOX));
        Adjust.onResume();
        // With this on, each paid impression also goes to Adjust, besides the two reporters below.
        AdManager.setAdjustEnabled(true);
        AdManager.setFirebaseReporter(reporter("Firebase"));
        AdManager.setFBReporter(reporter("FB"));
        AdManager.interPlace = "level_end";

        MaxMediationAdParser parser = new MaxMediationAdParser(game);
        ApplovinRewardedAd ad = parser.createRewardedAd(game, "example-rewarded-unit");
        // The SDK start is still queued on the looper, so this only marks the APS step done; the
        // ad loads once that start is delivered.
        parser.onAPSRewardFinishLoad();
        RewardedAdListener listener = new PrintingListener();
        ad.load(listener);
        // ZERO runs only tasks already due: first the SDK start, then the answer to the load it
        // triggers.
        idle(Duration.ZERO);
        System.out.println("show() -> " + ad.show());
        idle(Duration.ZERO);

        // The connected NetworkInfo is kept so it can be put back; while none is active,
        // MaxRewardedAd answers each load with a failure.
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.out.println("network down");
        ApplovinRewardedAd second = parser.createRewardedAd(game, "example-second-unit");
        second.load(listener);
        idle(Duration.ZERO);
        System.out.println("2 s later:");
        // Two seconds is the first retry delay, so the retry runs here and, with the network still
        // down, prints another onFailure.
        idle(Duration.ofSeconds(2));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.out.println("network back: onNetworkBecomeAvailable()");
        // Loads at once instead of waiting out the next retry delay, which would be four seconds.
        second.onNetworkBecomeAvailable();
        idle(Duration.ZERO);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due on the
     * way.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Prints every argument, so the output shows exactly what each reporter receives for a paid
     * impression.
     */
    private static AdRevReporter reporter(String name) {
        return (platform, network, adUnitId, format, revenue, currency) -> System.out.println(
                name + " reporter: " + platform + ", network " + network + ", unit " + adUnitId
                        + ", format " + format + ", " + revenue + " " + currency);
    }

    private static class PrintingListener implements RewardedAdListener {
        public void onSuccess(RewardedAd ad) { System.out.println("onSuccess " + ad.getID()); }
        public void onFailure(RewardedAd ad) { System.out.println("onFailure " + ad.getID()); }
        public void onShow(RewardedAd ad, String platform, String id) { System.out.println("onShow " + platform + " " + id); }
        public void onClick(RewardedAd ad) { System.out.println("onClick " + ad.getID()); }
        public void onFinishWithReward(RewardedAd ad) { System.out.println("onFinishWithReward " + ad.getID()); }
        public void onDismiss(RewardedAd ad) { System.out.println("onDismiss " + ad.getID()); }
    }
}
