/*
 * Reads the device identifier that the telephony service reports; any Context works, since only
 * its system service is used.
 */
package com.CydaRen.func;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtils {

    /**
     * Needs READ_PHONE_STATE; without it the TelephonyManager throws SecurityException.
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
