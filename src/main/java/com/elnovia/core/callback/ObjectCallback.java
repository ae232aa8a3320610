package com.elnovia.core.callback;

/**
 * Result of a request that hands back an object, or an error code with its message.
 */
public interface ObjectCallback {

    public void onSuccess(Object result);

    public void onFailure(int errorCode, String description);
}
