/*
 * Holds process-wide static state for the SDK. init stores the context, builds the shared
 * CustomHttpClient from the caller's Handler, resolves the debug flag, measures the screen into
 * UiDimens when given an Activity, and classifies the current network. Requests read the context
 * and client back through the getters, so init must run before any request is built. All state is
 * static and unsynchronized, and a later init replaces both the context and the client.
 */
package com.elnovia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.elnovia.core.http.CustomHttpClient;
import com.elnovia.core.net.NetUtils;
import com.elnovia.core.ui.UiDimens;
import com.elnovia.core.util.FileUtils;
import com.elnovia.core.util.Constants.NetworkType;
import com.elnovia.sdk.common.BrowserLauncher;

/**
 * Environment config for sdk.
 */
public class SdkEnvironment {

    /** Context object */
    private static Context context;

    /** Async http client */
    private static CustomHttpClient requestQueue;

    /** Client content id */
    private static String contentId;

    /** Static network type. */
    protected static NetworkType networkType = NetworkType.NONE;

    /** Is WAP network. */
    protected static boolean isWap = false;

    /**
     * context is assigned first because refreshNetworkType returns false while it is null. A plain
     * Context skips screen measurement and leaves UiDimens untouched.
     */
    public static void init(Context context, boolean reinit, Handler handler) {
        SdkEnvironment.context = context;
        requestQueue = new CustomHttpClient(handler);
        loadDebugFlag();
        if (context instanceof Activity) {
            initScreen((Activity) context, reinit);
        }
        refreshNetworkType();
    }

    /**
     * Get window size.
     */
    public static void initScreen(Activity activity, boolean reinit) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // Width and height come straight from the Display; metrics supplies only densityDpi.
        UiDimens.screenWidth = display.getWidth();
        UiDimens.screenHeight = display.getHeight();
        BrowserLauncher.log("QbaoSdk", "Screen_Size=" + UiDimens.screenWidth + "_" + UiDimens.screenHeight, true);
        // Calculate scale (as 240 dpi as benchmark)
        float scale = (float) metrics.densityDpi / DisplayMetrics.DENSITY_HIGH;
        // Example: a 480 dpi device gives 480/240 = 2.0, and a 240 dpi device gives 1.0, or 0.7
        // when reinit is true. Only an exact 240 dpi density is shrunk on reinit.
        if (reinit && DisplayMetrics.DENSITY_HIGH == metrics.densityDpi) {
            scale *= 0.7;
        }
        BrowserLauncher.debug("QbaoSdk", "Current dpi=" + scale);
        UiDimens.scale = scale;
    }

    /**
     * Load debug flag from sd card.
     */
    private static void loadDebugFlag() {
        // A DEBUG that is already true stays true without touching storage. Otherwise DEBUG
        // becomes true only when the downloaded qbao_sdk.txt reads exactly "0"; a missing card,
        // empty text or any other content sets it false.
        if (BrowserLauncher.DEBUG) {
            return;
        }
        if (!FileUtils.isSdCardMounted()) {
            BrowserLauncher.DEBUG = false;
            return;
        }
        String value = FileUtils.readDownloadFileText("qbao_sdk.txt");
        if (TextUtils.isEmpty(value)) {
            BrowserLauncher.DEBUG = false;
            return;
        }
        BrowserLauncher.DEBUG = "0".equals(value);
    }

    /**
     * Check network type.
     * 
     * @return Is network available.
     */
    public static boolean refreshNetworkType() {
        if (context == null) {
            return false;
        }
        // Both fields are cleared before the lookup, so a failed lookup leaves NONE and non-WAP
        // rather than the previous values.
        networkType = NetworkType.NONE;
        NetworkType type = NetworkType.NONE;
        isWap = false;
        String networkName = NetUtils.getNetworkName(context);
        if (TextUtils.isEmpty(networkName)) {
            return false;
        }
        isWap = false;
        if ("WIFI".equals(networkName)) {
            type = NetworkType.WIFI;
        } else if ("CMWAP".equals(networkName)) {
            type = NetworkType.CMWAP;
            isWap = true;
        } else if ("CMNET".equals(networkName)) {
            type = NetworkType.CMNET;
        } else if ("UNWAP".equals(networkName)) {
            type = NetworkType.UNWAP;
        } else if ("UNNET".equals(networkName)) {
            type = NetworkType.UNNET;
        } else if ("CTWAP".equals(networkName)) {
            type = NetworkType.CTWAP;
        } else if ("CTNET".equals(networkName)) {
            type = NetworkType.CTNET;
        }
        // A non-empty name outside this list leaves the type as NONE but still returns true. isWap
        // is set only for CMWAP.
        networkType = type;
        return true;
    }

    /**
     * @return the context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * @return the requestQueue
     */
    public static CustomHttpClient getRequestQueue() {
        return requestQueue;
    }

    /**
     * @return the contentId
     */
    public static String getContentId() {
        return contentId;
    }

    /**
     * @param contentId
     *            the contentId to set
     */
    public static void setContentId(String contentId) {
        SdkEnvironment.contentId = contentId;
    }

    /**
     * @return the networkType
     */
    public static NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * @return the isWap
     */
    public static boolean isWapNetwork() {
        return isWap;
    }

}
