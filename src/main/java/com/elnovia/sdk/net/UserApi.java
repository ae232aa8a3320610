/*
 * Static user-account calls (image code, SMS code, code check, password reset, registration,
 * username lookup). Each builds RequestParams, optionally signs them, and enqueues an anonymous
 * JsonRequest with a fixed URL and method. Each override forwards the reply's data string, or the
 * failure, to the caller's callback. ObjectCallback receives the status code on failure, while
 * DataCallback receives only the message. Signatures come either from sign, which wraps the salt
 * in braces before hashing, or from a direct hash over concatenated fields.
 */
package com.elnovia.sdk.net;

import android.text.TextUtils;

import com.elnovia.core.callback.DataCallback;
import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.http.RequestParams;
import com.elnovia.core.util.DesCipher;
import com.elnovia.core.util.HashUtil;
import com.elnovia.sdk.common.ScaledImage;
import com.elnovia.sdk.common.SdkConfig;

import org.json.JSONObject;

public class UserApi {
	/**
	 * Works in two steps: the JSON reply's data field is handed to ScaledImage.loadFromUrl along
	 * with the callback, so the caller's callback is passed on to that loader.
	 */
	public static void getImageCode(final ObjectCallback callback) {
		new JsonRequest() {
			@Override
			public String getBaseUrl() {
				return "https://testuser.user-center.example/api/v11/uc/verify/getImgCode4Msg";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (null != callback) {
					callback.onFailure(statusCode, error);
				}
			}

			public void onSuccess(Object response) {
				// On the onResponse path, JsonRequest passes only a non-null JSONObject to
				// onSuccess, so this check holds there.
				if (response instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) response;
					String random = jsonObject.optString("data");
					if (TextUtils.isEmpty(random)) {
						// An empty data field goes through this request's own onFailure, so the
						// caller sees -1 with an empty message.
						onFailure(-1, "");
						return;
					}

					ScaledImage.loadFromUrl(random, callback);
				}
			}
		}.enqueue();
	}

	public static void getMsgCode(final String mobile, String nameType,
			String imageCode, String codeType, final ObjectCallback callback) {
		RequestParams params = new RequestParams();
		params.put("username", mobile);
		params.put("nameType", nameType);
		params.put("codeType", codeType);
		params.put("imageCode", imageCode);
		new JsonRequest(params) {

			@Override
			public String getBaseUrl() {
				return "https://testuser.user-center.example/api/v11/uc/verify/getMsgCode";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (null != callback) {
					callback.onFailure(statusCode, error);
				}
			}

			public void onSuccess(Object response) {
				if (response instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) response;
					// optString returns an empty string when data is absent, so the callback can
					// receive an empty string as a success.
					String verifyCode = jsonObject.optString("data");
					if (null != callback) {
						callback.onSuccess(verifyCode);
					}
				}
			}
		}.enqueue();
	}

	public static void checkMobileVerifyCode(final String mobile,
			final String verifyCode, final ObjectCallback callback) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		// The signature hashes mobile, code and DEFAULT_PASSWORD joined with no separator or
		// braces, unlike sign.
		params.put(
				"sign",
				HashUtil.hash(mobile + verifyCode
						+ SdkConfig.DEFAULT_PASSWORD));
		new JsonRequest(params) {

			@Override
			public String getBaseUrl() {
				return "https://testm.user-center.example/api/v30/account4Client/checkMobileVerifyCode";
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public void onSuccess(Object response) {
				if (response instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) response;
					String vCode = jsonObject.optString("data");
					if (null != callback) {
						callback.onSuccess(vCode);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (null != callback) {
					callback.onFailure(statusCode, error);
				}
			}
		}.enqueue();
	}

	public static void resetLoginPassword(final String mobile,
			String memberUuid, String uuid, String password,
			final DataCallback callback) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("uuid", uuid);
		// password is replaced by its salted hash before use, so both the sent field and the
		// signature cover the hashed value rather than the plain text.
		password = sign(password, memberUuid);
		params.put("password", password);
		params.put(
				"sign",
				HashUtil.hash(mobile + uuid
						+ password + SdkConfig.DEFAULT_PASSWORD));
		new JsonRequest(params) {

			@Override
			public String getBaseUrl() {
				return "https://testm.user-center.example/api/v30/account4Client/resetLoginPwd3v";
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public void onSuccess(Object response) {
				if (response instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) response;
					String bean = jsonObject.optString("data");
					if (null != callback) {
						callback.onSuccess(bean);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (null != callback) {
					// DataCallback gets only the message; statusCode is dropped here.
					callback.onFailure(error);
				}
			}
		}.enqueue();
	}

	public static void register(String username, String imageCode,
			String password, final DataCallback callback) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("username", username);
		// 注意密码是先加密，再拼。
		String passwordToRequest = "";
		// If DES encryption fails, the callback gets "-1" and no request is sent.
		try {
			passwordToRequest = DesCipher.encryptHex(password, SdkConfig.encodedSeed);
		} catch (Exception e) {
			e.printStackTrace();

			if (null != callback) {
				callback.onFailure("-1");
			}
			return;
		}

		requestParams.put("password", passwordToRequest);
		requestParams.put("securityCode", imageCode);
		requestParams.put("nameType", "2");
		// The signed text is the username, encrypted password, image code and the nameType "2"
		// joined without separators, salted with DEFAULT_PASSWORD through sign.
		requestParams
				.put("verifyCode",
						sign(username
								+ passwordToRequest
								+ imageCode
								+ "2", SdkConfig.DEFAULT_PASSWORD));

		new JsonRequest(requestParams) {

			@Override
			public String getBaseUrl() {
				return "https://testuser.user-center.example/api/v11/uc/regist/doRegistNew";
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (null != callback) {
					callback.onFailure(error);
				}
			}

			@Override
			public void onSuccess(Object response) {
				if (response instanceof JSONObject) {

					JSONObject jsonObject = (JSONObject) response;
					String bean = jsonObject.optString("data");
					if (null != callback) {
						callback.onSuccess(bean);
					}
				}

			}
		}.enqueue();
	}

	public static void getUsername(String account,
			final ObjectCallback callback) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("account", account);
		// Only the account is signed, salted with DEFAULT_PASSWORD.
		String signStr = sign(account,
				SdkConfig.DEFAULT_PASSWORD);
		requestParams.put("sign", signStr);

		new JsonRequest(requestParams) {

			@Override
			public String getBaseUrl() {
				return "https://testuser.user-center.example/api/v11/uc/getUsername";
			}

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public void onFailure(int statusCode, String error) {
				if (null != callback) {
					callback.onFailure(statusCode, error);
				}
			}

			@Override
			public void onSuccess(Object response) {

				if (response != null && response instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) response;
					String bean = jsonObject.optString("data");
					if (null != callback) {
						callback.onSuccess(bean);
					}
				}

			}
		}.enqueue();
	}

	/**
	 * Appends the salt in braces and hashes the result: text "abc" with salt "k" hashes "abc{k}".
	 * A null text or salt is concatenated as "null".
	 */
	public static String sign(String text, String salt) {
		text = text + "{" + salt + "}";
		return HashUtil.hash(text);
	}
}
