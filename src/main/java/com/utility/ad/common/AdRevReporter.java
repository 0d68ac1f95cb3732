/*
 * Receives one paid impression: platform, network, ad unit, format, revenue and its currency.
 */
package com.utility.ad.common;

/**
 * 广告收入上报，由游戏实现并传入
 */
public interface AdRevReporter {
    void onAdRevPaid(String platform, String network, String adUnitId, String format, double revenue, String currency);
}
