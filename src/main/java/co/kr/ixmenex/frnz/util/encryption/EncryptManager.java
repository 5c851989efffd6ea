/*
 * Keeps one random AES password and IV for the whole process, encrypts text with them, and
 * RSA-encrypts each key so it can be sent. Every output has "+" replaced with "%2B". recreate must
 * run first, because both keys start out null.
 */
package co.kr.ixmenex.frnz.util.encryption;

import android.content.Context;
import android.util.Base64;

public class EncryptManager {
    private final static String CHAR_PLUS = "+";
    private final static String REPLACE_CHAR = "%2B";

    private static String passwordKey = null;
    private static String ivKey = null;

    /**
     * Keys are created only when none exist, so repeated calls keep the same pair: 32 characters
     * for the password and 16 for the IV.
     */
    public static void recreate() {
        if (passwordKey == null) {
            passwordKey = AES256Cipher.randomString(32);
            ivKey = AES256Cipher.randomString(16);
        }
    }

    public static String AESencode(String content) {
        return replace(AES256Cipher.AES_Encode(content, passwordKey, ivKey));
    }

    public static String RSAencryptPassword(Context context) throws Exception{
        return RSAencrypt(context, passwordKey);
    }

    public static String RSAencryptIV(Context context) throws Exception {
        return RSAencrypt(context, ivKey);
    }

    private static String RSAencrypt(Context context, String key) throws Exception{
        return replace(Base64.encodeToString(RSACryptor.encrypt(context, key), Base64.DEFAULT));
    }

    /**
     * Only "+" is percent-encoded. Other Base64 characters such as "/" and "=" pass through
     * unchanged.
     */
    private static String replace(String text) {
        return text.replace(CHAR_PLUS, REPLACE_CHAR);
    }
}
