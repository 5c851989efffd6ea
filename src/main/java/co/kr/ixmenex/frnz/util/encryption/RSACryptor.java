package co.kr.ixmenex.frnz.util.encryption;

import android.content.Context;

import kr.co.ixmenex.api.RsaCryptor;

/**
 * RSA (PKCS#1 v1.5) with the server's public key: kr.co.ixmenex.api.RsaCryptor does the work, with
 * the class path resource kr/co/ixmenex/api/sso.pub.
 */
public class RSACryptor {
	public static byte[] encrypt(Context context, String message) throws Exception {
		// Returns raw cipher bytes. Callers Base64-encode them, as IxmenexCpeReward does.
		return RsaCryptor.encrypt(message);
	}
}
