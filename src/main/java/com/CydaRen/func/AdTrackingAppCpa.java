/*
 * Routes each native call from ActionScript into a TalkingDataAppCpa tracking call, chosen by an
 * integer operation code in the first argument. The other arguments are read by position for each
 * code, so callers must pass them in the order each branch reads them. Code 5 collects device
 * identifiers on a background thread and sends them back as a status event, not as the return
 * value. The application context stored on each call is shared with that task and with
 * expandNotification.
 */
package com.CydaRen.func;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdTrackingAppCpa implements FREFunction {

    /**
     * Set at the start of every call and null before that, so call must run before
     * expandNotification is used.
     */
    Context context;

    @Override
    public FREObject call(final FREContext freContext, FREObject[] freObject) {
        context = freContext.getActivity().getApplicationContext();
        try {
            // Any exception, such as an out-of-range index when too few arguments are passed or a
            // failed conversion, is caught below and logged; codes with no case do nothing.
            int oprtType = freObject[0].getAsInt();
            switch (oprtType) {
                case 0:
                    TalkingDataAppCpa.init(freContext.getActivity(), freObject[1].getAsString(), freObject[2].getAsString());
                    // onResume is reported in the same call, right after init.
                    TalkingDataAppCpa.onResume(freContext.getActivity());

                    break;
                case 1:
                    TalkingDataAppCpa.onRegister(freObject[1].getAsString());
                    break;
                case 2:
                    TalkingDataAppCpa.onLogin(freObject[1].getAsString());
                    break;
                case 3:
                    TalkingDataAppCpa.onCreateRole(freObject[1].getAsString());
                    break;
                case 4:
                    // Reads five arguments: strings at positions 1, 2, 4 and 5, and an integer at
                    // position 3.
                    TalkingDataAppCpa.onPay(freObject[1].getAsString(), freObject[2].getAsString(), freObject[3].getAsInt(), freObject[4].getAsString(), freObject[5].getAsString());
                    break;
                case 5:
                    // A new single-thread executor is made for each request. Calling shutdown
                    // right after execute still lets the queued task run, then lets the thread
                    // end.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("MainActivity", "context:  " + context);

                            // Each identifier has its own try block. If the ad ID lookup throws,
                            // adid stays empty and the text begins "ADVERTISINGID:;IMEI:…". If
                            // getIMEI throws, the whole IMEI pair is left out, because the +=
                            // never completes.
                            String info = "";
                            String adid = "";
                            try {
                                adid = AdvertisingIdClient.getGoogleAdId(context);
                                Log.e("MainActivity", "adid:  " + adid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            info += "ADVERTISINGID:" + adid;
                            try {
                                info += ";" + "IMEI:" + PhoneInfoUtils.getIMEI(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                info += ";" + "ANDROIDID:" + Settings.System.getString(context.getContentResolver(), "android_id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The status code is PhoneInfo and the level carries the
                            // semicolon-joined pairs; by this point call has already returned.
                            freContext.dispatchStatusEventAsync("PhoneInfo", info);
                        }
                    });
                    executorService.shutdown();
                    break;
                case 6:
                    // Custom event numbers outside 1 to 10 are ignored without any error.
                    int custEvent = freObject[1].getAsInt();
                    switch (custEvent) {
                        case 1:
                            TalkingDataAppCpa.onCustEvent1();
                            break;
                        case 2:
                            TalkingDataAppCpa.onCustEvent2();
                            break;
                        case 3:
                            TalkingDataAppCpa.onCustEvent3();
                            break;
                        case 4:
                            TalkingDataAppCpa.onCustEvent4();
                            break;
                        case 5:
                            TalkingDataAppCpa.onCustEvent5();
                            break;
                        case 6:
                            TalkingDataAppCpa.onCustEvent6();
                            break;
                        case 7:
                            TalkingDataAppCpa.onCustEvent7();
                            break;
                        case 8:
                            TalkingDataAppCpa.onCustEvent8();
                            break;
                        case 9:
                            TalkingDataAppCpa.onCustEvent9();
                            break;
                        case 10:
                            TalkingDataAppCpa.onCustEvent10();
                            break;
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens the notification shade by reflection, using expand on Jelly Bean and older and
     * expandNotificationsPanel on newer versions; any failure is swallowed, so nothing happens.
     */
    public void expandNotification() {
        Object statusBarService = context.getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }
        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method m;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                m = statusBarManager.getDeclaredMethod("expand");
            } else {
                m = statusBarManager.getMethod("expandNotificationsPanel");
            }
            m.setAccessible(true);
            m.invoke(statusBarService);
        } catch (Exception e) {
        }
    }

}
