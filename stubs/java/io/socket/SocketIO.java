// Stand-in for socket.io-java-client's SocketIO (the old io.socket API, not served by Maven
// Central): a small real client speaking a simple protocol with the chat server stand-in
// (stubs/chat/ChatServer).
//
// Protocol: a TLS connection to the URL's host and port (443 by default), carrying UTF-8 JSON
// objects, one per line, both ways.
//   client first:   {"connect":"/chat"}             the URL's path, the namespace
//   server answers: {"connect":"/chat"}             then onConnect()
//   both ways:      {"event":"join","args":[...]}   emit(event, text) sends args [text];
//                                                   received args go to on(event, null, args...)
//                                                   as they are (a JSON string stays a String)
//   server:         {"message":"text"} or {"message":{...}}   onMessage(String) / (JSONObject)
//   server:         {"error":"why"}                 onError()
// Either side ends the session by closing the connection: onDisconnect() once, if it was
// connected. A failure to connect or a broken connection gives onError().
// Callbacks run on the connection's reader thread; emits are written in order on a sender thread.
package io.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLContext;

public class SocketIO {
	private static SSLContext sslContext;

	private final URL url;
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SocketIO sender");
			thread.setDaemon(true);
			return thread;
		}
	});
	private IOCallback callback;
	private Socket socket;
	private Writer out;
	private volatile boolean connected;
	private volatile boolean closed;

	public SocketIO(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public static void setDefaultSSLSocketFactory(SSLContext context) {
		sslContext = context;
	}

	public void connect(IOCallback callback) {
		this.callback = callback;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "SocketIO " + url);
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Sends exactly one text argument, as a one-element args array, where the library's emit takes
	 * any number of objects.
	 */
	public void emit(String event, String args) {
		try {
			send(new JSONObject().put("event", event).put("args", new JSONArray().put(args)));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Closes the connection once the emits before it are written. */
	public void disconnect() {
		connected = false;
		closed = true;
		submit(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
		sender.shutdown();
	}

	// Once the connection has ended, further writes are dropped.
	private void submit(Runnable task) {
		try {
			sender.execute(task);
		} catch (RejectedExecutionException ignore) {
		}
	}

	private void send(final JSONObject frame) {
		submit(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (SocketIO.this) {
						if (out != null) {
							out.write(frame.toString() + "\n");
							out.flush();
						}
					}
				} catch (IOException e) {
					close();
				}
			}
		});
	}

	private synchronized void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignore) {
		}
	}

	private void read() {
		boolean wasConnected = false;
		try {
			SSLContext context = sslContext != null ? sslContext : SSLContext.getDefault();
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			Socket s = context.getSocketFactory().createSocket(url.getHost(), port);
			synchronized (this) {
				socket = s;
				out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
				if (closed)
					s.close();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			send(new JSONObject().put("connect", url.getPath()));
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject frame = new JSONObject(line);
				if (frame.has("connect")) {
					connected = wasConnected = !closed;
					callback.onConnect();
				} else if (frame.has("event")) {
					JSONArray array = frame.optJSONArray("args");
					Object[] args = new Object[array == null ? 0 : array.length()];
					for (int i = 0; i < args.length; i++)
						args[i] = array.get(i);
					callback.on(frame.getString("event"), null, args);
				} else if (frame.has("message")) {
					Object message = frame.get("message");
					if (message instanceof JSONObject)
						callback.onMessage((JSONObject) message, null);
					else
						callback.onMessage(String.valueOf(message), null);
				} else if (frame.has("error")) {
					callback.onError(new SocketIOException(frame.getString("error"), null));
				}
			}
		} catch (Exception e) {
			if (!closed)
				callback.onError(new SocketIOException("Error while handshaking or reading " + url, e));
		} finally {
			connected = false;
			close();
			sender.shutdown();
			if (wasConnected)
				callback.onDisconnect();
		}
	}
}
