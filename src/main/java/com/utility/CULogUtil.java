/*
 * Writes ad lifecycle events to Logcat under the tag CULogUtil. Every named method passes an event
 * name and its arguments to log, which writes them at info level, while d writes free text at
 * debug level.
 */
package com.utility;

import android.util.Log;

import java.util.Arrays;

/**
 * 广告事件日志：每个事件把名字和数值写到Logcat
 */
public class CULogUtil {
    private static final String TAG = "CULogUtil";

    /**
     * The values are printed in the order given, in brackets: LogRewardAdRequest("unit", 0) writes
     * "RewardAdRequest [unit, 0]", and a null value prints as null.
     */
    private static void log(String event, Object... values) {
        Log.i(TAG, event + " " + Arrays.toString(values));
    }

    /**
     * Writes the message unchanged, with no event name or brackets.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void LogRewardAdRequest(String id, int level) {
        log("RewardAdRequest", id, level);
    }

    public static void LogRewardAdSuccess(String id, int level) {
        log("RewardAdSuccess", id, level);
    }

    public static void LogRewardAdFailed(String id, int level, int code, String message) {
        log("RewardAdFailed", id, level, code, message);
    }

    public static void LogRewardAdImpressions(String id, int level, String place) {
        log("RewardAdImpressions", id, level, place);
    }

    public static void LogRewardAdImpFailed(String id, int level, String place) {
        log("RewardAdImpFailed", id, level, place);
    }

    public static void LogRewardAdClick(String id, int level, String place) {
        log("RewardAdClick", id, level, place);
    }

    public static void LogManuallyRetry(String id, int level, String reason) {
        log("ManuallyRetry", id, level, reason);
    }

    public static void LogFullScreenAdShowTimeElapse(String id, int level, String place, long elapsed) {
        log("FullScreenAdShowTimeElapse", id, level, place, elapsed);
    }

    public static void LogFullScreenAdLastTryTime(String id, int level, String reason, long elapsed) {
        log("FullScreenAdLastTryTime", id, level, reason, elapsed);
    }

    public static void LogMaxRevenuePaid(String network, String adUnitId, double revenue) {
        log("MaxRevenuePaid", network, adUnitId, revenue);
    }
}
