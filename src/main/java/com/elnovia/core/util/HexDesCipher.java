/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding and carries the ciphertext as lowercase
 * hex. encryptText goes from UTF-8 bytes through encryptBytes to bytesToHex. decryptText reverses
 * this with hexToBytes, decryptBytes and a UTF-8 decode. A failure in any step is caught and comes
 * back as null rather than an exception.
 */
package com.elnovia.core.util;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class HexDesCipher { 
	
    private static byte[]     iv = { 1, 2, 3, 4, 5, 6, 7, 8 }; 
    private static final  String HEX_DIGITS = "0123456789abcdef"; 

    /**
     * The first 8 UTF-8 bytes of password form the key, and PKCS5 padding rounds the output up to
     * the next multiple of 8, so 5 input bytes give 8 and 8 give 16. Any failure, such as a key
     * under 8 bytes, returns null.
     */
    private static byte[] encryptBytes(byte[] bytes_des, String password) { 
        SecureRandom sr = new SecureRandom(); 
        byte[] resultBytes = null;
        try { 
            byte[] rawKeyData = password.getBytes("UTF-8"); 
            DESKeySpec dks = new DESKeySpec(rawKeyData); 
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
            SecretKey key = keyFactory.generateSecret(dks); 
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); 
            cipher.init(Cipher.ENCRYPT_MODE, key, sr); 
            resultBytes = cipher.doFinal(bytes_des); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return resultBytes;
    } 

    /**
     * A wrong key or damaged ciphertext usually fails the padding check; the exception is caught,
     * so the method returns null.
     */
    private static byte[] decryptBytes(byte[] bytes_des, String password) { 
        SecureRandom sr = new SecureRandom(); 
        byte[] resultBytes = null;
        try { 
            byte[] rawKeyData = password.getBytes("UTF-8"); 
            DESKeySpec dks = new DESKeySpec(rawKeyData); 
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
            SecretKey key = keyFactory.generateSecret(dks); 
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); 
            cipher.init(Cipher.DECRYPT_MODE, key, sr); 
            resultBytes = cipher.doFinal(bytes_des); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return resultBytes;
    } 

    /** 
     * 对二进制数据进行16进制转换 
     *  
     */ 
    public static String bytesToHex(byte[] bytes) { 
        if (bytes == null) { 
            return "";
        } 
        StringBuffer out = new StringBuffer (bytes.length * 2); 
        for (int i = 0;i < bytes.length;i++) { 
            appendHexByte(out,bytes[i]); 
        } 
        return out.toString();
    } 

    private static void appendHexByte(StringBuffer out,byte b) { 
      // Masking after the shift removes sign extension: for byte -1 (0xFF), b >> 4 is -1 and & 0xf
      // gives 15, so both nibbles print as "f".
      out.append(HEX_DIGITS.charAt(( (b >> 4) & 0xf))).append(HEX_DIGITS.charAt(b & 0xf)); 
    } 

    /** 
     * 将16进制的字符串反转为二进制数据 
     *  
     */  
    public static byte[] hexToBytes(String hstr) { 
        // Odd-length input drops the last character because the length is halved with truncation:
        // "abc" gives one byte, where Integer.valueOf yields 171 and byteValue narrows it to -85.
        byte[] result = new byte[hstr.length() / 2];
        for (int i = 0;i < result.length;++ i) { 
            String s = hstr.substring(2 * i,2 * i + 2);
            result[i] = Integer.valueOf(s, 16).byteValue(); 
        } 
        return result;
    }

    /** 
     * 字符串加密 
     */ 
    public static String encryptText(String originalText,String key) { 
        if(TextUtils.isEmpty(originalText)){
            return null;
        }
        String encryptText = null;
        try { 
            byte[] encryptToByte = encryptBytes(originalText.getBytes("UTF-8"), key);
            if(encryptToByte == null){
                return null;
            }
            encryptText = bytesToHex(encryptToByte); 
        } catch (Exception e) { 
            e.printStackTrace();
        } 
        return encryptText;
    } 

    /** 
     * 字符串解密 
     */  
    public static String decryptText(String encryptText,String key) { 
        if(TextUtils.isEmpty(encryptText)){
            return null;
        }
        String originalText = null;
        try { 
            // A non-hex string makes hexToBytes throw NumberFormatException, which is caught
            // below, so null is returned.
            byte[] decryptToByte = decryptBytes(hexToBytes(encryptText), key);
            if(decryptToByte == null){
                return null;
            }
            originalText = new String(decryptToByte, "UTF-8");
        } catch (Exception e) { 
            e.printStackTrace();
        } 
        return originalText;
    } 
    
}
