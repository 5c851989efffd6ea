// Stand-in for the app's API server, which can't be had: the state it keeps (in memory, lost on
// restart) and the rows it builds from it. Seeded from seed.json (interests, notices, app).

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;

class Store {
	static final ObjectMapper M = new ObjectMapper();
	static int seq = 0;

	static class User {
		String id, email, password, nickname, birthYear = "0", birthMonth = "0", birthDay = "0", gender = "",
				phone = "", country = "", language = "", message = "", image = "", imageOrg = "", xmpp, code,
				useLocation = "y", pushToken = "", attendDay = "", birthdayView = "y", referred = "n";
		Double lat, lng;
		long joined, lastLogin;
		int mint, attendCnt;
		boolean contactsUploaded;
		Map<String, String> alarms = new LinkedHashMap<>();
		List<Photo> photos = new ArrayList<>();
		LinkedHashSet<String> interests = new LinkedHashSet<>();
		LinkedHashMap<String, Long> following = new LinkedHashMap<>();
		Set<String> favorites = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(), rejected = new HashSet<>(),
				leftRooms = new HashSet<>(), mutedRooms = new HashSet<>();
		LinkedHashMap<String, Long> interestUsers = new LinkedHashMap<>(); // users I marked, with the time
		Set<String> revealedInterest = new HashSet<>(); // markers of me I paid to see
		LinkedHashMap<String, Visit> visitors = new LinkedHashMap<>(); // last visit per visitor
		List<Long> visitTimes = new ArrayList<>();
		LinkedHashSet<String> contacts = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
		Map<String, Long> suspended = new HashMap<>(); // room -> last time I left the room screen
	}

	static class Photo { String id, url, thumb; long time; }
	static class Visit { String visitor; long time; boolean revealed; }

	static class Interest {
		String id, item, commercial = "n", cat = "", imageUrl = "", company = "", description = "", storeUrl = "",
				packageName = "", thumb = "";
		List<String> images = new ArrayList<>();
		long time;
		int clicks;
		Set<String> installs = new HashSet<>();
	}

	static class Article {
		String id, userId, interestId = "", content = "", shareOf;
		ArrayNode files = M.createArrayNode();
		List<String> tags = new ArrayList<>();
		int showType, reads;
		long time;
		LinkedHashMap<String, Long> likes = new LinkedHashMap<>();
		Map<String, String> reports = new LinkedHashMap<>();
		Set<String> hides = new HashSet<>();
		List<Comment> comments = new ArrayList<>();
	}

	static class Comment { String id, userId, text, emoticon; long time; }

	static class News {
		String index, owner, type, actor, articleId, desc = "";
		int count = 1;
		long time;
		boolean read;
	}

	static class Notice { String nid, type, title, contents, isNotice; long time; Set<String> readBy = new HashSet<>(); }

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String> tokens = new HashMap<>(); // access token -> user id
	static final Map<String, Interest> interests = new LinkedHashMap<>();
	static final Map<String, Article> articles = new LinkedHashMap<>();
	static final List<News> news = new ArrayList<>();
	static final List<Notice> notices = new ArrayList<>();
	static JsonNode app = M.createObjectNode(); // the latest version and the event popup
	static final Map<String, Long> roomLast = new HashMap<>(); // room -> last message time (epoch ms)
	static final Set<String> orders = new HashSet<>(), rewardKeys = new HashSet<>();
	static final List<JsonNode> userReports = new ArrayList<>();
	static final Map<String, String> uploads = new HashMap<>(); // stored file name -> uploader id
	static final Map<String, Deque<String>> outbox = new HashMap<>(); // phone/email/user id -> messages

	static String next() { return String.valueOf(++seq); }

	static String dt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

	static User user(String id) { return id == null ? null : users.get(id); }

	static User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	static User byPhone(String phone) {
		String p = digits(phone);
		for (User u : users.values())
			if (!p.isEmpty() && digits(u.phone).equals(p))
				return u;
		return null;
	}

	static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

	/** Neither has blocked the other. */
	static boolean visible(User me, User u) {
		return u != null && !me.blocks.contains(u.id) && !u.blocks.contains(me.id);
	}

	/** The users of ids that me may see. */
	static List<User> visibleUsers(User me, Collection<String> ids) {
		List<User> l = new ArrayList<>();
		for (String id : ids)
			if (visible(me, user(id)))
				l.add(user(id));
		return l;
	}

	static boolean follows(User a, User b) { return a.following.containsKey(b.id); }

	static boolean friends(User a, User b) { return follows(a, b) && follows(b, a); }

	static List<User> followers(User u) {
		List<User> l = new ArrayList<>();
		for (User o : users.values())
			if (follows(o, u))
				l.add(o);
		return l;
	}

