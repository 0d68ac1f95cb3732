/*
 * Holds game-wide ad settings in static fields that the game sets and the ad classes read: the
 * placement of the ad being shown, whether revenue also goes to Adjust, and two optional revenue
 * reporters. Nothing is synchronized, and a reporter that is never set stays null.
 */
package com.utility.ad;

import com.utility.ad.common.AdRevReporter;

/**
 * 广告的全局设置，由游戏设置
 */
public class AdManager {
    // 当前展示广告的位置
    public static String interPlace;

    private static boolean adjustEnabled;
    private static AdRevReporter firebaseReporter;
    private static AdRevReporter fbReporter;

    public static boolean isAdjustEnabled() {
        return adjustEnabled;
    }

    public static void setAdjustEnabled(boolean enabled) {
        adjustEnabled = enabled;
    }

    public static AdRevReporter getFirebaseReporter() {
        return firebaseReporter;
    }

    public static void setFirebaseReporter(AdRevReporter reporter) {
        firebaseReporter = reporter;
    }

    public static AdRevReporter getFBReporter() {
        return fbReporter;
    }

    public static void setFBReporter(AdRevReporter reporter) {
        fbReporter = reporter;
    }
}
