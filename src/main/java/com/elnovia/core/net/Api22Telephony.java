/*
 * Finds the subscriber id of one SIM slot in two steps: it resolves the slot's active
 * subscription, then asks TelephonyManager for that subscription's id. A failure in either step
 * surfaces as SimAccessException.
 */
package com.elnovia.core.net;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM queries from API 22 on, through the active subscription of a slot.
 */
public class Api22Telephony {

    /**
     * Returns null when the slot holds no active SIM.
     */
    public static String getSubscriberId(Context context, int slot) throws SimAccessException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info == null) {
                return null;
            }
            // From API 24 on, a TelephonyManager bound to the subscription answers directly;
            // before that, the hidden getSubscriberId(int) is called by reflection with the same
            // subscription id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
            }
            return (String) TelephonyManager.class.getMethod("getSubscriberId", int.class).invoke(tm,
                    info.getSubscriptionId());
        } catch (Exception e) {
            throw new SimAccessException(e);
        }
    }
}
