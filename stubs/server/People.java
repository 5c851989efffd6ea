// Stand-in for the app's API server, which can't be had: people. Nearby search (haversine from
// the request's latitude/longitude), filters, profiles and visits, follows (following each other
// makes friends; a follow not returned is a friend request), favourites, blocks, interest marks,
// ranks (by followers), contacts and reports.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.*;

class People extends ApiServer {

	static boolean in(String list, String v) {
		if (list.trim().isEmpty())
			return true;
		for (String c : list.split(","))
			if (c.trim().equalsIgnoreCase(v))
				return true;
		return false;
	}

	/** The country, language, age (decades, or from_age/to_age), gender and interest filters. */
	static boolean filter(Store.User u, Req r) {
		if (!in(r.s("country"), u.country) || !in(r.s("language"), u.language) || !in(r.s("gender"), u.gender)
				|| !r.s("interest").trim().isEmpty() && Collections.disjoint(u.interests, Arrays.asList(r.s("interest").split(","))))
			return false;
		int age = Store.age(u);
		if (!r.s("age").trim().isEmpty()) {
			boolean any = false;
			for (String d : r.s("age").split(","))
				try {
					int dec = Integer.parseInt(d.trim());
					any |= age >= dec && (age < dec + 10 || dec >= 50);
				} catch (NumberFormatException e) {
				}
			if (!any)
				return false;
		}
		if (!r.s("from_age").isEmpty() && age < r.n("from_age", 0) || !r.s("to_age").isEmpty() && age > r.n("to_age", 999))
			return false;
		return true;
	}

