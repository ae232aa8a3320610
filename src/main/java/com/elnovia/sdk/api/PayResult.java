/*
 * Integer codes for a payment outcome, with the same numbering as the login result codes.
 */
package com.elnovia.sdk.api;

public class PayResult {
    public static final int NONE = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int CANCELLED = 3;
}
