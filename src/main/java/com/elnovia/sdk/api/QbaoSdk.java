/*
 * Public static entry points that pass every call unchanged to QbaoSdkCore, plus the callback
 * interfaces that callers implement to receive results. The class doc expects initSDK to run
 * before pay. initSDK is the only call that takes an ILoginCallback, while pay and exit each take
 * their own callback on every call.
 */
package com.elnovia.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.elnovia.sdk.core.QbaoSdkCore;

/**
 * The entry to access the sdk functions.
 * <p>
 * If it is the first time you use this sdk, you need to initialize it first.<br>
 * after initialize process, can login or pay. The format using as follows:
 * <p>
 * <table border="0" cellspacing="0" cellpadding="0">
 * <tr>
 * <td width="50px">&nbsp;</td>
 * <td align="left"><code>
 * QbaoSdk.initSDK(MyActivity.this, appKey, clientKey, loginCallback);
 * </code>
 * </td>
 * </tr>
 * </table>
 */
public class QbaoSdk {

    /**
     * Passes the Activity, both keys and the login callback straight through. No argument is
     * checked here, so null handling is left to QbaoSdkCore.
     */
    public static void initSDK(Activity activity, String appKey, String clientKey, ILoginCallback resultCallback) {
        QbaoSdkCore.initSDK(activity, appKey, clientKey, resultCallback);
    }

    public static void pay(Context context, String orderId, IPayCallback resultCallback) {
        QbaoSdkCore.pay(context, orderId, resultCallback);
    }

    public static void exit(Context context, IExitCallback callback) {
        QbaoSdkCore.exit(context, callback);
    }

    public static void exitApp() {
        QbaoSdkCore.exitApp();
    }

    /**
     * Callback interface for exiting sdk.
     */
    public interface IExitCallback {
        public void onConfirmExit();

        public void onCancelExit();
    }

    /**
     * Login callback interface.
     */
    public interface ILoginCallback {
        public void onResult(int resultCode, String sid, Object bundle);
    }

    /**
     * Pay callback interface.
     */
    public interface IPayCallback {
        public void onResult(int resultCode, String resultDesc, Object bundle);
    }

}
