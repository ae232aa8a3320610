/*
 * Process-wide login state held in one instance. loginWithCallback sends the DES-encrypted
 * password to the user service. On success it records the account and the session id, which
 * PayRequests attaches to every pay request. The remembered user name and password are stored in
 * DataStore through SdkEnvironment's context, so those accessors need SdkEnvironment.init, which
 * QbaoSdkCore.initSDK performs, to have run first. The static validators check format only and
 * make no request.
 */
package com.elnovia.sdk.core;

import android.content.Context;

import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.http.RequestParams;
import com.elnovia.core.util.DesCipher;
import com.elnovia.sdk.common.DataStore;
import com.elnovia.sdk.common.ParamKeys;
import com.elnovia.sdk.common.SdkConfig;

/**
 * Login against the user service, the logged-in account, and the saved name and password.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private String account;
    private String sessionId;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Exactly eleven digits, so "12345678901" passes while "+12345678901" and ten-digit numbers
     * fail.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    /** 6 to 14 characters, as the password fields' hint says. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 14;
    }

    /**
     * Logs in with the password DES-encrypted as UserApi.register sends it. Success hands back the
     * session id and keeps the account as the logged-in one.
     */
    public void loginWithCallback(final String account, String password, final ObjectCallback callback) {
        RequestParams params = new RequestParams();
        params.put(ParamKeys.USERNAME, account);
        try {
            // If encryption fails, the caller gets code -1 and no request is sent.
            params.put(ParamKeys.PASSWORD, DesCipher.encryptHex(password, SdkConfig.encodedSeed));
        } catch (Exception e) {
            callback.onFailure(-1, "请求失败，请稍后重试！");
            return;
        }
        PayRequests.post(SdkConfig.TEST_USER_API_URL + "login", params, new ObjectCallback() {
            @Override
            public void onSuccess(Object result) {
                // The account and session are set only on success, so a failed login leaves any
                // earlier login in place.
                LoginManager.this.account = account;
                // String.valueOf turns a missing or null data field into the text "null", so
                // getSessionId is non-null after any successful response.
                sessionId = String.valueOf(result);
                callback.onSuccess(sessionId);
            }

            @Override
            public void onFailure(int errorCode, String description) {
                callback.onFailure(errorCode, description);
            }
        });
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The logged-in account. */
    public String getDisplayName() {
        return account;
    }

    public String getUserName() {
        return DataStore.getInternalDataDefault(context(), SdkConfig.KEY_LAST_USERNAME);
    }

    public void saveLastUserName(String userName) {
        DataStore.setInternalData(context(), SdkConfig.KEY_LAST_USERNAME, userName);
    }

    public String getLastPassword() {
        return DataStore.getInternalDataDefault(context(), SdkConfig.KEY_LAST_PASSWORD);
    }

    public void saveLastPassword(String password) {
        DataStore.setInternalData(context(), SdkConfig.KEY_LAST_PASSWORD, password);
    }

    public void clearLastPassword() {
        DataStore.removeInternalData(context(), SdkConfig.KEY_LAST_PASSWORD);
    }

    private static Context context() {
        return SdkEnvironment.getContext();
    }
}
