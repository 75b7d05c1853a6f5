// Stand-in for the TalkingData ad-tracking SDK (an ad service): each call logs a line with its
// arguments under the tag "TalkingData".
package com.tendcloud.appcpa;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class TalkingDataAppCpa {
    private static void log(String call, Object... args) {
        Log.i("TalkingData", call + " " + Arrays.toString(args));
    }

    public static void init(Context context, String appId, String channel) { log("init", appId, channel); }
    public static void onResume(Activity activity) { log("onResume", activity.getClass().getName()); }
    public static void onRegister(String account) { log("onRegister", account); }
    public static void onLogin(String account) { log("onLogin", account); }
    public static void onCreateRole(String account) { log("onCreateRole", account); }
    public static void onPay(String account, String orderId, int amount, String currency, String payType) {
        log("onPay", account, orderId, amount, currency, payType);
    }
    public static void onCustEvent1() { log("onCustEvent1"); }
    public static void onCustEvent2() { log("onCustEvent2"); }
    public static void onCustEvent3() { log("onCustEvent3"); }
    public static void onCustEvent4() { log("onCustEvent4"); }
    public static void onCustEvent5() { log("onCustEvent5"); }
    public static void onCustEvent6() { log("onCustEvent6"); }
    public static void onCustEvent7() { log("onCustEvent7"); }
    public static void onCustEvent8() { log("onCustEvent8"); }
    public static void onCustEvent9() { log("onCustEvent9"); }
    public static void onCustEvent10() { log("onCustEvent10"); }
}
