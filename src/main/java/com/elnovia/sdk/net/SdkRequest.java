/*
 * Base for SDK HTTP calls: it supplies fixed headers, checks the HTTP status, hands the body to
 * parseResponse and routes the outcome to onSuccess or onFailure, which subclasses override. The
 * default parser reads a markup tree and throws ApiException for any responseCode other than 1000.
 * onResponse turns that exception into a failure code.
 */
package com.elnovia.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.elnovia.core.http.BaseRequest;
import com.elnovia.core.http.CustomHttpClient;
import com.elnovia.core.http.RequestParams;
import com.elnovia.core.util.DomManager;
import com.elnovia.core.util.DomNode;
import com.elnovia.sdk.common.BrowserLauncher;
import com.elnovia.sdk.common.SdkConfig;
import com.elnovia.sdk.core.SdkEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Base request class for sdk.
 */
public class SdkRequest extends BaseRequest {

	/**
	 * These constructors read the context and client from SdkEnvironment, so SdkEnvironment.init
	 * must have run first.
	 */
	public SdkRequest() {
		super(SdkEnvironment.getContext(), SdkEnvironment.getRequestQueue(),
				null);
	}

	public SdkRequest(Context context, CustomHttpClient requestQueue) {
		super(context, requestQueue);
	}

	public SdkRequest(RequestParams params) {
		super(SdkEnvironment.getContext(), SdkEnvironment.getRequestQueue(),
				params);
	}

	/**
	 * Starts a new thread on every call, only to invoke enqueue.
	 */
	public void runInBackground() {
		new Thread() {
			public void run() {
				enqueue();
			}
		}.start();
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("User-Agent", "examplenew-android/sdk"
				+ SdkConfig.VERSION);
		map.put("devType", "android");
		map.put("versionCode", SdkConfig.clientType);
		map.put("devId", SdkConfig.channelId);
		map.put("channel", "qbappstore");
		map.put("version", SdkConfig.VERSION);
		return map;
	}

	public void onSuccess(Object response) {

	}

	public void onFailure(int statusCode, String error) {

	}

	@Override
	public void onResponse(int statusCode, byte[] response, Header[] headers) {
		try {
			// A null body, a status outside 200–299 (for example 304), a null parse result and any
			// unexpected exception all report -2.
			if (response == null) {
				onFailure(-2, "请求失败，请稍后重试！");
				return;
			}

			String res = new String(response);
			if (statusCode >= 300 || statusCode < 200) {
				onFailure(-2, res);
				return;
			}
			BrowserLauncher.debug("Request", "response=" + res);
			// Response body has been checked in parseResponse().
			Object bean = parseResponse(res);

			if (null != bean) {
				onSuccess(bean);
			} else {
				onFailure(-2, res);
			}
		} catch (ApiException e) {
			int responseCode = e.getStatus().getResponseCode();
			int errorCode = e.getStatus().getErrorCode();
			// A non-zero server errorCode wins. For example, errorCode 0 with responseCode 1002
			// reports 1002.
			int code = errorCode != 0 ? errorCode : responseCode;
			onFailure(code, e.getMessage());
		} catch (Exception e) {
			onFailure(-2, e.getMessage());
		}
	}

	protected Object parseResponse(String response) throws Exception {
		// When the request is retryable, every ampersand is rewritten to &amp; before parsing,
		// including ampersands that were already escaped.
		if (isRetryable()) {
			response = response.replace("&", "&amp;");
		}

		// First parse all.
		DomNode rootNode = DomManager.parse(response);
		if (rootNode == null) {
			return null;
		}
		// A non-numeric responseCode throws NumberFormatException, which onResponse reports as -2.
		int responseCode = Integer.valueOf(rootNode.get("responseCode"));
		String responseMsg = rootNode.get("errorMsg");
		String errorCodeText = rootNode.get("errorCode");
		int errorCode = TextUtils.isEmpty(errorCodeText) ? 0 : Integer.valueOf(errorCodeText);

		// responseCode -1 yields null instead of an ApiException, so onResponse reports -2 with
		// the raw body.
		if (-1 == responseCode) {
			return null;
		}
		if (responseCode == ResponseStatus.RESPONSE_OK) {
			return rootNode;
		} else {
			ApiException apiException = new ApiException(responseMsg,
					responseCode);
			ResponseStatus status = new ResponseStatus(responseCode, errorCode,
					responseMsg);
			apiException.setStatus(status);

			throw apiException;
		}
	}
}