	static List<Store.User> others(Req r) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : Store.users.values())
			if (u != r.me && Store.visible(r.me, u))
				l.add(u);
		return l;
	}

	static List<Store.User> requests(Store.User me) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : Store.followers(me))
			if (!Store.follows(me, u) && !me.rejected.contains(u.id) && Store.visible(me, u))
				l.add(u);
		return l;
	}

	/** Users who marked me as an interest. */
	static List<Store.User> markers(Store.User me) {
		List<Store.User> l = new ArrayList<>();
		for (Store.User u : Store.users.values())
			if (u.interestUsers.containsKey(me.id) && Store.visible(me, u))
				l.add(u);
		return l;
	}

	static List<JsonNode> rows(Collection<Store.User> users, Req r) {
		Double[] origin = r.origin();
		List<JsonNode> l = new ArrayList<>();
		for (Store.User u : users)
			l.add(Store.userRow(u, r.me, origin));
		return l;
	}

	static ObjectNode listSet(List<JsonNode> rows) {
		ObjectNode o = obj();
		o.set("list", arr(rows));
		return o;
	}

	static Store.User other(Req r) {
		Store.User u = Store.user(r.s("user_id"));
		return u == null || !Store.visible(r.me, u) ? null : u;
	}

	static void register() {
		on("/user/geo_users", r -> {
			Double[] origin = r.origin();
			double max = r.num("distance", 20038);
			List<Store.User> l = new ArrayList<>();
			for (Store.User u : others(r)) {
				double d = Store.dist(origin, u);
				if (filter(u, r) && (origin == null || max >= 20038 || d >= 0 && d <= max))
					l.add(u);
			}
			if ("join".equals(r.s("sort")))
				l.sort((a, b) -> Long.compare(b.joined, a.joined));
			else
				l.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
			return ok(arr(r.page(rows(l, r))));
		});
		on("/user/search", r -> {
			String k = r.s("keyword").trim().toLowerCase();
			List<Store.User> l = new ArrayList<>();
			if (!k.isEmpty())
				for (Store.User u : others(r))
					if (u.nickname.toLowerCase().contains(k) || u.email.equalsIgnoreCase(k) || u.code.equalsIgnoreCase(k))
						l.add(u);
			return ok(arr(rows(l, r)));
		});
		on("/friend/lists", r -> {
			List<JsonNode> l = new ArrayList<>();
			for (Store.User u : others(r))
				if (Store.friends(r.me, u))
					l.add(Store.userRow(u, r.me, null).put("friend_id", u.id).put("favorite_fl", r.me.favorites.contains(u.id) ? "y" : "n"));
			ObjectNode set = listSet(r.page(l));
			set.putObject("extra").put("interest_user_cnt", String.valueOf(r.me.interestUsers.size()));
			return ok(set);
		});
		on("/friend/is_friend", r -> {
			Store.User u = other(r);
			return ok(obj().put("is_friend", u != null && Store.friends(r.me, u) ? "y" : "n"));
		});
		on("/friend/request_list", r -> ok(arr(r.page(rows(requests(r.me), r)))));
		on("/friend/accept", r -> {
			Store.User u = other(r);
			if (u == null || !requests(r.me).contains(u))
				return fail(NOT_FOUND, "no request from this user");
			r.me.following.put(u.id, System.currentTimeMillis());
			return ok();
		});
		on("/friend/reject", r -> {
			Store.User u = other(r);
			if (u == null || !requests(r.me).contains(u))
				return fail(NOT_FOUND, "no request from this user");
			r.me.rejected.add(u.id);
			return ok();
		});
		on("/friend/add_favorite", r -> {
			Store.User u = other(r);
			if (u == null)
				return fail(NOT_FOUND, "no such user");
			r.me.favorites.add(u.id);
			return ok();
		});
		on("/friend/remove_favorite", r -> {
			r.me.favorites.remove(r.s("user_id"));
			return ok();
		});
		on("/block/add", r -> {
			Store.User u = Store.user(r.s("user_id"));
			if (u == null || u == r.me)
				return fail(NOT_FOUND, "no such user");
			r.me.blocks.add(u.id);
			r.me.favorites.remove(u.id);
			return ok();
		});
		on("/block/release", r -> {
			if (!r.me.blocks.remove(r.s("user_id")))
				return fail(NOT_FOUND, "this user is not blocked");
			return ok();
		});
		on("/block/lists", r -> {
			List<JsonNode> l = new ArrayList<>();
			for (String id : r.me.blocks) {
				Store.User u = Store.user(id);
				if (u != null)
					l.add(Store.userRow(u, r.me, null).put("is_friend", Store.friends(r.me, u) ? "y" : "n"));
			}
			return ok(arr(r.page(l)));
		});
		on("/user/follow", r -> {
			Store.User u = other(r);
			if (u == null || u == r.me)
				return fail(NOT_FOUND, "no such user");
			if (Store.follows(r.me, u))
				return fail(DENIED, "already following");
			r.me.following.put(u.id, System.currentTimeMillis());
			r.me.rejected.remove(u.id);
			Store.push(u.id, "friend_request", r.me.nickname + " follows you");
			return ok(obj().put("is_friend", Store.friends(r.me, u) ? "y" : "n"));
		});
		on("/user/unfollow", r -> {
			if (r.me.following.remove(r.s("user_id")) == null)
				return fail(NOT_FOUND, "not following");
			r.me.favorites.remove(r.s("user_id"));
			return ok();
		});
		on("/user/follow_list", r -> {
			Store.User u = other(r);
			if (u == null)
				return fail(NOT_FOUND, "no such user");
			List<JsonNode> rows = rows(Store.visibleUsers(r.me, u.following.keySet()), r);
			for (JsonNode n : rows)
				((ObjectNode) n).put("follow_user_id", n.get("user_id").asText());
			return ok(arr(r.page(rows)));
		});
		on("/user/follower_list", r -> {
			Store.User u = other(r);
			if (u == null)
				return fail(NOT_FOUND, "no such user");
			List<Store.User> l = new ArrayList<>();
			for (Store.User f : Store.followers(u))
				if (Store.visible(r.me, f))
					l.add(f);
			return ok(arr(r.page(rows(l, r))));
		});
		on("/user/interest_user_list", r -> {
			return ok(listSet(r.page(rows(Store.visibleUsers(r.me, r.me.interestUsers.keySet()), r))));
		});
		on("/user/add_interest_user", r -> {
			Store.User u = other(r);
			if (u == null || u == r.me)
				return fail(NOT_FOUND, "no such user");
			if (r.me.interestUsers.containsKey(u.id))
				return fail("2002", "already added");
			r.me.interestUsers.put(u.id, System.currentTimeMillis());
			Store.addNews(u.id, "4", r.me.id, null, null);
			return ok();
		});
		on("/user/remove_interest_user", r -> {
			if (r.me.interestUsers.remove(r.s("user_id")) == null)
				return fail(NOT_FOUND, "not added");
			return ok();
		});
		on("/profile/interest_user_list", r -> {
			List<Store.User> l = markers(r.me);
			l.sort((a, b) -> Long.compare(a.interestUsers.get(r.me.id), b.interestUsers.get(r.me.id)) * -1);
			List<JsonNode> rows = rows(l, r);
			for (JsonNode n : rows)
				((ObjectNode) n).put("use_bean_fl", r.me.revealedInterest.contains(n.get("user_id").asText()) ? "y" : "n");
			return ok(listSet(r.page(rows)));
		});
		on("/profile/visitor_list", r -> {
			Double[] origin = r.origin();
			List<Store.Visit> vs = new ArrayList<>(r.me.visitors.values());
			vs.sort((a, b) -> Long.compare(b.time, a.time));
			List<JsonNode> l = new ArrayList<>();
			for (Store.Visit v : vs) {
				Store.User u = Store.user(v.visitor);
				if (Store.visible(r.me, u))
					l.add(Store.userRow(u, r.me, origin).put("register_dt", Store.dt(v.time)).put("use_bean_fl", v.revealed ? "y" : "n"));
			}
			return ok(listSet(r.page(l)));
		});
		on("/profile/user_profile", r -> {
			Store.User u = other(r);
			if (u == null)
				return fail(NOT_FOUND, "no such user");
			if (u != r.me) {
				Store.Visit v = u.visitors.get(r.me.id);
				if (v == null) {
					v = new Store.Visit();
					v.visitor = r.me.id;
					u.visitors.put(r.me.id, v);
				}
				v.time = System.currentTimeMillis();
				u.visitTimes.add(v.time);
				Store.addNews(u.id, "5", r.me.id, null, null);
			}
			return ok(relation(Accounts.profile(u, r.me), r.me, u));
		});
		on("/profile/user_profile_by_email", r -> {
			Store.User u = Store.byEmail(r.s("email"));
			if (u == null || !Store.visible(r.me, u))
				return fail(NOT_FOUND, "no such user");
			return ok(relation(Store.userRow(u, r.me, null), r.me, u));
		});
		on("/user/ranks", r -> {
			String type = r.s("type");
			Store.User subject = Store.user(r.s("user_id").isEmpty() ? r.s("my_user_id") : r.s("user_id"));
			List<Store.User> pool = new ArrayList<>();
			for (Store.User u : Store.users.values())
				if (u == r.me || Store.visible(r.me, u))
					if (type.equals("male") ? "m".equals(u.gender) : type.equals("female") ? "f".equals(u.gender)
							: type.startsWith("friends") ? u == r.me || Store.follows(r.me, u) : filter(u, r))
						pool.add(u);
			List<Store.User> ranked = Store.ranking(pool);
			List<JsonNode> l = new ArrayList<>();
			for (int i = 0; i < ranked.size(); i++)
				l.add(Store.userRow(ranked.get(i), r.me, null).put("rank", String.valueOf(i + 1)));
			ArrayNode page = arr(r.page(l));
			ObjectNode set = obj().put("my_ranking", String.valueOf(ranked.indexOf(subject) + 1));
			set.set("user_ranking", page);
			set.set("friends_ranking", page);
			return ok(set);
		});
		on("/interest/user_list", r -> {
			List<Store.User> l = new ArrayList<>();
			for (Store.User u : Store.users.values())
				if (u.interests.contains(r.s("interest_id")) && (u == r.me || Store.visible(r.me, u)))
					l.add(u);
			ObjectNode set = listSet(r.page(rows(l, r)));
			set.put("total_cnt", String.valueOf(l.size()));
			return ok(set);
		});
		on("/interest/friend_list", r -> {
			List<Store.User> l = new ArrayList<>();
			for (Store.User u : others(r))
				if (u.interests.contains(r.s("interest_id")) && Store.friends(r.me, u))
					l.add(u);
			return ok(listSet(r.page(rows(l, r))));
		});

		// contacts: numbers uploaded from the phone book, matched against members' phones
		on("/user/upload_contact", r -> {
			if ("y".equals(r.s("bulk")))
				r.me.contacts.clear();
			for (JsonNode c : r.arr("contacts")) {
				String p = Store.digits(c.isObject() ? c.path(c.has("phone_no") ? "phone_no" : "phone").asText() : c.asText());
				if (p.length() >= 8)
					r.me.contacts.add(p);
			}
			r.me.contactsUploaded = true;
			return ok(obj().put("count", String.valueOf(r.me.contacts.size())));
		});
		on("/user/contact_list", r -> {
			ArrayNode members = Store.M.createArrayNode(), others = Store.M.createArrayNode();
			for (String p : r.me.contacts) {
				Store.User u = Store.byPhone(p);
				if (u != null && u != r.me && Store.visible(r.me, u))
					members.add(Store.userRow(u, r.me, null).put("phone_no", p));
				else if (u == null)
					others.addObject().put("phone_no", p).put("is_invited_fl", r.me.invited.contains(p) ? "y" : "n");
			}
			ObjectNode set = obj();
			set.set("frnz", members);
			set.set("others", others);
			return ok(set);
		});
		on("/user/invite_contact", r -> {
			String p = Store.digits(r.s("phone_no"));
			if (p.length() < 8)
				return fail(BAD_REQUEST, "not a phone number");
			r.me.invited.add(p);
			Store.send(p, r.me.nickname + " invites you to join (recommend code " + r.me.code + ")");
			return ok();
		});

		// reports (their images: see Boards)
		on("/user/report", r -> {
			if (Store.user(r.s("user_id")) == null)
				return fail(NOT_FOUND, "no such user");
			ObjectNode o = obj().put("reporter", r.me.id).put("user_id", r.s("user_id")).put("content", r.s("content"))
					.put("register_dt", Store.dt(System.currentTimeMillis()));
			o.set("files", r.arr("files"));
			Store.userReports.add(o);
			return ok(obj().put("report_id", String.valueOf(Store.userReports.size())));
		});
	}

	static ObjectNode relation(ObjectNode o, Store.User me, Store.User u) {
		return o.put("relationship", u != me && Store.friends(me, u) ? "friend" : "none")
				.put("relationship_favorite", me.favorites.contains(u.id) ? "y" : "n")
				.put("is_interest_user", me.interestUsers.containsKey(u.id) ? "y" : "n");
	}
}
