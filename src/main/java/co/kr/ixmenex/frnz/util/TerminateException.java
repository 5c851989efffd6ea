/*
 * Checked exception marking termination by the user, with the four standard constructors taking
 * nothing, a message, a cause, or a message and a cause.
 */
package co.kr.ixmenex.frnz.util;

/**
 * User terminate exception
 */
public class TerminateException extends Exception {
	private static final long serialVersionUID = 4506501508626531015L;

	/**
	 * Create term exception without message
	 */
	public TerminateException() {
		super();
	}

	public TerminateException(String detailMessage) {
		super(detailMessage);
	}

	public TerminateException(Throwable throwable) {
		super(throwable);
	}

	public TerminateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
