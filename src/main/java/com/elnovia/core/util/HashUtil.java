package com.elnovia.core.util;

import java.security.MessageDigest;

/**
 * Request signs: the MD5 digest of the UTF-8 text, as lower-case hex.
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return HexDesCipher.bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
