package com.applovin.mediation;

/** Stand-in for the max SDK's error (an ad service's client, not rebuilt). */
public interface MaxError {
    int getCode();

    String getMessage();
}
