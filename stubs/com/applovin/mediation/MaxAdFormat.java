package com.applovin.mediation;

/** Stand-in for the max SDK's ad format (an ad service's client, not rebuilt). */
public class MaxAdFormat {
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
