/*
 * Callback for an SMS code request, with result and error hooks and an optional no-op onFinish.
 */
package com.elnovia.core.sms;

public abstract class SmsCallback {

    public abstract void onResult(String smsCode, String phone);

    public abstract void onError(String statusCode, String statusSMS);

    public void onFinish() {

    }
}
