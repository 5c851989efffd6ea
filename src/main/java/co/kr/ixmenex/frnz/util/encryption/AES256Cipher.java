package co.kr.ixmenex.frnz.util.encryption;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a text key (32 characters: AES-256) and IV (16 characters).
 */
public class AES256Cipher {
	/**
	 * 62 ASCII characters, so each one encodes to a single UTF-8 byte.
	 */
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/** Random letters and digits, so the UTF-8 byte length equals length. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// SecureRandom.nextInt(62) is uniform, so no character is favoured.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** Base64 (no line breaks) of str's UTF-8 bytes encrypted with key and iv. */
	public static String AES_Encode(String str, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key must be 16, 24 or 32 bytes and the IV 16 bytes. Any other length fails in
			// init and surfaces as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(iv.getBytes("UTF-8")));
			return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every checked crypto or encoding failure is wrapped unchecked, so callers need no
			// try block.
			throw new IllegalStateException(e);
		}
	}
}
