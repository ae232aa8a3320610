package com.elnovia.core.callback;

/**
 * Result of a request that hands back text, or the error message.
 */
public interface DataCallback {

    public void onSuccess(String data);

    public void onFailure(String description);
}
