/*
 * Wraps one private SharedPreferences file: string values are stored AES encrypted, and names can
 * optionally be stored as SHA-256 hashes. The AES key is the first 16 bytes of the SHA-256 digest
 * of the secret, so the same secret always gives the same key and can read earlier values. Every
 * write uses commit, so each call blocks until the file is written.
 */
package com.obbetix.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences file whose values are AES encrypted with a key derived from a secret;
 * keys are stored as hashes when encryptKeys is set.
 */
public class SecurePreferences {

	private final SharedPreferences prefs;
	private final SecretKeySpec key;
	private final boolean encryptKeys;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		this.prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// Truncating the 32-byte digest to 16 bytes gives a 128-bit AES key.
		this.key = new SecretKeySpec(Arrays.copyOf(sha256(secureKey), 16), "AES");
		this.encryptKeys = encryptKeys;
	}

	public void put(String key, String value) {
		prefs.edit().putString(toKey(key), encrypt(value)).commit();
	}

	public String getString(String key) {
		String value = prefs.getString(toKey(key), null);
		return value == null ? null : decrypt(value);
	}

	public boolean containsKey(String key) {
		return prefs.contains(toKey(key));
	}

	public void removeValue(String key) {
		prefs.edit().remove(toKey(key)).commit();
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	private String toKey(String key) {
		// Hashed names are one-way, so stored names cannot be listed back; every lookup hashes the
		// caller's name again to find its entry.
		return encryptKeys ? Base64.encodeToString(sha256(key), Base64.NO_WRAP) : key;
	}

	private String encrypt(String value) {
		try {
			byte[] iv = new byte[16];
			// A fresh random IV for each value means the same string encrypted twice gives
			// different stored text.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
			// The stored layout is the 16-byte IV followed by the ciphertext, Base64 encoded
			// without line breaks; decrypt relies on exactly this layout.
			byte[] out = Arrays.copyOf(iv, 16 + data.length);
			System.arraycopy(data, 0, out, 16, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String value) {
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 decoded bytes are the IV and the rest is the ciphertext; a value
			// written under another secret, or one that has been altered, usually fails the
			// padding check, which is rethrown as IllegalStateException.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
