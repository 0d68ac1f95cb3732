/*
 * Base type of a rewarded ad that subclasses load with a listener, show, and reload when the
 * network returns.
 */
package com.utility.ad.rewarded;

/**
 * 激励广告
 */
public abstract class RewardedAd {
    // 广告的层级
    protected int level;

    public abstract String getDescription();

    public abstract String getID();

    public abstract boolean isLoaded();

    public abstract void load(RewardedAdListener listener);

    public abstract void onNetworkBecomeAvailable();

    public abstract boolean show();
}
