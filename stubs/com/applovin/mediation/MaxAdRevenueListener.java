package com.applovin.mediation;

/** Stand-in for the max SDK's revenue listener (an ad service's client, not rebuilt). */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
