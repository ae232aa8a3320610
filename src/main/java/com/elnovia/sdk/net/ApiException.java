/*
 * Turns an error answer from the service into a checked exception, keeping its message and code in
 * a ResponseStatus whose middle value always starts at 0.
 */
package com.elnovia.sdk.net;

/**
 * A response that the service answered with an error.
 */
public class ApiException extends Exception {

    private ResponseStatus status;

    public ApiException(String message, int code) {
        super(message);
        this.status = new ResponseStatus(code, 0, message);
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
