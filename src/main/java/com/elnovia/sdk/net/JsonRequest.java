/*
 * Request variant for JSON bodies: it turns the response text into a JSONObject, or throws
 * ApiException when responseCode is not 1000.
 */
package com.elnovia.sdk.net;

import android.text.TextUtils;

import com.elnovia.core.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends SdkRequest {

	public JsonRequest() {
		super();
	}

	public JsonRequest(RequestParams params) {
		super(params);
	}

	protected Object parseResponse(String response) throws Exception {
		if (TextUtils.isEmpty(response) || "".equals(response)) {
			return null;
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			String responseMsg = jsonObject.optString("errorMsg");
			// optInt yields 0 for a missing responseCode, which is not RESPONSE_OK and so becomes
			// an ApiException.
			int responseCode = jsonObject.optInt("responseCode");
			if (responseCode != ResponseStatus.RESPONSE_OK) {
				ApiException apiException = new ApiException(responseMsg,
						responseCode);
				int errorCode = jsonObject.optInt("errorCode");
				ResponseStatus status = new ResponseStatus(responseCode,
						errorCode, responseMsg);
				apiException.setStatus(status);
				throw apiException;
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged. jsonObject stays null, and onResponse then reports -2
			// with the raw body.
			e.printStackTrace();
		}

		return jsonObject;
	}
}
