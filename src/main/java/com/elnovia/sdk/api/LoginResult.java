/*
 * Integer codes for a login outcome: none, success, failure or cancellation.
 */
package com.elnovia.sdk.api;

/**
 * The result of login.
 */
public class LoginResult {
    public static final int NONE = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int CANCELLED = 3;
}
