/*
 * Builds and sends the pay service's requests. queryOrder, sendSms and doPay fill in their own
 * parameters and go through postPay, which adds the session id from LoginManager, so they are
 * meaningful only after a successful login. post turns each request into an asynchronous
 * JsonRequest and passes the response's data member to the callback. sendSms adapts the object
 * callback to a DataCallback by turning the data into text and keeping only the error description.
 */
package com.elnovia.sdk.core;

import android.text.TextUtils;

import com.elnovia.core.callback.DataCallback;
import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.http.RequestParams;
import com.elnovia.core.util.DesCipher;
import com.elnovia.sdk.common.ParamKeys;
import com.elnovia.sdk.common.SdkConfig;
import com.elnovia.sdk.net.JsonRequest;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Requests of the pay service, for the logged-in account.
 */
public class PayRequests {

    /**
     * An amount with at most two decimals and no trailing zeros: "12.50" gives "12.5", "0.00"
     * gives "0". Empty or unreadable amounts give "0".
     */
    public static String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0";
        }
        try {
            // Rounding happens first, half up to two places: "1.005" becomes 1.01, and "12.50"
            // stays 12.50 until stripTrailingZeros gives "12.5".
            BigDecimal value = new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Every value that rounds to zero, such as "0.004", returns "0" through the signum
            // check rather than through stripTrailingZeros.
            return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /** The order's JSON: "order" (payCode) and "prop" (what PayView shows and pays with). */
    public static void queryOrder(String orderNo, ObjectCallback callback) {
        RequestParams params = new RequestParams();
        params.put(ParamKeys.ORDER_NO, orderNo);
        // appKey and clientKey are static fields set by QbaoSdkCore.initSDK, so initSDK must run
        // before an order is queried.
        params.put(ParamKeys.APP_CODE, QbaoSdkCore.appKey);
        params.put(ParamKeys.KEY, QbaoSdkCore.clientKey);
        postPay("order/query", params, callback);
    }

    public static void sendSms(String sdkflowId, String transDate, final DataCallback callback) {
        RequestParams params = new RequestParams();
        params.put(ParamKeys.SDK_FLOW_ID, sdkflowId);
        params.put(ParamKeys.TRANS_DATE, transDate);
        postPay("pay/sendSms", params, new ObjectCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(String.valueOf(result));
            }

            @Override
            public void onFailure(int errorCode, String description) {
                // Only the description is passed on, because DataCallback has no parameter for the
                // code.
                callback.onFailure(description);
            }
        });
    }

    /**
     * Pays the flow with the trade password, DES-encrypted like the login password.
     */
    public static void doPay(String sdkflowId, String smsCode, boolean useCoupon, String password,
            String transDate, ObjectCallback callback) {
        RequestParams params = new RequestParams();
        params.put(ParamKeys.SDK_FLOW_ID, sdkflowId);
        params.put(ParamKeys.MSG_CODE, smsCode);
        // The boolean is sent as the string "1" or "0".
        params.put(ParamKeys.USE_BQ_FLAG, useCoupon ? "1" : "0");
        try {
            params.put(ParamKeys.TRANS_PASSWORD, DesCipher.encryptHex(password, SdkConfig.encodedSeed));
        } catch (Exception e) {
            callback.onFailure(-1, "请求失败，请稍后重试！");
            return;
        }
        params.put(ParamKeys.TRANS_DATE, transDate);
        postPay("pay/doPay", params, callback);
    }

    private static void postPay(String path, RequestParams params, ObjectCallback callback) {
        // The token is read when each request is built, so a later login changes only the requests
        // that follow it.
        params.put(ParamKeys.AUTH_TOKEN, LoginManager.getInstance().getSessionId());
        post(SdkConfig.TEST_SERVER_URL + path, params, callback);
    }

    /**
     * POSTs the params as a JsonRequest; success hands on the response's "data".
     */
    static void post(final String requestUrl, RequestParams params, final ObjectCallback callback) {
        new JsonRequest(params) {
            @Override
            public String getBaseUrl() {
                return requestUrl;
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to JSONObject and only its data member reaches the caller;
                // opt gives null when that member is absent.
                callback.onSuccess(((JSONObject) response).opt("data"));
            }

            @Override
            public void onFailure(int statusCode, String error) {
                callback.onFailure(statusCode, error);
            }
        }.enqueue();
    }
}
