// Stand-in for the app's API server, which can't be had: HTTPS on port 8443 for
// api.service.example. Each request is a form "data=AES(json)&key=RSA(aes key)&iv=RSA(iv)"
// (manager/api/ApiHelper, util/encryption/EncryptManager), posted to /<lang>/<area>/<name>; the
// private key sso_private.pem opens it. Replies are plain JSON {result_code, message, result_set},
// computed from the request and the state in Store. Uploaded images are served from
// target/stub-uploads under /uploads/. With no SMS, mail or push gateway, what would be sent is
// logged and readable at GET /test/sms?phone=, /test/mail?email=, /test/push?user_id=.
// GET /<lang>/application/notice and /help are the HTML pages main/WebViewPage shows.
// For the chat stand-in: GET /internal/room?room_id=&event=message|suspend|leave&user_id=&timestamp=;
// each user's XMPP account is written into Prosody's data dir (3rd argument) at sign-up and login.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class ApiServer {
	static final String BASE = "https://api.service.example:8443";
	static final String NO_SESSION = "1100", BAD_REQUEST = "1001", NOT_FOUND = "1004", DENIED = "1003";

	interface Handler { ObjectNode handle(Req r) throws Exception; }

	static final Map<String, Handler> routes = new HashMap<>();
	static final Set<String> open = new HashSet<>(); // paths that need no session
	static File dir, uploads, xmppData;
	static PrivateKey key;

	/** One request: its decrypted JSON body and the signed-in user. */
	static class Req {
		ObjectNode b;
		String lang;
		Store.User me;

		String s(String k) {
			JsonNode n = b.get(k);
			return n == null || n.isNull() ? "" : n.isValueNode() ? n.asText() : n.toString();
		}

		int n(String k, int d) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}

		double num(String k, double d) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}

		/** An array sent as JSON or as text holding JSON. */
		JsonNode arr(String k) throws IOException {
			JsonNode n = b.get(k);
			if (n != null && n.isTextual() && !n.asText().isEmpty())
				n = Store.M.readTree(n.asText());
			return n != null && n.isArray() ? n : Store.M.createArrayNode();
		}

		/** Where distances are measured from: the request's coordinates, else my stored ones. */
		Double[] origin() {
			if (!"n".equals(s("use_location"))) {
				Double lat = d(s("latitude").isEmpty() ? s("lat") : s("latitude"));
				Double lng = d(s("longitude").isEmpty() ? s("lng") : s("longitude"));
				if (lat != null && lng != null)
					return new Double[] { lat, lng };
				if (me != null && me.lat != null)
					return new Double[] { me.lat, me.lng };
			}
			return null;
		}

		List<JsonNode> page(List<? extends JsonNode> rows) {
			int page = Math.max(1, n("page", 1)), limit = n("limit", 20);
			if (limit <= 0)
				limit = 20;
			long from = (long) (page - 1) * limit;
			List<JsonNode> l = new ArrayList<>();
			for (long i = from; i < rows.size() && i < from + limit; i++)
				l.add(rows.get((int) i));
			return l;
		}
	}

	/** Parses a coordinate; "0", "" and junk mean unknown. */
	static Double d(String s) {
		try {
			double v = Double.parseDouble(s);
			return v == 0 ? null : v;
		} catch (Exception e) {
			return null;
		}
	}

	static ObjectNode ok(JsonNode set) {
		ObjectNode o = Store.M.createObjectNode().put("result_code", "0000").put("message", "success");
		if (set != null)
			o.set("result_set", set);
		return o;
	}

	static ObjectNode ok() { return ok(null); }

	static ObjectNode fail(String code, String message) {
		return Store.M.createObjectNode().put("result_code", code).put("message", message);
	}

	static ObjectNode obj() { return Store.M.createObjectNode(); }

	static ArrayNode arr(List<JsonNode> l) {
		ArrayNode a = Store.M.createArrayNode();
		a.addAll(l);
		return a;
	}

	static void on(String path, Handler h) { routes.put(path, h); }

	static void open(String path, Handler h) {
		routes.put(path, h);
		open.add(path);
	}

	public static void main(String[] args) throws Exception {
		dir = new File(args.length > 0 ? args[0] : "stubs/server");
		uploads = new File(args.length > 1 ? args[1] : "target/stub-uploads");
		uploads.mkdirs();
		xmppData = new File(args.length > 2 ? args[2] : "target/xmpp/data");
		String pem = new String(Files.readAllBytes(new File(dir, "sso_private.pem").toPath()), StandardCharsets.US_ASCII)
				.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		Store.seed(new File(dir, "seed.json"));
		Accounts.register();
		People.register();
		Boards.register();
		Extras.register();

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), 8443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault())); // key store: stubs/start.sh
		server.createContext("/", ApiServer::serve);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("API stand-in listening on " + BASE + " (" + routes.size() + " endpoints)");
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/uploads/")) {
				File f = new File(uploads, path.substring(9));
				if (!f.getParentFile().equals(uploads) || !f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				send(ex, 200, Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
				return;
			}
			if (path.startsWith("/test/") || path.startsWith("/internal/")) {
				Map<String, String> q = form(ex.getRequestURI().getRawQuery());
				ObjectNode reply;
				synchronized (Store.class) {
					reply = Extras.tool(path, q);
				}
				send(ex, reply == null ? 404 : 200, "application/json", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
				return;
			}
			// /<lang>/<area>/<name>
			String[] p = path.split("/", 3);
			if ("GET".equals(ex.getRequestMethod()) && p.length == 3 && p[2].matches("application/(notice|help)")) {
				String html;
				synchronized (Store.class) {
					html = Extras.page(p[2].substring(12));
				}
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Handler h = p.length == 3 ? routes.get("/" + p[2]) : null;
			ObjectNode reply;
			if (h == null || !"POST".equals(ex.getRequestMethod())) {
				reply = fail(NOT_FOUND, "no such API: " + path);
			} else {
				Req r = new Req();
				r.lang = p[1];
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				r.b = (ObjectNode) Store.M.readTree(decrypt(form(body)));
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				synchronized (Store.class) {
					r.me = auth != null && auth.startsWith("Bearer ") ? Store.user(Store.tokens.get(auth.substring(7).trim())) : null;
					if (r.me == null && !open.contains("/" + p[2]))
						reply = fail(NO_SESSION, "login required");
					else
						reply = h.handle(r);
				}
				System.out.println(ex.getRequestMethod() + " " + path + " " + abbrev(r.b) + " -> " + abbrev(reply));
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=UTF-8", fail(BAD_REQUEST, "bad request: " + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static String abbrev(ObjectNode n) {
		ObjectNode c = n.deepCopy();
		for (String k : new String[] { "password", "image" })
			if (c.has(k))
				c.put(k, "***");
		String s = c.toString();
		return s.length() > 300 ? s.substring(0, 300) + "..." : s;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** Opens the envelope: RSA (PKCS#1 v1.5) gives the AES key and IV, AES/CBC the JSON. */
	static String decrypt(Map<String, String> f) throws Exception {
		Base64.Decoder b64 = Base64.getMimeDecoder();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, key);
		byte[] k = rsa.doFinal(b64.decode(f.get("key")));
		rsa.init(Cipher.DECRYPT_MODE, key);
		byte[] iv = rsa.doFinal(b64.decode(f.get("iv")));
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return new String(aes.doFinal(b64.decode(f.get("data"))), StandardCharsets.UTF_8);
	}

	/** Stores Base64 image bytes as <id>.<ext> with a thumbnail; returns {url, thumbnail url}. */
	static String[] saveImage(String base64, String fileName, String owner) throws IOException {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		if (bytes.length == 0)
			throw new IOException("empty image");
		String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "u" + Store.next() + ext;
		uploads.mkdirs();
		Files.write(new File(uploads, name).toPath(), bytes);
		Store.uploads.put(name, owner);
		String thumb = name;
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes));
		if (img != null) {
			double s = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
			int w = Math.max(1, (int) (img.getWidth() * s)), h = Math.max(1, (int) (img.getHeight() * s));
			java.awt.image.BufferedImage t = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
			t.createGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
			thumb = "t" + name.substring(1, name.lastIndexOf('.')) + ".jpg";
			javax.imageio.ImageIO.write(t, "jpg", new File(uploads, thumb));
			Store.uploads.put(thumb, owner);
		}
		return new String[] { BASE + "/uploads/" + name, BASE + "/uploads/" + thumb };
	}

	/** Deletes an uploaded file by URL when owner uploaded it. */
	static boolean deleteUpload(String url, String owner) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (!owner.equals(Store.uploads.get(name)))
			return false;
		Store.uploads.remove(name);
		return new File(uploads, name).delete();
	}
}
