package com.applovin.mediation;

/** Stand-in for the max SDK's ad (an ad service's client, not rebuilt): the members that are called. */
public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    String getPlacement();

    MaxAdFormat getFormat();
}
