/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:analytics), which is not served here. Page
 * sessions are only counted in memory; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private static int resumed;

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        if (resumed > 0) resumed--;
    }
}
