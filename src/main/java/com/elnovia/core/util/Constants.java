/*
 * Holds shared string constants: HTTP method names, the UTF-8 charset name, placeholder strings,
 * an Android platform label, the APK MIME type and request header names, plus an enum of network
 * connection kinds.
 */
package com.elnovia.core.util;

public class Constants {
	public static final String SDK_PACKAGE 				= "com.elnovia.sdk";
    public static final String SERVER_HOST = "10.0.0.172";
	
	public static final String METHOD_GET 				= "GET";
	public static final String METHOD_POST 				= "POST";
	public static final String CHARSET_UTF8 			= "UTF-8";
	public static final String MASK_PLACEHOLDER 		= "@@@@@@@@@";
	public static final String ZERO_PLACEHOLDER 		= "0000000000";
	public static final String ZERO 					= "0";
	public static final String PLATFORM_ANDROID 		= "Android";
	public static final String MIME_APK 				= "application/vnd.android.package-archive";
	public static final String HEADER_KEY 				= "Header-Key";
	public static final String HEADER_SIGNATURE 		= "Header-Signature";
	public static final String HEADER_SIGNATURE_RSA 	= "Signature-RSAUtils";
	public static final String HEADER_SIGNATURE_SECRET 	= "Signature-Secret";

    /**
     * Constants are compared by identity, and ordinal() follows declaration order, so inserting a
     * value shifts the ordinals of those after it.
     */
    public static enum NetworkType {
        NONE,
        WIFI,
        CMWAP,
        CMNET,
        UNWAP,
        UNNET,
        CTWAP,
        CTNET;
    }

}
