/*
 * Gathers SDK-wide constants on top of Constants: test server endpoints, a public key and seed,
 * key names for the last login data, request code types, action types and status codes. Some
 * fields, such as VERSION, clientType, DEFAULT_PASSWORD, channelId and encodedSeed, are plain
 * static rather than final. They can be reassigned at runtime, and every reader sees the latest
 * value.
 */
package com.elnovia.sdk.common;

import com.elnovia.core.util.Constants;

/**
 * The nested StatusCode, CodeType and ActionType classes hold only constants, read as
 * SdkConfig.StatusCode.STATUS_IDLE and so on.
 */
public class SdkConfig extends Constants {

    public static final String TEST_API_URL = "http://testm.example/api/";
    public static final String TEST_USER_API_URL = "https://testuser.example/api/";
    public static final String TEST_SERVER_URL = "https://testsdkserver.example/";

    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDUn+hM/Ae5ptuusz4aFSaPQtZPucsA4wVoyoA+8hLMTHuEWcdjdKewcf9bFH2krwtpo6CG0CGFBj9ivf8nGzeCc6t68fM5InV0oOxUujXBXhXpEvvDu9F+Yadnv6lx8M0raWRx8uhKUhdzPKEbiaiMJPIh4IdLgzxOYlskYr9DwIDAQAB";
	public static String encodedSeed = "OLzELOMEH+o=";
	
	/**
	 * These four strings are key names, not stored values.
	 */
	public static final String KEY_LAST_USERNAME = "last_logged_in_username";
	
	public static final String KEY_LAST_PASSWORD = "last_logged_in_password";
	
	public static final String KEY_LAST_TOKEN = "last_logged_in_token";
	
	public static final String KEY_SAVE_PASSWORD = "is_save_password";

    /**
     * 注册登陆认证远程服务版本
     */
    public static String VERSION = "1.0.0";
    
    /**
     * 客户端类型
     */
    public static String clientType = "1";

    public static String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

    /**
     * Holds null until some caller assigns it; nothing in this class sets it.
     */
    public static String channelId;

    /**
     *
     * 状态码
     */
    public class StatusCode {

        /**空闲状态码***/
        public static final int STATUS_IDLE = 0;

        /**处理中状码（首次发送）***/
        public static final int STATUS_ACTIVE = 1;

        /**处理中状态码（2次及以上获取、下单、支付）***/
        public static final int STATUS_PENDING = 2;

        /**结束状态码，不进行轮询***/
        public static final int STATUS_DONE = 3;
    }

    /**
     *
     * 请求数据类型
     */
    public class CodeType {

        /**
         * 用户注册（直充）
         */
        public static final String CODE_TWO = "2";

        /**
         * 用户登陆
         */
        public static final String CODE_TWENTY = "20";

        /**
         * OAuth登录
         */
        public static final String CODE_TWENTY_ONE = "21";
    }

    /**
     *
     * 请求方式,用户注册时为必填项
     */
    public class ActionType {

        /**
         * 链接、邮箱、快速注册
         */
        public static final String ACTION_ONE = "1";

        /**
         * 终端传来的uuid
         */
        public static final String ACTION_TWO = "2";
    }

    /**
     * SDK重试间隔时间
     */
    public static final int RETRY_INTERVAL = 1000;
}
