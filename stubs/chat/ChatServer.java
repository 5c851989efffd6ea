// Stand-in for the app's socket.io chat servers, which can't be had: group rooms on
// chat.example:8443/chat (page/more/groupchat/GroupChattingRoom) and one-to-one rooms on
// messaging.example:9443/single_chat (page/chat/room/SingleChattingRoom), over TLS with the
// line protocol described in stubs/java/io/socket/SocketIO.java.
// Events (ChattingKeyConstants): room.join_member, chat.message, room.leave_member, room.suspended;
// the server sends chat.history on every join. A member that suspends (or drops) stays in the
// room: lines for it are kept and come back as that history on its next join. Each message goes
// to every member, the sender too (the rooms draw only what comes back). State is in memory.
// Group messages, suspends and leaves are told to the API stand-in (GET /internal/room) for its chat
// list and room members.
// Usage: java -Djavax.net.ssl.keyStore=<server.p12> -Djavax.net.ssl.keyStorePassword=changeit ChatServer host:port...

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class ChatServer {
	static final String GROUP = "/chat", SINGLE = "/single_chat";
	static final ObjectMapper M = new ObjectMapper();
	static final ExecutorService api = Executors.newSingleThreadExecutor();

	static class Room {
		final Map<String, Conn> members = new LinkedHashMap<>(); // user id -> its connection, null while away
		final Map<String, ArrayNode> kept = new HashMap<>(); // user id -> lines kept while away
		final Map<String, JsonNode> profiles = new HashMap<>(); // user id -> its join payload
	}

	static final Map<String, Room> rooms = new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			String[] hp = args[i].split(":");
			SSLServerSocket server = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(
					Integer.parseInt(hp[1]), 50, InetAddress.getByName(hp[0]));
			new Thread(() -> {
				while (true) {
					try {
						Socket s = server.accept();
						new Thread(new Conn(s)::run, "chat " + s.getRemoteSocketAddress()).start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, "accept " + args[i]).start();
			System.out.println("Chat stand-in listening on " + args[i]);
		}
	}

	static class Conn {
		final Socket socket;
		Writer out;
		String ns;
		final Set<String> joined = new HashSet<>(); // room key + "\n" + user id

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					JsonNode f = M.readTree(line);
					if (f.has("connect")) {
						ns = f.get("connect").asText();
						if (!ns.equals(GROUP) && !ns.equals(SINGLE)) {
							write(M.createObjectNode().put("error", "unknown namespace " + ns));
							break;
						}
						write(M.createObjectNode().put("connect", ns));
					} else if (f.has("event") && ns != null) {
						JsonNode p = M.readTree(f.path("args").path(0).asText("{}"));
						synchronized (rooms) {
							on(f.get("event").asText(), (ObjectNode) p);
						}
					}
				}
			} catch (Exception e) {
				System.out.println(socket.getRemoteSocketAddress() + ": " + e);
			} finally {
				synchronized (rooms) {
					// A connection that drops without leaving is taken as a suspend.
					for (String j : new ArrayList<>(joined)) {
						String[] k = j.split("\n");
						suspend(k[0], k[1]);
					}
				}
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}

		void on(String event, ObjectNode p) {
			boolean group = ns.equals(GROUP);
			String me = p.path(group ? "user_id" : "from_user_id").asText();
			String key = ns + "\n" + (group ? p.path("room_id").asText() : pair(me, p.path("to_user_id").asText()));
			Room room = rooms.computeIfAbsent(key, k -> new Room());
			p.put("timestamp", String.valueOf(System.currentTimeMillis()));
			if (event.equals("room.join_member")) {
				boolean back = room.members.containsKey(me);
				room.members.put(me, this);
				joined.add(key + "\n" + me);
				if (!back) {
					room.profiles.put(me, p);
					if (group)
						tell(room, room.members.keySet(), "room.join_member", "party_enter", p.put("member_count", room.members.size()));
				}
				ArrayNode history = room.kept.remove(me);
				send("chat.history", history == null ? M.createArrayNode() : history);
			} else if (event.equals("chat.message")) {
				tell(room, group ? room.members.keySet() : new LinkedHashSet<>(Arrays.asList(me, p.path("to_user_id").asText())),
						"chat.message", "message", p);
				if (group)
					toApi("room_id=" + enc(p.path("room_id").asText()) + "&event=message&timestamp=" + p.get("timestamp").asText());
			} else if (event.equals("room.suspended")) {
				suspend(key, me);
			} else if (event.equals("room.leave_member") && room.members.containsKey(me)) {
				Conn c = room.members.remove(me);
				if (c != null)
					c.joined.remove(key + "\n" + me);
				room.kept.remove(me);
				JsonNode who = room.profiles.remove(me);
				p.put("nickname", who.path("nickname").asText()).put("profile_image", who.path("profile_image").asText())
						.put("member_count", room.members.size());
				tell(room, room.members.keySet(), "room.leave_member", "party_leave", p);
				if (group)
					toApi("room_id=" + enc(p.path("room_id").asText()) + "&event=leave&user_id=" + enc(me));
			}
		}

		void suspend(String key, String user) {
			Room room = rooms.get(key);
			if (room != null && room.members.get(user) == this) {
				room.members.put(user, null);
				joined.remove(key + "\n" + user);
				if (key.startsWith(GROUP + "\n"))
					toApi("room_id=" + enc(key.substring(GROUP.length() + 1)) + "&event=suspend&user_id=" + enc(user)
							+ "&timestamp=" + System.currentTimeMillis());
			}
		}

		void send(String event, JsonNode payload) {
			ObjectNode f = M.createObjectNode().put("event", event);
			f.putArray("args").add(payload.toString());
			write(f);
		}

		synchronized void write(JsonNode frame) {
			try {
				out.write(frame + "\n");
				out.flush();
			} catch (IOException e) {
				System.out.println(socket.getRemoteSocketAddress() + ": " + e);
			}
		}
	}

	/** Sends the event to each user that is here; keeps it, as a history line of type, for the others. */
	static void tell(Room room, Collection<String> users, String event, String type, ObjectNode p) {
		for (String u : new ArrayList<>(users)) {
			Conn c = room.members.get(u);
			if (c != null)
				c.send(event, p);
			else
				room.kept.computeIfAbsent(u, k -> M.createArrayNode()).add(p.deepCopy().put("type", type));
		}
	}

	static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "," + b : b + "," + a;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static void toApi(String query) {
		api.execute(() -> {
			try (InputStream in = new URL("https://api.service.example:8443/internal/room?" + query).openStream()) {
				in.readAllBytes();
			} catch (IOException e) {
				System.out.println("API stand-in: " + e);
			}
		});
	}
}
