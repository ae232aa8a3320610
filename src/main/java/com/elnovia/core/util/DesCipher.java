/*
 * Encrypts and decrypts strings with DES in two independent pairs. The static
 * encryptHex/decryptHex pair carries ciphertext as uppercase hex text. The instance
 * encryptBase64/decryptBase64 pair uses a raw key spec plus the iv field and carries ciphertext as
 * Base64 text. Each pair reverses only its own output, and text and keys are turned into bytes
 * with the platform default charset.
 */
package com.elnovia.core.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	/**
	 * 以16进制加密
	 */
	public static String encryptHex(String plainText, String key8Byte) throws InvalidKeySpecException,
	InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		StringBuffer buf = new StringBuffer();  
		SecretKey securekey = null;  
		// DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException when fewer
		// than 8 are given, so a 7-character ASCII key fails here.
		DESKeySpec dks = new DESKeySpec(key8Byte.getBytes());  
		SecretKeyFactory secretKeyFactory = null;  
		Cipher cipher = null;  
		try {  
			secretKeyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");  
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();  
		}  

		// 步骤2.将DESKeySpec对象转换成SecretKey对象  
		securekey = secretKeyFactory.generateSecret(dks);  

		// 步骤3.Cipher对象实际完成加密操作  
		cipher.init(Cipher.ENCRYPT_MODE, securekey);  

		// 步骤4.执行加密操作  
		byte encryptedData[] = cipher.doFinal(plainText.getBytes()); 

		for (int i = 0; i < encryptedData.length; i++) {  
			// Masking with 0xFF gives the unsigned byte value, and a single digit is zero-padded,
			// so byte -1 becomes "ff" and byte 10 becomes "0a"; the result is then upper-cased to
			// "FF0A".
			String value = Integer.toHexString(encryptedData[i] & 0XFF);  
			if (value.length() == 1)  
				buf.append("0" + value);  
			else  
				buf.append(value);  
		}  

		return buf.toString().toUpperCase();
	}  

	/**
	 * 以16进制解密
	 */
	public static String decryptHex(String data, String key8Byte) throws InvalidKeyException,
	InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		SecretKey securekey = null;  
		DESKeySpec dks = new DESKeySpec(key8Byte.getBytes());  
		SecretKeyFactory secretKeyFactory = null;  
		Cipher cipher = null;  
		try {  
			secretKeyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");  
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();  
		}  

		securekey = secretKeyFactory.generateSecret(dks);  
		cipher.init(Cipher.DECRYPT_MODE, securekey);  
		// Each pair of hex characters becomes one byte, and parseInt with radix 16 accepts either
		// case, so "FF0A" from encryptHex yields bytes -1 and 10.
		byte[] bytesrc = new byte[data.length() / 2];
		for (int i = 0, len = data.length(); i < len; i += 2) {
			byte b = (byte) Integer.parseInt(data.substring(i, i + 2), 16); 
			bytesrc[i / 2] = b;
		}  
		byte[] decryptedData = cipher.doFinal(bytesrc);  
		return new String(decryptedData);

	}

	/**
	 * Shared by encryptBase64 and decryptBase64 as the initialization vector, so both sides use
	 * the same eight bytes.
	 */
	private byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/** 
	 * Description 根据键值进行加密 
	 */ 
	public String encryptBase64(String data, String key) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// SecretKeySpec uses the key bytes as given, without the DESKeySpec step used by the hex
		// methods.
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);
		byte[] encryptedData = cipher.doFinal(data.getBytes());

		return Base64.encode(encryptedData);
	}

	/** 
	 * Description 根据键值进行解密 
	 */ 
	public String decryptBase64(String data, String key) throws Exception { 

		byte[] buf = Base64.decode(data);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
		byte[] decryptedData = cipher.doFinal(buf);
		return new String(decryptedData);
	}

}
