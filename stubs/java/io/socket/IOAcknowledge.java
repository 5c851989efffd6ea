// Stand-in for socket.io-java-client's IOAcknowledge (see SocketIO): the stand-in protocol has no
// acknowledgements, so callbacks get null.
package io.socket;

/**
 * Declares no ack(Object...), unlike the library's interface.
 */
public interface IOAcknowledge {
}
