/*
 * Creating the parser starts the max SDK, and every rewarded ad made through createRewardedAd is
 * kept in a list. Loading waits on two static flags: the SDK's initialization callback sets one
 * and onAPSRewardFinishLoad sets the other. Whichever arrives last calls loadPendingAds, which
 * tells every listed ad to load what it has pending. The flags are static, so they stay set for
 * later parsers until reset, as the tests do.
 */
package com.utility.ad.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建并持有max激励广告，启动max SDK；SDK启动完毕且APS激励竞价结束后开始加载
 */
public class MaxMediationAdParser {
    public static boolean ApplovinFinishInited = false;
    public static boolean APSRewardFinishLoad = false;

    private final List<ApplovinRewardedAd> rewardedAds = new ArrayList<>();

    public MaxMediationAdParser(Activity activity) {
        AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                ApplovinFinishInited = true;
                loadPendingAds();
            }
        });
    }

    public ApplovinRewardedAd createRewardedAd(Activity activity, String adUnitId) {
        ApplovinRewardedAd ad = new ApplovinRewardedAd(activity, adUnitId);
        rewardedAds.add(ad);
        return ad;
    }

    /**
     * 游戏的APS激励竞价结束时调用（竞价已通过setExtraParameter传入；没有APS的游戏立即调用）
     */
    public void onAPSRewardFinishLoad() {
        APSRewardFinishLoad = true;
        loadPendingAds();
    }

    private void loadPendingAds() {
        if (ApplovinFinishInited && APSRewardFinishLoad) {
            for (ApplovinRewardedAd ad : rewardedAds) {
                ad.loadPending();
            }
        }
    }
}
