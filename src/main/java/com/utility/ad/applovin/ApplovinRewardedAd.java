/*
 * Wraps an AppLovin MAX rewarded ad unit behind the app's RewardedAd type, forwarding MAX
 * callbacks to a RewardedAdListener and logging each stage. load records the listener and either
 * starts one request at once or marks a pending load until two MaxMediationAdParser flags are set,
 * after which loadPending starts it. Failed loads are retried with exponential backoff through a
 * Handler. The loading flag, lastRequestTime and the retry handler and runnable together let
 * isLoaded, onNetworkBecomeAvailable and the callbacks decide whether a new request is needed.
 * Paid revenue goes to Adjust when enabled and to any reporter AdManager returns.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import java.util.concurrent.TimeUnit;

public class ApplovinRewardedAd extends RewardedAd {
    private String adUnitId;
    private MaxRewardedAd maxAd;
    /**
     * One listener, built in the constructor, handles every MAX event for this unit; the app sees
     * these events only through listener.
     */
    private MaxRewardedAdListener maxListener;
    /**
     * Set by load; every callback checks it for null, so events before load are only logged.
     */
    protected RewardedAdListener listener;

    public ApplovinRewardedAd(Activity activity, String adUnitId){
        this.adUnitId = adUnitId;
        maxAd = MaxRewardedAd.getInstance(adUnitId, activity);
        maxListener = new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onClick(ApplovinRewardedAd.this);
                CULogUtil.LogRewardAdClick(getID(), level, AdManager.interPlace);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display requests a replacement ad at once and reports onDismiss, the
                // same signal the caller gets after a normal close.
                requestAd();
                CULogUtil.LogRewardAdImpFailed(getID(),level, AdManager.interPlace);
                if (listener != null) listener.onDismiss(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onShow(ApplovinRewardedAd.this, "max", getID());
                CULogUtil.d(String.format("Interad %d show", ApplovinRewardedAd.this.hashCode()));
                CULogUtil.LogRewardAdImpressions(getID(), level, AdManager.interPlace);
                // lastRequestTime is set when a load succeeds or fails, so this measures how long
                // the loaded ad waited before being shown.
                long elapsedTime = System.currentTimeMillis() - lastRequestTime;
                CULogUtil.LogFullScreenAdShowTimeElapse(getID(), level, null, elapsedTime);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Requesting on hide starts loading the next ad; the reward itself is reported
                // separately through onUserRewarded.
                requestAd();
                if (listener != null) listener.onDismiss(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                CULogUtil.LogRewardAdFailed(getID(), level, maxError.getCode(), maxError.getMessage());
                loadFailCount ++;
                //失败退避算法，重试间隔最长64秒
                long delay = TimeUnit.SECONDS.toMillis((long)Math.pow(2, Math.min(6, loadFailCount)));
                // new Handler() binds to the calling thread's looper. The runnable clears
                // retryRunnable and retryHandler when it fires, so a null retryHandler means no
                // retry is pending.
                retryHandler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        retryRunnable = null;
                        requestAd();
                        retryHandler = null;
                    }
                };
                retryHandler.postDelayed(retryRunnable, delay);
                // loading is cleared here and on success so isLoaded can tell an idle ad from one
                // still waiting on MAX.
                loading = false;
                lastRequestTime = System.currentTimeMillis();
                if (listener != null) listener.onFailure(ApplovinRewardedAd.this);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                loading = false;
                lastRequestTime = System.currentTimeMillis();
                // A successful load resets the backoff, so the next failure starts again at 2 s.
                loadFailCount = 0;
                if (listener != null)listener.onSuccess(ApplovinRewardedAd.this);
                CULogUtil.LogRewardAdSuccess(getID(), level);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (listener != null) listener.onFinishWithReward(ApplovinRewardedAd.this);
            }
        };
        maxAd.setListener(maxListener);
        maxAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Adjust gets the revenue in USD only when AdManager enables it. Each reporter
                // AdManager returns gets the same figures when it is not null, and the log entry
                // is written in every case.
                if (AdManager.isAdjustEnabled()) {
                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    adRevenue.setRevenue(ad.getRevenue(), "USD");
                    adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                    adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                    adRevenue.setAdRevenuePlacement(ad.getPlacement());
                    Adjust.trackAdRevenue(adRevenue);
                }
                AdRevReporter reporter = AdManager.getFirebaseReporter();
                if (reporter != null){
                    reporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                reporter = AdManager.getFBReporter();
                if (reporter != null){
                    reporter.onAdRevPaid("Max", ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getRevenue(), "USD");
                }
                CULogUtil.LogMaxRevenuePaid(ad.getNetworkName(), ad.getAdUnitId(), ad.getRevenue());
            }
        });
    }

    @Override
    public String getDescription() {
        return "max";
    }

    @Override
    public String getID() {
        return adUnitId;
    }

    @Override
    public boolean isLoaded() {
        // A false result can start or restart a request, so callers that poll isLoaded also drive
        // recovery.
        boolean result = maxAd.isReady();
        if (!result) {
            //如果当前没有在loading，也没有在等待loading那么再开始一次loading
            if (!this.loading && this.retryHandler == null && !this.pendingLoad) {
                this.requestAd();
                CULogUtil.LogManuallyRetry(this.getID(), this.level, "isLoaded");
            }

            //如果max长时间没有加载成功那么重置一次
            else if (this.lastRequestTime != 0) {
                long timeout = System.currentTimeMillis() - this.lastRequestTime;
                CULogUtil.LogFullScreenAdLastTryTime(getID(), level, "isLoaded", timeout);
                // Integer seconds must exceed 120, so 120999 ms does not trigger this and 121000
                // ms does. The restart happens only when a backoff retry is scheduled, and it
                // replaces that retry with an immediate request.
                if (timeout / 1000L > 120) {
                    if (this.retryHandler != null && this.retryRunnable != null) {
                        this.retryHandler.removeCallbacks(this.retryRunnable);
                        this.retryHandler = null;
                        this.retryRunnable = null;

                        this.requestAd();
                        CULogUtil.LogManuallyRetry(this.getID(), this.level, "LoadTimeout");
                    }
                }
            }
        }
        return result;
    }

    /**
     * pendingLoad marks a load deferred until initialization. loadRequested makes load start at
     * most one request, so later calls only replace the listener.
     */
    private boolean pendingLoad = false;
    private boolean loadRequested = false;
    @Override
    public void load(RewardedAdListener listener){
        this.listener = listener;
        // Both MaxMediationAdParser flags must be true; otherwise the request waits until
        // loadPending is called.
        if (!MaxMediationAdParser.ApplovinFinishInited || !MaxMediationAdParser.APSRewardFinishLoad) {
            this.pendingLoad = true;
        } else {
            if (!this.loadRequested) {
                this.loadRequested = true;
                this.requestAd();
            }
        }
    }

    private Handler retryHandler;
    private Runnable retryRunnable;
    private int loadFailCount;

    @Override
    public void onNetworkBecomeAvailable(){
        // A ready ad needs no reload.
        if (maxAd.isReady()) return;
        // Only a scheduled backoff retry is cut short. Resetting loadFailCount makes any further
        // failure start again at a 2 s delay.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
            loadFailCount = 0;
            requestAd();
            CULogUtil.LogManuallyRetry(getID(), level, "NetworkChange");
        }
    }

    @Override
    public boolean show() {
        // Returns false without starting a request when nothing is ready; reloading is triggered
        // from isLoaded and the callbacks.
        if (maxAd.isReady()){
            maxAd.showAd();
            return true;
        }
        return false;
    }

    public void loadPending(){
        // Clearing pendingLoad first means a repeated call does not request again.
        if (pendingLoad) {
            pendingLoad = false;
            requestAd();
        }
    }

    private boolean loading = false;
    private long lastRequestTime = 0;
    private void requestAd(){
        // loading is set before loadAd and is cleared only in onAdLoaded or onAdLoadFailed.
        loading = true;
        maxAd.loadAd();
        CULogUtil.LogRewardAdRequest(getID(), level);
        CULogUtil.d(String.format("reload reward ad, decs: %s", getDescription()));
    }

    public void setExtraParameter(String key, Object value){
        maxAd.setLocalExtraParameter(key, value);
    }
}
