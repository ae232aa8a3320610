/*
 * Reads the SIM slot count and the subscriber id of a slot from API 21 on, using reflection on
 * hidden TelephonyManager and SubscriptionManager methods where no public call exists. Any
 * reflective or platform failure is wrapped in SimAccessException, so callers handle a single
 * checked type.
 */
package com.elnovia.core.net;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM queries from API 21 on.
 */
public class Api21Telephony {

    /**
     * The number of SIM slots of the device.
     */
    public static int getSimCount(Context context) throws SimAccessException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // From API 23 on, getPhoneCount is public; below that, the hidden getSimCount is
            // looked up by name and its boxed result is unboxed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return tm.getPhoneCount();
            }
            return (Integer) TelephonyManager.class.getMethod("getSimCount").invoke(tm);
        } catch (Exception e) {
            throw new SimAccessException(e);
        }
    }

    /**
     * API 21 keys subscriptions by long ids, through hidden methods.
     */
    public static String getSubscriberId(Context context, int slot) throws SimAccessException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The hidden static getSubId returns the ids held in the slot. A null or empty array
            // means the slot has no subscription and gives null; otherwise only the first id is
            // used.
            long[] subIds = (long[]) SubscriptionManager.class.getMethod("getSubId", int.class).invoke(null, slot);
            if (subIds == null || subIds.length == 0) {
                return null;
            }
            return (String) TelephonyManager.class.getMethod("getSubscriberId", long.class).invoke(tm, subIds[0]);
        } catch (Exception e) {
            throw new SimAccessException(e);
        }
    }
}
