/*
 * Checked error whose message WrittenArticleListTask shows to the user directly.
 */
package co.kr.ixmenex.frnz.util;

public final class BaseException extends Exception{
	private static final long serialVersionUID = 8665397013718311889L;

	public BaseException(String msg) {
		super(msg);
	}
}
