// Stand-in for the app's API server, which can't be had: interests (official/commercial ones with
// their app package and store link, popular, hashtags), group chat rooms (one per interest, its
// members are the users who have it), the app's latest version and event popup, notices and activity
// news with read marks, translation (no translator here: the text comes back untranslated, marked
// with its target language), and the test/internal tools (see ApiServer).

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import javax.imageio.ImageIO;

class Extras extends ApiServer {

	static Store.Interest interestNamed(String item, boolean create) {
		for (Store.Interest i : Store.interests.values())
			if (i.item.equalsIgnoreCase(item.trim()))
				return i;
		if (!create)
			return null;
		Store.Interest i = new Store.Interest();
		i.id = Store.next();
		i.item = item.trim();
		i.time = System.currentTimeMillis();
		Store.interests.put(i.id, i);
		return i;
	}

	static ObjectNode interestRow(Store.Interest i, Store.User me) {
		return obj().put("interest_id", i.id).put("item", i.item).put("member_cnt", String.valueOf(Store.members(i)))
				.put("register_dt", Store.dt(i.time)).put("is_my_interest_fl", me.interests.contains(i.id) ? "y" : "n")
				.put("commercial_fl", i.commercial).put("commercial_cat", i.cat).put("commercial_image_url", i.imageUrl);
	}

	static List<JsonNode> interestRows(Collection<Store.Interest> l, Req r) {
		List<JsonNode> rows = new ArrayList<>();
		for (Store.Interest i : l)
			rows.add(interestRow(i, r.me));
		return rows;
	}

	static int posts(Store.Interest i, long since) {
		int n = 0;
		for (Store.Article a : Store.articles.values())
			if (a.shareOf == null && a.interestId.equals(i.id) && a.time >= since)
				n++;
		return n;
	}

	/** All interests, the hottest (most members plus posts) first. */
	static List<Store.Interest> hottest() {
		List<Store.Interest> l = new ArrayList<>(Store.interests.values());
		l.sort((a, b) -> Store.members(b) + posts(b, 0) - Store.members(a) - posts(a, 0));
		return l;
	}

