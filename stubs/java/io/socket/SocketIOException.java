// Stand-in for socket.io-java-client's SocketIOException (see SocketIO).
package io.socket;

@SuppressWarnings("serial")
public class SocketIOException extends Exception {
	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
