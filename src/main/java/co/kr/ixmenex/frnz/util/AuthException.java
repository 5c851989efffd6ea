/*
 * Unchecked failure that BaseAsyncTask routes to its onAuthFail hook.
 */
package co.kr.ixmenex.frnz.util;

/**
 * Authentication Fail Exception
 */
public class AuthException extends RuntimeException {

	private static final long serialVersionUID = 1412783550941103504L;
	
}
