// Stand-in for the ad server behind kr.co.ixmenex.api.IxmenexCpeReward (https://ad.ixmenex.example:8444),
// and for the reward app's reports to it. State in memory: members, campaigns (one per app package)
// and the steps of each member and campaign (watched, installed, rewarded).
// Run: java -Djavax.net.ssl.keyStore=<server.p12> -Djavax.net.ssl.keyStorePassword=changeit stubs/adserver/AdServer.java
// [dir of sso_private.pem, default stubs/server]
// Reward app side (form params): /adapp/join?member, /adapp/watch?member&app, /adapp/install?member&app,
// /adapp/open?app, /adapp/end?app. The library: POST /cpe/reward, q = Base64(RSA(JSON {member, app, rooted})).
// Replies: {"RESULT_CODE": ..., "RESULT_MSG": ...} with the codes of kr.co.ixmenex.api.ResultCode.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;

public class AdServer {
	static final Set<String> members = new HashSet<>();
	static final Map<String, Boolean> campaigns = new HashMap<>(); // app -> open
	static final Map<String, Set<String>> steps = new HashMap<>(); // member|app -> steps
	static PrivateKey key;

	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "stubs/server"; // sso_private.pem
		String pem = new String(Files.readAllBytes(Paths.get(dir, "sso_private.pem")), StandardCharsets.US_ASCII);
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
		campaigns.put("co.kr.ixmenex.frnz", true);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("ad.ixmenex.example"), 8444), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", AdServer::handle);
		server.start();
		System.out.println("ad server stand-in listening on https://ad.ixmenex.example:8444");
	}

	static void handle(HttpExchange ex) {
		String code;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> p = form(query == null ? body : query + "&" + body);
			synchronized (AdServer.class) {
				code = ex.getRequestURI().getPath().equals("/cpe/reward") ? reward(p.get("q")) : adApp(ex.getRequestURI().getPath(), p);
			}
		} catch (Exception e) {
			code = "8999";
		}
		try {
			byte[] out = ("{\"RESULT_CODE\":\"" + code + "\",\"RESULT_MSG\":\"" + message(code) + "\"}").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	static String adApp(String path, Map<String, String> p) {
		String member = p.get("member"), app = p.get("app");
		switch (path) {
		case "/adapp/join":
			if (member == null) return "8999";
			members.add(member);
			return "0000";
		case "/adapp/open":
		case "/adapp/end":
			if (app == null) return "8999";
			campaigns.put(app, path.equals("/adapp/open"));
			return "0000";
		case "/adapp/watch":
		case "/adapp/install":
			String c = check(member, app);
			if (c != null) return c;
			Set<String> s = steps.computeIfAbsent(member + "|" + app, k -> new HashSet<>());
			if (path.equals("/adapp/install") && !s.contains("watched")) return "7004";
			s.add(path.equals("/adapp/watch") ? "watched" : "installed");
			return "0000";
		}
		return "8999";
	}

	static String reward(String q) throws Exception {
		if (q == null) return "8999";
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		String json = new String(cipher.doFinal(Base64.getDecoder().decode(q)), StandardCharsets.UTF_8);
		String member = field(json, "member"), app = field(json, "app");
		String c = check(member, app);
		if (c != null) return c;
		Set<String> s = steps.computeIfAbsent(member + "|" + app, k -> new HashSet<>());
		if (!s.contains("watched")) return "7004";
		if (!s.contains("installed")) return "7005";
		if (!s.add("rewarded")) return "7003";
		System.out.println("rewarded " + member + " for " + app + " (rooted " + field(json, "rooted") + ")");
		return "0000";
	}

	// parameters, application, member, campaign still running
	static String check(String member, String app) {
		if (member == null || app == null) return "8999";
		if (!campaigns.containsKey(app)) return "9999";
		if (!members.contains(member)) return "3999";
		if (!campaigns.get(app)) return "7006";
		return null;
	}

	static String message(String code) {
		switch (code) {
		case "0000": return "success";
		case "7003": return "이미 적립받았습니다.";
		case "7004": return "광고를 먼저 시청해주세요.";
		case "7005": return "어플을 먼저 설치해주세요.";
		case "7006": return "종료된 광고입니다.";
		case "3999": return "유효한 회원이 아닙니다.";
		case "9999": return "유효한 agent/application 이 아닙니다.";
		}
		return "서비스가 원활하지 않습니다.";
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> p = new HashMap<>();
		for (String part : s.split("&")) {
			int i = part.indexOf('=');
			if (i > 0) p.put(part.substring(0, i), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
		}
		return p;
	}
}
