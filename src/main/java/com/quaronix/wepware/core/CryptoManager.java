package com.quaronix.wepware.core;

import android.util.Base64;

import com.quaronix.wepware.config.AppConfig;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for the values kept in the preferences. AppConfig.AES_KEY and AES_IV may be
 * any length: the key is their SHA-256 (32 bytes) and the IV the first 16 bytes of it.
 * Encrypted output is Base64 text, so callers can keep it in a String and decrypt its bytes later.
 * Every method returns null on failure.
 */
public class CryptoManager {
	private static final String TAG = "CryptoManager";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static byte[] getAESKey() {
		return sha256(AppConfig.AES_KEY);
	}

	public static byte[] getAESIv() {
		byte[] hash = sha256(AppConfig.AES_IV);
		// Example: the 32-byte SHA-256 of AES_IV is cut to its first 16 bytes, the AES block size
		// that a CBC IV must have.
		return (hash == null) ? null : Arrays.copyOf(hash, 16);
	}

	public static byte[] AESEncrypt(byte[] key, byte[] iv, byte[] plain) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			// NO_WRAP keeps the Base64 on one line, so the result can be stored as a single
			// preference string.
			result = Base64.encode(cipher.doFinal(plain), Base64.NO_WRAP);
		} catch (Exception e) {
		}

		return result;
	}

	public static byte[] AESDecrypt(byte[] key, byte[] iv, byte[] cipherText) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			// Input that is not the Base64 AESEncrypt produces, or that fails the padding check,
			// ends in null.
			result = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
		} catch (Exception e) {
		}

		return result;
	}

	private static byte[] sha256(String text) {
		byte[] hash = null;
		try {
			// UTF-8 gives the same key bytes whatever the device's default charset. A null text
			// throws and gives null.
			hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
		}

		return hash;
	}
}
