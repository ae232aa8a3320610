package com.elnovia.core.util;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the SDK on external storage, under Download/data/com.elnovia.sdk.
 */
public class FileUtils {

    public static boolean isSdCardMounted() {
        return DistributedPrefs.isExternalStorageMounted();
    }

    /**
     * Returns the trimmed text of the named file, or null when it can't be read.
     */
    public static String readDownloadFileText(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/data/com.elnovia.sdk/" + name);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            new DataInputStream(in).readFully(data);
            return new String(data, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
