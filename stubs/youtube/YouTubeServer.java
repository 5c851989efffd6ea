// Stand-in for YouTube's oEmbed service and thumbnail host, which can't be reached here
// (util/CommonUtils.getYouTubeVideoTitle): HTTPS on port 443 for www.youtube.com and i.ytimg.com.
// GET /oembed?url=<watch url>&format=json answers a video of seed.json with its title and its
// thumbnail's address, and 404 "Not Found" for any other id, as the real one does;
// GET /vi/<id>/hqdefault.jpg serves that thumbnail, drawn from the title.
// Run: java -Djavax.net.ssl.keyStore=<server.p12> -Djavax.net.ssl.keyStorePassword=changeit -cp <jackson> stubs/youtube/YouTubeServer.java [seed.json]
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class YouTubeServer {
	static final ObjectMapper M = new ObjectMapper();
	static final Map<String, String> titles = new HashMap<>(); // video id -> title

	public static void main(String[] args) throws Exception {
		for (JsonNode v : M.readTree(new File(args.length > 0 ? args[0] : "stubs/youtube/seed.json")))
			titles.put(v.path("id").asText(), v.path("title").asText());

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.youtube.com"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", YouTubeServer::handle);
		server.start();
		System.out.println("YouTube stand-in listening on https://www.youtube.com (and i.ytimg.com), " + titles.size() + " videos");
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			Matcher thumb = Pattern.compile("/vi/([^/]+)/hqdefault\\.jpg").matcher(path);
			if (path.equals("/oembed") && query != null) {
				// Only a v= parameter inside the decoded query picks the video, so a youtu.be
				// short link finds no title here and falls through to the 404, whereas YouTube's
				// oEmbed also accepts short links.
				Matcher id = Pattern.compile("[?&]v=([^&#]+)").matcher(URLDecoder.decode(query, StandardCharsets.UTF_8));
				String title = id.find() ? titles.get(id.group(1)) : null;
				if (title != null) {
					// The JSON holds only type, title, provider name and the thumbnail fields,
					// while YouTube's oEmbed reply also carries fields such as author_name, html,
					// width, height and version.
					reply(ex, 200, "application/json", M.writeValueAsBytes(M.createObjectNode().put("type", "video").put("title", title)
							.put("provider_name", "YouTube").put("thumbnail_url", "https://i.ytimg.com/vi/" + id.group(1) + "/hqdefault.jpg")
							.put("thumbnail_width", 480).put("thumbnail_height", 360)));
					return;
				}
			} else if (thumb.matches() && titles.containsKey(thumb.group(1))) {
				BufferedImage img = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(0x9c1c1c));
				g.fillRect(0, 0, 480, 360);
				g.setColor(Color.WHITE);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
				g.drawString(titles.get(thumb.group(1)), 20, 190);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "jpg", out);
				reply(ex, 200, "image/jpeg", out.toByteArray());
				return;
			}
			reply(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println(ex.getRequestURI() + ": " + e);
		} finally {
			ex.close();
		}
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
