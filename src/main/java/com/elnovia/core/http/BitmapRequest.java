/*
 * An ApiRequest whose base URL is getUrl() and whose raw response bytes are turned into a Bitmap
 * for subclasses. Bytes that decode go to onSuccess(Bitmap, Header[]), and bytes that don't go to
 * onError with a fixed message. Server errors are logged and then passed to onFailure, which does
 * nothing unless a subclass overrides it.
 */
package com.elnovia.core.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.Header;

/**
 * Fetches an image from getUrl() and decodes it.
 */
public abstract class BitmapRequest extends ApiRequest {

    public BitmapRequest(Context context, CustomHttpClient httpClient) {
        super(context, httpClient);
    }

    @Override
    public String getBaseUrl() {
        return getUrl();
    }

    @Override
    protected void onSuccess(byte[] response, Header[] headers) {
        // decodeByteArray returns null rather than throwing when the bytes are not an image, which
        // is the case the else branch handles.
        Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
        if (bitmap != null) {
            onSuccess(bitmap, headers);
        } else {
            onError("图片加载失败");
        }
    }

    /**
     * A failed request is logged, then reported through onFailure.
     */
    @Override
    public void logServerException(int statusCode, String response) {
        super.logServerException(statusCode, response);
        onFailure(statusCode, response);
    }

    public abstract void onSuccess(Bitmap bitmap, Header[] headers);

    public abstract void onError(String errorMessage);

    public void onFailure(int errorCode, String errorMessage) {
    }
}
