package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the max SDK's rewarded ad (an ad service's client, not rebuilt; no ad server is asked).
 * A load is answered on the main looper: a fill while the device reports a connected network, else a
 * load failure. A show is displayed, paid at this stand-in's fixed price, rewarded, and hidden on the
 * main looper; while it shows, {@link #clickShowingAd()} plays a user's tap.
 */
public class MaxRewardedAd {
    /** The stand-in's price of one impression, in USD. */
    public static final double PRICE_PER_IMPRESSION = 0.002;
    /** The stand-in's network name. */
    public static final String NETWORK = "StandInNetwork";

    private static MaxRewardedAd showing;

    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private final MaxAd ad = new MaxAd() {
        public double getRevenue() { return PRICE_PER_IMPRESSION; }
        public String getNetworkName() { return NETWORK; }
        public String getAdUnitId() { return adUnitId; }
        public String getPlacement() { return null; }
        public MaxAdFormat getFormat() { return MaxAdFormat.REWARDED; }
    };

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    /**
     * A new object on every call; the real SDK returns one shared instance per ad unit.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Stored but never read here; the real SDK passes these to mediated networks' adapters.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Decided only by network state; the real SDK requests an ad from its servers.
     */
    public void loadAd() {
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                ready = true;
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, error(-1009, "No network connection"));
            }
        });
    }

    public void showAd() {
        if (activity.isFinishing()) {
            listener.onAdDisplayFailed(ad, error(-23, "Activity is finishing"));
            return;
        }
        // Displays, pays and rewards at once, where the real SDK does so over playback.
        ready = false;
        showing = this;
        listener.onAdDisplayed(ad);
        revenueListener.onAdRevenuePaid(ad);
        listener.onUserRewarded(ad, new MaxReward() {});
        handler.post(() -> {
            showing = null;
            listener.onAdHidden(ad);
        });
    }

    /** Stand-in only: a user's tap on the ad that is showing, if one is. */
    public static void clickShowingAd() {
        if (showing != null) showing.listener.onAdClicked(showing.ad);
    }

    private static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
        };
    }
}
