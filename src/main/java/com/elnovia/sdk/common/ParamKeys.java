/*
 * Holds the string names used as request parameter keys, so callers share one spelling for each
 * field instead of repeating literals.
 */
package com.elnovia.sdk.common;

/**
 * Only constants and no behaviour: renaming a constant changes nothing at runtime, but editing its
 * value changes the key string itself.
 */
public class ParamKeys {

	/** 用户名 **/
	public static final String USERNAME = "username";
	
	/** 用户名类型 **/
	public static final String NAME_TYPE = "nameType";

    /** 协议号 **/
	public static final String CODE_TYPE = "codeType";
	
	/** 图片验证码 **/
	public static final String IMAGE_CODE = "imageCode";
	
	/** 手机号 **/
	public static final String MOBILE = "mobile";
	
	/** 短信验证码 **/
	public static final String VERIFY_CODE = "verifyCode";
	
	/** 安全码 **/
	public static final String SECURITY_CODE = "securityCode";

    /**请求参数签名**/
    public static final String SIGN = "sign";

    /**终端唯一标识**/
    public static final String UUID = "uuid";
	
	/** 密码 **/
	public static final String PASSWORD = "password";
	
	/** 登录名 **/
	public static final String LOGIN_NAME = "loginName";
	
	/** 验证code **/
	public static final String AUTH_CODE = "authCode";
	
	/** appCode **/
	public static final String APP_CODE = "appCode";
	
	
	/** authtoken **/
	public static final String AUTH_TOKEN = "authToken";
	
	/** 接入类型 **/
	public static final String ACCESS_TYPE = "accessType";
	

	/** 密钥 **/
	public static final String KEY = "key";
	
	/** 订单号 **/
	public static final String ORDER_NO = "orderNo";

	/** 支付代码 **/
	public static final String PAY_CODE = "payCode";
	
	/** 通知地址 **/
	public static final String PAY_NOTIFY_URL = "payNotifyUrl";
	
	/** 交易类型 **/
	public static final String TRANS_TYPE = "transType";
	
	/** 应用来源 **/
	public static final String APP_SOURCE = "appSource";
	
	/** 支付凭证 **/
	public static final String SIGN_CODE = "signCode";
	
	/**
	 * From here on the keys have no description. Their values keep mixed case exactly as written,
	 * for example transPassWord and sdkflowId, so any lookup by these strings must match that
	 * case.
	 */
	public static final String SIGN_TYPE = "signType";
	
	public static final String USER_ID = "userId";
	
	public static final String MSG_CODE = "msgCode";
	
	public static final String USE_BQ_FLAG = "useBqFlag";
	
	public static final String TRANS_PASSWORD = "transPassWord";
	
	public static final String TRANS_DATE = "transDate";
	
	public static final String SDK_FLOW_ID = "sdkflowId";
	
	public static final String ACCOUNT = "account";
}
