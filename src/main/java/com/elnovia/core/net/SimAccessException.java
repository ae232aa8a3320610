package com.elnovia.core.net;

/**
 * A SIM query that the device refused or does not offer.
 */
public class SimAccessException extends Exception {

    public SimAccessException(Throwable cause) {
        super(cause);
    }
}
