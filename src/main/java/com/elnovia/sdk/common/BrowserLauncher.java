/*
 * Static helpers that launch a browser intent and copy files, assets and zip contents onto disk.
 * Each copy path opens its own input and closes it in finally, while the shared copy helper closes
 * the output side. Both streams are therefore closed even when a write fails partway.
 */
package com.elnovia.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnovia.core.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Opens links in the browser and moves the SDK's resource packs into place.
 */
public class BrowserLauncher extends LogUtils {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Unpacks the zip file into destDir, keeping the folders of its entries. An entry whose path
     * leads outside destDir is skipped.
     */
    public static void unzip(String destDir, File zipFile) throws IOException {
        // The canonical path plus a trailing separator is the prefix that every extracted file
        // must have. The separator stops a sibling such as /data/dest2 from passing as inside
        // /data/dest.
        String destPath = new File(destDir).getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." segments, so an entry named "../x" resolves outside
                // destPath and fails the prefix test.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created even when the zip has no directory entry for
                    // them.
                    target.getParentFile().mkdirs();
                    // copy closes only the file stream, which leaves the zip stream open for the
                    // next entry.
                    copy(in, new FileOutputStream(target));
                }
            }
        } finally {
            in.close();
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            copy(in, new FileOutputStream(dest));
        } finally {
            in.close();
        }
    }

    /**
     * Copies the game's asset qbao/name to dest.
     */
    public static void copyAsset(Context context, String name, File dest) throws IOException {
        InputStream in = context.getAssets().open("qbao/" + name);
        try {
            copy(in, new FileOutputStream(dest));
        } finally {
            in.close();
        }
    }

    /** Copies the stream to out and closes out. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // The loop stops once read signals the end of the stream with -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
