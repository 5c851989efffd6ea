/*
 * Encrypts a UTF-8 string with RSA and PKCS#1 padding under a public key read from the sso.pub
 * resource beside this class. The key text is re-read and parsed on every encrypt call, and the
 * raw ciphertext bytes are returned without encoding.
 */
package kr.co.ixmenex.api;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCryptor {
	private static String readSsoPublicKey() {
		InputStream raw = RsaCryptor.class.getResourceAsStream("sso.pub");
		BufferedReader rd = new BufferedReader(new InputStreamReader(raw));

		List<String> rows = new ArrayList<String>();
		String row = null;
		try {
			while ((row = rd.readLine()) != null) {
				rows.add(row);
				AdLogger.logError("NR: SSO", row);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Header and footer lines are stripped only when there are at least two rows and both the
		// first and last start with dashes, leaving just the Base64 body.
		if (rows.size() > 1 && rows.get(0).startsWith("-----")
				&& rows.get(rows.size() - 1).startsWith("-----")) {
			rows.remove(0);
			rows.remove(rows.size() - 1);
		}

		StringBuilder sb = new StringBuilder();
		// Rows are joined without separators so the Base64 decoder sees one continuous string.
		for (String r : rows) {
			sb.append(r);
		}
		return sb.toString();
	}

	public static byte[] encrypt(String message) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String ssoPublicKey = readSsoPublicKey();
		PublicKey rsaPublicKey = KeyFactory.getInstance("RSA")
				.generatePublic(
						new X509EncodedKeySpec(Base64.decode(ssoPublicKey, Base64.DEFAULT)));

		Cipher cipher = Cipher.getInstance("RSA" + "/" + "None" + "/" + "PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

		// With PKCS#1 padding the message must fit in the key's modulus size minus 11 bytes, or
		// doFinal throws IllegalBlockSizeException.
		byte[] encryptedData = cipher.doFinal(message.getBytes("utf-8"));
		AdLogger.logDebug("RSACryptor", "encrypt return : " + encryptedData);
		return encryptedData;
	}
}
