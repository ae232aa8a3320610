package com.elnovia.core.net;

/**
 * Dual-SIM queries below API 21 on devices with MediaTek's TelephonyManagerEx.
 */
public class VendorTelephony {

    private static final String CLASS_NAME = "com.mediatek.telephony.TelephonyManagerEx";

    public static boolean isDualSim() {
        try {
            return getDefault(CLASS_NAME) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSubscriberId(int slot) throws SimAccessException {
        return getSubscriberId(CLASS_NAME, slot);
    }

    /** The manager that the vendor class hands out through its static getDefault(). */
    static Object getDefault(String className) throws Exception {
        return Class.forName(className).getMethod("getDefault").invoke(null);
    }

    static String getSubscriberId(String className, int slot) throws SimAccessException {
        try {
            Object manager = getDefault(className);
            return (String) manager.getClass().getMethod("getSubscriberId", int.class).invoke(manager, slot);
        } catch (Exception e) {
            throw new SimAccessException(e);
        }
    }
}
