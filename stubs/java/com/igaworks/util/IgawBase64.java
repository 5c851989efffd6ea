// Stand-in for the IGAWorks SDK's IgawBase64: Base64 of a string's UTF-8 bytes.
package com.igaworks.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class IgawBase64 {
	public static String encodeString(String text) {
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
