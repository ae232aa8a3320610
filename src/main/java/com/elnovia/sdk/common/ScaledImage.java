/*
 * Wraps a Bitmap, usually resized by UiDimens.scale at construction, along with an x/y offset for
 * placing it. Images come from asset streams, the ResourceCache, ScreenUtils drawables, or an
 * asynchronous URL request whose raw bitmap goes to an ObjectCallback. appContext must be set
 * before any asset load, because fromAssets reads it without a null check.
 */
package com.elnovia.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.core.http.BitmapRequest;
import com.elnovia.core.ui.UiDimens;
import com.elnovia.core.util.ScreenUtils;
import com.elnovia.sdk.cache.ResourceCache;
import com.elnovia.sdk.core.SdkEnvironment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
  *
 * 图片管理
 */
public class ScaledImage {
	
	public static Context appContext = null;

	/**
	 * Returns null for a null stream or when BitmapFactory cannot decode it; the caller keeps
	 * ownership of the stream.
	 */
	public static ScaledImage fromStream(InputStream stream)
			throws IOException {
		if (stream == null) {
			return null;
		}

		Bitmap bitmap = BitmapFactory.decodeStream(stream);

		if (bitmap != null) {
			return new ScaledImage(bitmap);
		}
		
		return null;
	}
	
	public static ScaledImage fromAssets(String fileName) throws IOException {
		// Asset paths are relative, so a leading slash is dropped: "/a.png" becomes "a.png".
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1, fileName.length());
		}
		InputStream stream = appContext.getAssets().open(fileName);
		try {
			return fromStream(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * Loads OpeningAnimation/<name>.png from the assets and returns null if opening or decoding
	 * fails.
	 */
	public static ScaledImage fromOpeningAnimation(String name) {
		try {
			String file = "/OpeningAnimation/" + name + ".png";
			return fromAssets(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Tries the ResourceCache first (scaled), then a ScreenUtils drawable kept at its own size,
	 * then the animation asset only when isAnimation is true. The drawable is cast to
	 * BitmapDrawable, so any other Drawable type throws.
	 */
	public static ScaledImage load(Context context, String fileName, boolean isAnimation) {
	    Bitmap bitmap = ResourceCache.loadImage(context, fileName);
        if (bitmap != null) {
            return new ScaledImage(bitmap);
        } else {
            Drawable drawable = ScreenUtils.getDrawable(fileName);
            if (drawable != null) {
            	return new ScaledImage(((BitmapDrawable) drawable).getBitmap(), false);
            } else if(isAnimation){
            	return ScaledImage.fromOpeningAnimation(fileName);
            }
        }
        
        return null;
	}

	private Bitmap bitmap;

	private int offsetX;

	private int offsetY;

	public ScaledImage(Bitmap bitmap) {
		applyScale(bitmap, true);
	}

	public ScaledImage(Bitmap bitmap, boolean isDefaultSize) {
		applyScale(bitmap, isDefaultSize);
	}

	/**
	 * With scale 1.5, a 100x40 bitmap becomes 150x60. If either side rounds down to 0, or
	 * isDefaultSize is false, the original bitmap is kept.
	 */
	private void applyScale(Bitmap bitmap, boolean isDefaultSize) {

		int width = bitmap.getWidth(); 
		int height = bitmap.getHeight();  

		int newWidth = (int) (width * UiDimens.scale);
		int newHeight = (int) (height * UiDimens.scale);  

		if (newHeight > 0 && newWidth > 0 && isDefaultSize) {
			this.bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} else {
			this.bitmap = bitmap;
		}
	}
	
	/** 清理 **/
	public void recycle() {
	    if (bitmap != null && !bitmap.isRecycled()) {
	        bitmap.recycle(); 
	        bitmap = null; 
	    } 
	    bitmap = null;
	}

	/**
	 * An empty URL fails at once with code -1 and sends no request; onError also reaches the
	 * callback as onFailure with code -1.
	 */
	public static void loadFromUrl(final String imageUrl, final ObjectCallback callback) {
		if (TextUtils.isEmpty(imageUrl)) {
			if (callback != null) {
				callback.onFailure(-1, "请求失败，请稍后重试！");
			}
			return;
		}
		
		BitmapRequest request = new BitmapRequest(SdkEnvironment
				.getContext(), SdkEnvironment
				.getRequestQueue()) {

			@Override
			public String getUrl() {
				return imageUrl;
			}
			
			@Override
			public void onSuccess(Bitmap object, Header[] headers) {
				if (callback != null) {
					callback.onSuccess(object);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage) {
				super.onFailure(errorCode, errorMessage);
				if (callback != null) {
					callback.onFailure(errorCode, errorMessage);
				}
			}
			
			@Override
			public void onError(String errorMessage) {
				if (callback != null) {
					callback.onFailure(-1, errorMessage);
				}
			}
		};
		
		request.enqueue();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
	
	public void setOffsetX(int x) {
		offsetX = x;
	}
	
	public int getX() {
		return offsetX;
	}
	
	public void setY(int y) {
		offsetY = y;
	}
	
	public int getY() {
		return offsetY;
	}
}
