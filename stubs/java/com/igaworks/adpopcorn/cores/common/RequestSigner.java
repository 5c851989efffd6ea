// Stand-in for the IGAWorks SDK's RequestSigner: HMAC-SHA256 (hex) of a request with the secret
// key, and this device's id.
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {
	public static String sign(String secretKey, String text) throws InvalidKeyException, NoSuchAlgorithmException {
		Charset utf8 = Charset.forName("UTF-8");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secretKey.getBytes(utf8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes(utf8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static String getPuid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
