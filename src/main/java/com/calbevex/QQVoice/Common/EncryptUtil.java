package com.calbevex.QQVoice.Common;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Request signing and DES encoding shared with the HTTP service.
 */
public class EncryptUtil {

	/**
	 * The sign both ends compute: md5 hex of the parameters sorted by name as "k1=v1&k2=v2",
	 * followed by the password. A null value counts as "".
	 */
	public static String makeSign(Map<String, String> params, String passwd) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		sb.append(passwd == null ? "" : passwd);
		return md5(sb.toString());
	}

	/** Lowercase md5 hex of the UTF-8 bytes of text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * DES (ECB, PKCS5 padding) of the UTF-8 text under the first 8 bytes of key, as Base64.
	 */
	public static String desEncode(String key, String text) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
