/*
 * Mutable holder for a server reply's response code, error code and message. The parsers attach it
 * to ApiException so that onResponse can choose which code to report.
 */
package com.elnovia.sdk.net;

public class ResponseStatus {
	public static final int RESPONSE_OK = 1000;
	public static final int CODE_1001 = 1001;
	public static final int CODE_1002 = 1002;
	public static final int CODE_1003 = 1003;
	public static final int CODE_1004 = 1004;
	public static final int CODE_1005 = 1005;
	
	private int responseCode = 0;
	private String message = null;
	private int errorCode = 0;
	
	public ResponseStatus(){}
	
	public ResponseStatus(int code, int errorCode, String msg){
		responseCode = code;
		this.errorCode = errorCode;
		message = msg;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	/**
	 * Success depends on responseCode alone: a status of 1000 counts as success whatever its
	 * errorCode.
	 */
	public boolean isSuccess(){
		if (responseCode == RESPONSE_OK) {
			return true;
		}
		
		return false;
	}
}
