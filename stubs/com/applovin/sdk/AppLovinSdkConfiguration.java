package com.applovin.sdk;

/** Stand-in for the max SDK's configuration (an ad service's client, not rebuilt); none of its members is called. */
public interface AppLovinSdkConfiguration {
}
