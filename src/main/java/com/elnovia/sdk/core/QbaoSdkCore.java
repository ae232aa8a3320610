/*
 * Holds the SDK's process-wide state and opens its dialogs. initSDK must run first: it sets up
 * SdkEnvironment, stores the app keys that PayRequests reads and the game's activity, keeps the
 * login callback and opens the login view. pay records its callback before doing anything else, so
 * every outcome, including the early failure when there is no session, reaches the latest
 * callback; a found order opens PayView. exit shows ExitView with the game's callback, and exitApp
 * releases the SDK's stores and finishes the activity saved by initSDK.
 */
package com.elnovia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.sdk.api.PayResult;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.cache.ResourceCache;
import com.elnovia.sdk.common.DataStore;
import com.elnovia.sdk.common.ScaledImage;
import com.elnovia.sdk.ui.ExitView;
import com.elnovia.sdk.ui.LoginView;
import com.elnovia.sdk.ui.PayView;
import com.elnovia.sdk.ui.ViewStackDialog;

import org.json.JSONObject;

/**
 * The SDK behind QbaoSdk: keeps the game's keys and callbacks and shows its dialogs.
 */
public class QbaoSdkCore {

    /**
     * Only loginCallback lives on the instance. The keys, the activity and the pay callback are
     * static, and each initSDK or pay call overwrites them.
     */
    private static final QbaoSdkCore instance = new QbaoSdkCore();

    static String appKey;
    static String clientKey;

    private static Activity gameActivity;
    private static QbaoSdk.IPayCallback payCallback;

    private QbaoSdk.ILoginCallback loginCallback;

    public static QbaoSdkCore getInstance() {
        return instance;
    }

    public QbaoSdk.ILoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static QbaoSdk.IPayCallback getPayCallback() {
        return payCallback;
    }

    public static void initSDK(Activity activity, String appKey, String clientKey,
            QbaoSdk.ILoginCallback resultCallback) {
        // The handler is bound to the main looper, so anything posted to it runs on the UI thread.
        SdkEnvironment.init(activity, false, new Handler(Looper.getMainLooper()));
        ScaledImage.appContext = activity;
        gameActivity = activity;
        QbaoSdkCore.appKey = appKey;
        QbaoSdkCore.clientKey = clientKey;
        instance.loginCallback = resultCallback;
        ViewStackDialog.showView(activity, new LoginView(activity), false);
    }

    /**
     * Looks the order up for the logged-in account and shows the pay dialog. Without a login,
     * or when the look-up fails, the game gets PayResult.FAILED.
     */
    public static void pay(final Context context, String orderId, QbaoSdk.IPayCallback resultCallback) {
        payCallback = resultCallback;
        // The session is set only by a successful login in LoginManager, so null here means the
        // player has not logged in.
        if (LoginManager.getInstance().getSessionId() == null) {
            reportPayFailure("请先登录");
            return;
        }
        PayRequests.queryOrder(orderId, new ObjectCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject data = (JSONObject) result;
                // optJSONObject gives null for a missing or non-object member, and PayView
                // receives that null as it is.
                ViewStackDialog.showView(context,
                        new PayView(context, data.optJSONObject("order"), data.optJSONObject("prop")), false);
            }

            @Override
            public void onFailure(int errorCode, String description) {
                reportPayFailure(description);
            }
        });
    }

    private static void reportPayFailure(String description) {
        if (payCallback != null) {
            // Failures carry PayResult.FAILED and an empty bundle; if no pay callback is set, the
            // failure goes nowhere.
            payCallback.onResult(PayResult.FAILED, description, "");
        }
    }

    public static void exit(Context context, QbaoSdk.IExitCallback callback) {
        ViewStackDialog.showView(context, new ExitView(context, callback), true);
    }

    /**
     * Releases the SDK's state and finishes the game's activity.
     */
    public static void exitApp() {
        // The releases run before finish and do not depend on gameActivity, so the SDK's data and
        // cached resources are dropped even if initSDK never stored an activity.
        DataStore.release();
        ResourceCache.release();
        if (gameActivity != null) {
            gameActivity.finish();
        }
    }
}