	static int age(User u) {
		try {
			return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(u.birthYear);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Kilometres between two points (haversine), or -1 when either is unknown. */
	static double km(Double lat1, Double lng1, Double lat2, Double lng2) {
		if (lat1 == null || lng1 == null || lat2 == null || lng2 == null)
			return -1;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String kmText(double d) {
		return d < 0 ? "" : d < 10 ? String.format(Locale.US, "%.1fkm", d) : Math.round(d) + "km";
	}

	/** Distance from origin {lat,lng} to u, "" when unknown or u hides its location. */
	static double dist(Double[] origin, User u) {
		if (origin == null || !"y".equals(u.useLocation))
			return -1;
		return km(origin[0], origin[1], u.lat, u.lng);
	}

	static String interestJson(User u) {
		ArrayNode a = M.createArrayNode();
		for (String id : u.interests) {
			Interest i = interests.get(id);
			if (i != null)
				a.addObject().put("interest_id", i.id).put("item", i.item).put("commercial_fl", i.commercial)
						.put("comm_type", i.cat);
		}
		return a.toString();
	}

	static ArrayNode photosJson(User u) {
		ArrayNode a = M.createArrayNode();
		for (int i = 0; i < u.photos.size(); i++) {
			Photo p = u.photos.get(i);
			a.addObject().put("photo_id", p.id).put("photo_org_url", p.url).put("photo_url", p.thumb)
					.put("profile_cover_image_fl", i == 0 ? "y" : "n").put("register_dt", dt(p.time));
		}
		return a;
	}

	static int members(Interest i) {
		int n = 0;
		for (User u : users.values())
			if (u.interests.contains(i.id))
				n++;
		return n;
	}

	/** The basic row of a user as the people lists read it. */
	static ObjectNode userRow(User u, User me, Double[] origin) {
		ObjectNode o = M.createObjectNode();
		o.put("user_id", u.id).put("nickname", u.nickname).put("email", u.email).put("gender", u.gender)
				.put("birth_year", u.birthYear).put("country", u.country).put("language", u.language)
				.put("profile_image_url", u.image).put("profile_message", u.message)
				.put("last_login_dt", dt(u.lastLogin)).put("register_dt", dt(u.joined))
				.put("follow_fl", me != null && follows(me, u) ? "y" : "n")
				.put("follower_cnt", String.valueOf(followers(u).size()))
				.put("distance", kmText(dist(origin, u)));
		return o;
	}

	/** Users ordered by followers (most first, then the earliest to join): the ranking. */
	static List<User> ranking(Collection<User> pool) {
		List<User> l = new ArrayList<>(pool);
		Map<String, Integer> f = new HashMap<>();
		for (User u : l)
			f.put(u.id, followers(u).size());
		l.sort((a, b) -> f.get(a.id).equals(f.get(b.id)) ? Long.compare(a.joined, b.joined) : f.get(b.id) - f.get(a.id));
		return l;
	}

	static int rankOf(User u) {
		return ranking(users.values()).indexOf(u) + 1;
	}

	/** Adds an activity entry; visits (5) and interest marks (4) add up in one unread entry. */
	static void addNews(String owner, String type, String actor, String articleId, String desc) {
		if (owner.equals(actor))
			return;
		if (type.equals("4") || type.equals("5"))
			for (News n : news)
				if (n.owner.equals(owner) && n.type.equals(type) && !n.read) {
					n.count++;
					n.actor = actor;
					n.time = System.currentTimeMillis();
					return;
				}
		News n = new News();
		n.index = next();
		n.owner = owner;
		n.type = type;
		n.actor = actor;
		n.articleId = articleId;
		n.desc = desc == null ? "" : desc;
		n.time = System.currentTimeMillis();
		news.add(n);
		String[] push = { "0", "new_post", "1", "like", "2", "board_comment", "3", "board_comment_mention", "4",
				"friend_request", "5", "profile_visit" };
		for (int i = 0; i < push.length; i += 2)
			if (push[i].equals(type))
				push(owner, push[i + 1], n.desc);
	}

	/** No push gateway: a push the owner's alarm settings allow is logged and kept for GET /test/push. */
	static void push(String userId, String alarm, String text) {
		User u = user(userId);
		if (u == null || u.pushToken.isEmpty() || !"y".equals(u.alarms.getOrDefault(alarm, "y")))
			return;
		send("push:" + userId, alarm + ": " + text);
	}

	static void send(String to, String text) {
		outbox.computeIfAbsent(to, k -> new ArrayDeque<>()).addLast(text);
		System.out.println("[outbox] to " + to + ": " + text);
	}

	static void seed(File f) throws Exception {
		if (!f.exists())
			return;
		JsonNode s = M.readTree(f);
		app = s.path("app");
		for (JsonNode n : s.path("interests")) {
			Interest i = new Interest();
			i.id = next();
			i.item = n.path("item").asText();
			i.time = System.currentTimeMillis();
			if (n.has("package_name")) {
				i.commercial = "y";
				i.cat = n.path("commercial_cat").asText();
				i.company = n.path("company").asText();
				i.description = n.path("description").asText();
				i.packageName = n.path("package_name").asText();
				i.storeUrl = "https://play.google.com/store/apps/details?id=" + i.packageName;
			}
			interests.put(i.id, i);
		}
		for (JsonNode n : s.path("notices")) {
			Notice no = new Notice();
			no.nid = next();
			no.type = n.path("type").asText();
			no.title = n.path("title").asText();
			no.contents = n.path("contents").asText();
			no.isNotice = n.path("is_notice").asText("n");
			no.time = System.currentTimeMillis();
			notices.add(no);
		}
	}
}
