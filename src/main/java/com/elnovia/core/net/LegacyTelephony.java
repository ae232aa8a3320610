package com.elnovia.core.net;

/**
 * Dual-SIM queries below API 21 on devices with the MSimTelephonyManager of older multi-SIM
 * builds.
 */
public class LegacyTelephony {

    private static final String CLASS_NAME = "android.telephony.MSimTelephonyManager";

    public static boolean isDualSim() {
        try {
            Object manager = VendorTelephony.getDefault(CLASS_NAME);
            return (Boolean) manager.getClass().getMethod("isMultiSimEnabled").invoke(manager);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSubscriberId(int slot) throws SimAccessException {
        return VendorTelephony.getSubscriberId(CLASS_NAME, slot);
    }
}