	/** Draws a banner of that width with the text on it into the uploads; returns its address. */
	static String banner(String text, int width, String name) throws Exception {
		BufferedImage img = new BufferedImage(width, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Math.abs(text.hashCode()) & 0x7f7f7f));
		g.fillRect(0, 0, width, 200);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString(text, 20, 110);
		ImageIO.write(img, "png", new File(uploads, name));
		return BASE + "/uploads/" + name;
	}

	/** Draws a banner and a thumbnail with its name for each commercial interest. */
	static void banners() throws Exception {
		for (Store.Interest i : Store.interests.values())
			if ("y".equals(i.commercial)) {
				i.images.add(i.imageUrl = banner(i.item, 600, "c" + i.id + "_600.png"));
				i.thumb = banner(i.item, 200, "c" + i.id + "_200.png");
			}
	}

	static void register() throws Exception {
		banners();
		on("/interest/lists", r -> {
			long week = System.currentTimeMillis() - 7 * 86400000L;
			List<Store.Interest> l = new ArrayList<>(Store.interests.values());
			if ("active".equals(r.s("sort")))
				l.sort((a, b) -> posts(b, week) != posts(a, week) ? posts(b, week) - posts(a, week) : posts(b, 0) - posts(a, 0));
			else
				l.sort((a, b) -> Store.members(b) - Store.members(a));
			return ok(arr(r.page(interestRows(l, r))));
		});
		on("/interest/my_list", r -> {
			List<Store.Interest> l = new ArrayList<>();
			for (String id : r.me.interests)
				l.add(Store.interests.get(id));
			return ok(arr(r.page(interestRows(l, r))));
		});
		on("/interest/search", r -> {
			String k = r.s("keyword").trim().toLowerCase();
			List<Store.Interest> l = new ArrayList<>();
			for (Store.Interest i : Store.interests.values())
				if (!k.isEmpty() && i.item.toLowerCase().contains(k))
					l.add(i);
			return ok(arr(r.page(interestRows(l, r))));
		});
		on("/interest/add", r -> {
			if (r.s("item").trim().isEmpty())
				return fail(BAD_REQUEST, "no interest given");
			Store.Interest i = interestNamed(r.s("item"), true);
			r.me.interests.add(i.id);
			r.me.leftRooms.remove(i.id);
			return ok(obj().put("interest", Store.interestJson(r.me)).put("interest_id", i.id));
		});
		on("/interest/remove", r -> {
			if (!r.me.interests.remove(r.s("interest_id")))
				return fail(NOT_FOUND, "not one of your interests");
			return ok(obj().put("interest", Store.interestJson(r.me)));
		});
		on("/interest/hot_list", r -> {
			List<Store.Interest> l = hottest();
			ArrayNode a = Store.M.createArrayNode();
			for (Store.Interest i : l.subList(0, Math.min(10, l.size())))
				a.addObject().put("interest_id", i.id).put("item", i.item).put("commercial_fl", i.commercial).put("comm_type", i.cat);
			return ok(obj().put("interest", a.toString()));
		});
		on("/interest/hashtag_interest", r -> {
			String tag = r.s("hashtag").replaceFirst("^#", "").trim();
			if (tag.isEmpty())
				return fail(BAD_REQUEST, "no hashtag");
			return ok(obj().put("interest_id", interestNamed(tag, true).id));
		});
		on("/interest/commercial_list", r -> {
			List<Store.Interest> l = new ArrayList<>();
			for (Store.Interest i : Store.interests.values())
				if ("y".equals(i.commercial))
					l.add(i);
			return ok(arr(interestRows(l, r)));
		});
		on("/interest/commercial_detail", r -> {
			Store.Interest i = Store.interests.get(r.s("interest_id"));
			if (i == null || !"y".equals(i.commercial))
				return fail(NOT_FOUND, "no such official interest");
			return ok(interestRow(i, r.me).put("company", i.company).put("description", i.description)
					.put("store_url", i.storeUrl).put("package_name", i.packageName).put("thumbnail_url", i.thumb)
					.put("images", Store.M.valueToTree(i.images).toString()));
		});
		on("/interest/commercial_track", r -> {
			Store.Interest i = Store.interests.get(r.s("interest_id"));
			if (i == null || !"y".equals(i.commercial))
				return fail(NOT_FOUND, "no such official interest");
			return ok(obj().put("click_cnt", String.valueOf(++i.clicks)));
		});
		// installs of official interests' apps reported by the device
		on("/interest/commercial_download_history", r -> {
			int n = 0;
			for (JsonNode h : r.arr("history")) {
				Store.Interest i = Store.interests.get(h.path("interest_id").asText());
				if (i != null && i.packageName.equals(h.path("package_name").asText()) && i.installs.add(r.me.id))
					n++;
			}
			return ok(obj().put("count", String.valueOf(n)));
		});

		// group chat: a room per interest
		on("/chat/interest_chat_list", r -> {
			List<JsonNode> l = new ArrayList<>();
			for (String id : r.me.interests) {
				Store.Interest i = Store.interests.get(id);
				if (i == null || r.me.leftRooms.contains(id))
					continue;
				ObjectNode o = obj().put("room_id", id).put("room_name", i.item)
						.put("suspended_timestamp", String.valueOf(r.me.suspended.getOrDefault(id, 0L)))
						.put("push", r.me.mutedRooms.contains(id) ? "n" : "y");
				if (Store.roomLast.containsKey(id))
					o.put("last_timestamp", String.valueOf(Store.roomLast.get(id)));
				l.add(o);
			}
			return ok(arr(l));
		});
		on("/chat/invite_chat_room_members", r -> {
			if (!Store.interests.containsKey(r.s("room_id")))
				return fail(NOT_FOUND, "no such room");
			List<JsonNode> l = new ArrayList<>();
			for (Store.User u : roomMembers(r.s("room_id")))
				if (u == r.me || Store.visible(r.me, u))
					l.add(Store.userRow(u, r.me, null).put("push", u.mutedRooms.contains(r.s("room_id")) ? "n" : "y"));
			return ok(arr(l));
		});
		on("/chat/member_count", r -> {
			if (!Store.interests.containsKey(r.s("room_id")))
				return fail(NOT_FOUND, "no such room");
			return ok(obj().put("count", String.valueOf(roomMembers(r.s("room_id")).size())));
		});
		on("/chat/leave_room", r -> {
			if (!Store.interests.containsKey(r.s("room_id")))
				return fail(NOT_FOUND, "no such room");
			r.me.leftRooms.add(r.s("room_id"));
			return ok(obj().put("id", r.s("room_id")));
		});
		on("/chat/set_push", r -> {
			if (!Store.interests.containsKey(r.s("room_id")))
				return fail(NOT_FOUND, "no such room");
			if ("n".equals(r.s("push")))
				r.me.mutedRooms.add(r.s("room_id"));
			else
				r.me.mutedRooms.remove(r.s("room_id"));
			return ok(obj().put("push", r.me.mutedRooms.contains(r.s("room_id")) ? "n" : "y"));
		});

		// the latest version and the event popup (seed.json's "app"): its banner opens its interest
		JsonNode event = Store.app.path("event");
		Store.Interest eventInterest = event.has("interest") ? interestNamed(event.path("interest").asText(), true) : null;
		String eventImage = eventInterest == null ? "" : banner(event.path("title").asText(), 600, "event.png");
		on("/application/app_info", r -> ok(obj().put("app_version", Store.app.path("version").asText())
				.put("exist_event_popup", eventInterest == null ? "n" : "y").put("event_popup_img_url", eventImage)
				.put("event_popup_link_url", eventInterest == null ? "" : "move_interest:" + eventInterest.item + ","
						+ eventInterest.id + "," + eventInterest.commercial)));

		// notices and news
		on("/application/get_notice", r -> {
			List<JsonNode> l = new ArrayList<>();
			for (int k = Store.notices.size() - 1; k >= 0; k--) {
				Store.Notice n = Store.notices.get(k);
				l.add(obj().put("nid", n.nid).put("type", n.type).put("title", n.title).put("contents", n.contents)
						.put("last_date", Store.dt(n.time)).put("is_notice", n.isNotice).put("read_fl", n.readBy.contains(r.me.id) ? "y" : "n"));
			}
			return ok(arr(l));
		});
		on("/application/read_notice", r -> {
			for (Store.Notice n : Store.notices)
				if (n.nid.equals(r.s("nid"))) {
					n.readBy.add(r.me.id);
					return ok();
				}
			return fail(NOT_FOUND, "no such notice");
		});
		on("/profile/activity_list", r -> {
			List<JsonNode> l = new ArrayList<>();
			for (int k = Store.news.size() - 1; k >= 0; k--) {
				Store.News n = Store.news.get(k);
				Store.User a = Store.user(n.actor);
				if (!n.owner.equals(r.me.id) || a != null && !Store.visible(r.me, a))
					continue;
				ObjectNode o = obj().put("index", n.index).put("content_type", n.type).put("reg_date", Store.dt(n.time))
						.put("desc", n.desc).put("count", String.valueOf(n.count)).put("read_fl", n.read ? "y" : "n");
				if (n.articleId != null)
					o.put("article_id", n.articleId);
				if (a != null && !n.type.equals("4") && !n.type.equals("5")) // who visits or marks me stays hidden here
					o.put("user_id", a.id).put("nickname", a.nickname).put("profile_image_url", a.image);
				l.add(o);
			}
			return ok(arr(l));
		});
		on("/profile/read_activity", r -> {
			for (Store.News n : Store.news)
				if (n.index.equals(r.s("index")) && n.owner.equals(r.me.id)) {
					n.read = true;
					return ok();
				}
			return fail(NOT_FOUND, "no such activity");
		});

		on("/application/translate", r -> {
			Map<Integer, String> to = Map.of(100, "en", 101, "ja", 102, "zh", 103, "es", 200, "ko", 201, "ko", 202, "ko", 203, "ko");
			String target = r.n("type", 0) == 10000 ? (r.me.language.isEmpty() ? r.lang : r.me.language) : to.get(r.n("type", 0));
			if (target == null)
				return fail(BAD_REQUEST, "unknown translation type");
			return ok(obj().put("text", "[" + target + "] " + r.s("text")).put("translator", "stand-in"))
					.put("message", "translation stand-in: no translator, text returned untranslated");
		});
	}

	static List<Store.User> roomMembers(String room) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : Store.users.values())
			if (u.interests.contains(room) && !u.leftRooms.contains(room))
				l.add(u);
		return l;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The notice page (the notices, newest first) or the help page, as HTML. */
	static String page(String name) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body>");
		if (name.equals("notice"))
			for (int k = Store.notices.size() - 1; k >= 0; k--) {
				Store.Notice n = Store.notices.get(k);
				sb.append("<h3>").append(esc(n.title)).append("</h3><p><small>").append(Store.dt(n.time))
						.append("</small></p><p>").append(esc(n.contents)).append("</p>");
			}
		else
			sb.append("<h3>Help</h3><ul><li>Add interests on your profile to join their boards and group chats.</li>"
					+ "<li>Follow people; when they follow you back you are friends.</li>"
					+ "<li>Check in daily for mint; mint reveals who visited you.</li></ul>");
		return sb.append("</body></html>").toString();
	}

	/** GET /test/... and /internal/... (q: the query). */
	static ObjectNode tool(String path, Map<String, String> q) {
		String to = path.equals("/test/sms") ? Store.digits(q.get("phone")) : path.equals("/test/mail")
				? String.valueOf(q.get("email")).toLowerCase() : path.equals("/test/push") ? "push:" + q.get("user_id") : null;
		if (to != null) {
			ObjectNode o = obj().put("to", to);
			o.set("messages", Store.M.valueToTree(Store.outbox.getOrDefault(to, new ArrayDeque<>())));
			if (path.equals("/test/sms"))
				o.put("code", Accounts.smsCodes.get(to));
			if (path.equals("/test/push") && Store.user(q.get("user_id")) != null) // the device the pushes go to
				o.put("push_token", Store.user(q.get("user_id")).pushToken);
			return o;
		}
		if (path.equals("/internal/room")) {
			String room = String.valueOf(q.get("room_id"));
			long t = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : System.currentTimeMillis();
			Store.User u = Store.user(q.get("user_id"));
			if ("message".equals(q.get("event")))
				Store.roomLast.merge(room, t, Math::max);
			else if ("suspend".equals(q.get("event")) && u != null)
				u.suspended.put(room, t);
			else if ("leave".equals(q.get("event")) && u != null)
				u.leftRooms.add(room);
			else
				return null;
			return obj().put("room_id", room).put("last_timestamp", String.valueOf(Store.roomLast.getOrDefault(room, 0L)));
		}
		return null;
	}
}
