/*
 * Base class for API calls made through the custom HTTP client: it defaults to GET, picks a
 * timeout from the current network generation, and sorts each response into a success path or a
 * logged failure. Subclasses implement onSuccess. onResponse calls it only for a 2xx status with a
 * non-null body, and sends every other result to logServerException, so it never reaches the
 * subclass.
 */
package com.elnovia.core.http;

import android.content.Context;

import com.elnovia.core.net.NetUtils;
import com.elnovia.core.util.LogUtils;

import org.apache.http.Header;

public abstract class ApiRequest extends BaseRequest {

    public ApiRequest(Context context, CustomHttpClient httpClient) {
        super(context, httpClient);
    }

    public ApiRequest(Context context, CustomHttpClient httpClient, RequestParams params) {
        super(context, httpClient, params);
    }

    /**
     * 如果ApiRequest对象没有重写getMethod()函数，最终访问接口的方式为GET.<br>
     * 重写getMethod()函数，改为POST，即可改变方法访问方式。
     */
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public long timeout() {
        // Timeout in milliseconds, keyed on the generation NetUtils.getNetworkGeneration returns.
        // 300000 is five minutes and 60000 is one. Any other code falls back to 120000, two
        // minutes.
        switch (NetUtils.getNetworkGeneration(mContext)) {
            case NetUtils.NET_UNKNOWN:
                return 120000L;
            case NetUtils.NET_2G:
                return 300000L;
            case NetUtils.NET_3G:
                return 120000L;
            case NetUtils.NET_4G:
                return 60000L;
            default:
                return 120000L;
        }
    }

    /**
     * 用来输出服务器端异常信息
     */
    public void logServerException(int statusCode, String response) {
        LogUtils.debug("ServerException=" + statusCode, response);
    }

    @Override
    public void onResponse(int statusCode, byte[] response, Header[] headers) {
        // Both checks are needed: a 2xx with a null body still takes the failure branch, so
        // onSuccess can rely on a non-null array.
        if (200 <= statusCode && statusCode < 300 && response != null) {
            onSuccess(response, headers);
        } else {
            // The fallback text is logged only when there is no body; any body, even on a 500, is
            // decoded with the platform default charset and logged instead.
            String rs = "请求失败，请稍后重试！";
            if (response != null)
                rs = new String(response);
            logServerException(statusCode, rs);
        }
    }

    /**
     * 数据处理成功
     */
    protected abstract void onSuccess(byte[] response, Header[] headers);

}
