package com.elnovia.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's own images, shipped as class path resources under /qbao_res/.
 */
public class ScreenUtils {

    /**
     * Returns the shipped image of that name, or null when there is none.
     */
    public static Drawable getDrawable(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        InputStream in = ScreenUtils.class.getResourceAsStream("/qbao_res/" + name + ".png");
        if (in == null) {
            return null;
        }
        try {
            // Drawn for 240 dpi, the SDK's benchmark density, and scaled to the screen's.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_HIGH;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
