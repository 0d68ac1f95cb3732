/*
 * Callbacks for one rewarded ad's load result, display, click, earned reward and closing; each
 * passes the ad.
 */
package com.utility.ad.rewarded;

/**
 * 激励广告回调，由游戏实现并传入
 */
public interface RewardedAdListener {
    void onSuccess(RewardedAd ad);

    void onFailure(RewardedAd ad);

    void onShow(RewardedAd ad, String platform, String id);

    void onClick(RewardedAd ad);

    void onFinishWithReward(RewardedAd ad);

    void onDismiss(RewardedAd ad);
}
