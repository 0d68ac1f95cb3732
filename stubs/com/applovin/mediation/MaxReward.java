package com.applovin.mediation;

/** Stand-in for the max SDK's reward (an ad service's client, not rebuilt); none of its members is called. */
public interface MaxReward {
}
