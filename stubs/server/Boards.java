// Stand-in for the app's API server, which can't be had: interest boards and the feed. Posts
// (show_type 0 everyone, 1 followers, 2 only me), shares, comments, likes, hides, reports, images
// and hashtags (each tag is an interest of that name). Feed rows are posts, shares and "like" rows
// for posts that people I follow liked, filtered by country/language/age/gender/distance.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.*;

class Boards extends ApiServer {

	static Store.Article original(Store.Article a) {
		return a.shareOf == null ? a : Store.articles.get(a.shareOf);
	}

	static boolean canSee(Store.User me, Store.Article a) {
		Store.Article o = original(a);
		if (o == null || a.hides.contains(me.id) || o.hides.contains(me.id))
			return false;
		Store.User w = Store.user(a.userId), au = Store.user(o.userId);
		if (au == null || w == null || !Store.visible(me, w) || !Store.visible(me, au))
			return false;
		return o.showType == 0 || au == me || o.showType == 1 && Store.follows(me, au);
	}

	static int shares(Store.Article o) {
		int n = 0;
		for (Store.Article a : Store.articles.values())
			if (o.id.equals(a.shareOf))
				n++;
		return n;
	}

	static boolean sharedBy(Store.Article o, Store.User me) {
		for (Store.Article a : Store.articles.values())
			if (o.id.equals(a.shareOf) && a.userId.equals(me.id))
				return true;
		return false;
	}

	/** A post as the board and feed lists read it; a share shows its original with share_* fields. */
	static ObjectNode row(Store.Article a, Store.User me, Double[] origin) {
		Store.Article o = original(a);
		Store.User w = Store.user(a.userId), au = Store.user(o.userId);
		Store.Interest i = Store.interests.get(o.interestId);
		ObjectNode r = Store.userRow(w, me, origin);
		r.put("article_id", a.id).put("content", o.content).put("files", o.files.toString())
				.put("hashtags", Store.M.valueToTree(o.tags).toString()).put("show_type", String.valueOf(o.showType))
				.put("read_cnt", String.valueOf(o.reads)).put("like_cnt", String.valueOf(o.likes.size()))
				.put("share_cnt", String.valueOf(shares(o))).put("comment_cnt", String.valueOf(o.comments.size()))
				.put("report_cnt", String.valueOf(o.reports.size())).put("register_dt", Store.dt(a.time))
				.put("like_this_article_fl", o.likes.containsKey(me.id) ? "y" : "n")
				.put("report_this_article_fl", o.reports.containsKey(me.id) ? "y" : "n")
				.put("share_fl", sharedBy(o, me) ? "y" : "n").put("article_type", a == o ? "write" : "share")
				.put("interest_id", o.interestId).put("interest", i == null ? "" : i.item)
				.put("commercial_fl", i == null ? "n" : i.commercial);
		if (a != o)
			r.put("share_article_id", o.id).put("share_user_id", au.id).put("share_nickname", au.nickname)
					.put("share_country", au.country).put("share_profile_image_url", au.image);
		return r;
	}

	// the "like" sort of a post list: most liked first, the order before kept among equals
	static final Comparator<JsonNode> MOST_LIKED = (x, y) -> y.get("like_cnt").asInt() - x.get("like_cnt").asInt();

	static List<JsonNode> rows(List<Store.Article> l, Req r) {
		Double[] origin = r.origin();
		l.sort((a, b) -> Long.compare(b.time, a.time));
		List<JsonNode> rows = new ArrayList<>();
		for (Store.Article a : l)
			rows.add(row(a, r.me, origin));
		return rows;
	}

	static Store.Article article(Req r) {
		Store.Article a = Store.articles.get(r.s("article_id"));
		return a != null && canSee(r.me, a) ? original(a) : null;
	}

	static Store.Article mine(Req r) {
		Store.Article a = Store.articles.get(r.s("article_id"));
		return a != null && a.userId.equals(r.me.id) ? a : null;
	}

	/** Sets content, files, hashtags and show_type from the request. */
	static String fill(Store.Article a, Req r) throws Exception {
		int show = r.n("show_type", 0);
		if (show < 0 || show > 2)
			return "show_type must be 0, 1 or 2";
		if (r.s("content").trim().isEmpty() && r.arr("files").size() == 0)
			return "empty post";
		a.content = r.s("content");
		a.showType = show;
		a.files = Store.M.createArrayNode();
		for (JsonNode f : r.arr("files"))
			a.files.addObject().put("image_url", f.path("image_url").asText()).put("thumbnail_url", f.path("thumbnail_url").asText());
		a.tags.clear();
		for (JsonNode t : r.arr("hashtags")) {
			String tag = t.asText().replaceFirst("^#", "").trim();
			if (!tag.isEmpty() && !a.tags.contains(tag)) {
				a.tags.add(tag);
				Extras.interestNamed(tag, true);
			}
		}
		return null;
	}

	static void register() {
		on("/interest_board/write_article", r -> {
			String iid = r.s("interest_id");
			if (!iid.isEmpty() && !Store.interests.containsKey(iid))
				return fail(NOT_FOUND, "no such interest");
			Store.Article a = new Store.Article();
			String err = fill(a, r);
			if (err != null)
				return fail(BAD_REQUEST, err);
			a.id = Store.next();
			a.userId = r.me.id;
			a.interestId = iid;
			a.time = System.currentTimeMillis();
			Store.articles.put(a.id, a);
			if (a.showType != 2)
				for (Store.User f : Store.followers(r.me))
					Store.addNews(f.id, "0", r.me.id, a.id, a.content);
			return ok(obj().put("article_id", a.id));
		});
		on("/interest_board/modify_article", r -> {
			Store.Article a = mine(r);
			if (a == null || a.shareOf != null)
				return fail(NOT_FOUND, "no such post of yours");
			String err = fill(a, r);
			return err != null ? fail(BAD_REQUEST, err) : ok(obj().put("article_id", a.id));
		});
		on("/interest_board/delete_article", r -> {
			Store.Article a = mine(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post of yours");
			Store.articles.values().removeIf(x -> x == a || a.id.equals(x.shareOf));
			Store.news.removeIf(n -> a.id.equals(n.articleId));
			return ok();
		});
		on("/interest_board/article_detail", r -> {
			Store.Article a = article(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post");
			a.reads++;
			return ok(row(a, r.me, r.origin()));
		});
		on("/interest_board/hide_article", r -> {
			Store.Article a = Store.articles.get(r.s("article_id"));
			if (a == null || !canSee(r.me, a))
				return fail(NOT_FOUND, "no such post");
			a.hides.add(r.me.id);
			return ok();
		});
		on("/interest_board/like_article", r -> {
			Store.Article a = article(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post");
			if (a.likes.containsKey(r.me.id))
				return fail(DENIED, "already liked");
			a.likes.put(r.me.id, System.currentTimeMillis());
			Store.addNews(a.userId, "1", r.me.id, a.id, a.content);
			return ok(obj().put("like_cnt", String.valueOf(a.likes.size())));
		});
		on("/interest_board/unlike_article", r -> {
			Store.Article a = article(r);
			if (a == null || a.likes.remove(r.me.id) == null)
				return fail(NOT_FOUND, "not liked");
			return ok(obj().put("like_cnt", String.valueOf(a.likes.size())));
		});
		on("/interest_board/share_article", r -> {
			Store.Article o = article(r);
			if (o == null || o.showType != 0)
				return fail(NOT_FOUND, "no such public post");
			if (sharedBy(o, r.me) || o.userId.equals(r.me.id))
				return fail(DENIED, "already shared or your own post");
			Store.Article a = new Store.Article();
			a.id = Store.next();
			a.userId = r.me.id;
			a.shareOf = o.id;
			a.interestId = o.interestId;
			a.time = System.currentTimeMillis();
			Store.articles.put(a.id, a);
			return ok(obj().put("article_id", a.id).put("share_cnt", String.valueOf(shares(o))));
		});
		on("/interest_board/report_article", r -> {
			Store.Article a = article(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post");
			if (a.reports.containsKey(r.me.id))
				return fail(DENIED, "already reported");
			a.reports.put(r.me.id, r.s("type") + ":" + r.s("content"));
			return ok(obj().put("report_cnt", String.valueOf(a.reports.size())));
		});
		// images of posts and of reports on users
		Handler upload = r -> {
			String[] urls = saveImage(r.s("image"), r.s("file_name"), r.me.id);
			return ok(obj().put("image_url", urls[0]).put("thumbnail_url", urls[1]));
		}, delete = r -> {
			if (!deleteUpload(r.s("image_url"), r.me.id))
				return fail(NOT_FOUND, "no such image of yours");
			deleteUpload(r.s("thumbnail_url"), r.me.id);
			return ok();
		};
		on("/interest_board/upload_image", upload);
		on("/user/report_upload_image", upload);
		on("/interest_board/delete_image", delete);
		on("/user/report_delete_image", delete);
		on("/interest_board/write_comment", r -> {
			Store.Article a = article(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post");
			if (r.s("comment").trim().isEmpty() && r.s("emoticon_id").matches("|0|0_0"))
				return fail(BAD_REQUEST, "empty comment");
			Store.Comment c = new Store.Comment();
			c.id = Store.next();
			c.userId = r.me.id;
			c.text = r.s("comment");
			c.emoticon = r.s("emoticon_id").isEmpty() ? "0_0" : r.s("emoticon_id");
			c.time = System.currentTimeMillis();
			Set<String> others = new LinkedHashSet<>();
			for (Store.Comment o : a.comments)
				if (!o.userId.equals(a.userId))
					others.add(o.userId);
			a.comments.add(c);
			Store.addNews(a.userId, "2", r.me.id, a.id, c.text);
			for (String u : others)
				Store.addNews(u, "3", r.me.id, a.id, c.text);
			return ok(obj().put("comment_id", c.id).put("comment_cnt", String.valueOf(a.comments.size())));
		});
		on("/interest_board/delete_comment", r -> {
			for (Store.Article a : Store.articles.values())
				for (Store.Comment c : a.comments)
					if (c.id.equals(r.s("comment_id")) && (c.userId.equals(r.me.id) || a.userId.equals(r.me.id))) {
						a.comments.remove(c);
						return ok(obj().put("comment_cnt", String.valueOf(a.comments.size())));
					}
			return fail(NOT_FOUND, "no such comment you may delete");
		});
		on("/interest_board/comment_list", r -> {
			Store.Article a = article(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post");
			List<JsonNode> l = new ArrayList<>();
			for (Store.Comment c : a.comments) {
				Store.User u = Store.user(c.userId);
				if (Store.visible(r.me, u))
					l.add(obj().put("comment_id", c.id).put("comment", c.text).put("register_dt", Store.dt(c.time))
							.put("user_id", u.id).put("nickname", u.nickname).put("profile_image_url", u.image)
							.put("emoticon_id", c.emoticon));
			}
			return ok(arr(r.page(l)));
		});
		on("/interest_board/article_like_user_list", r -> {
			Store.Article a = article(r);
			if (a == null)
				return fail(NOT_FOUND, "no such post");
			return ok(arr(People.rows(Store.visibleUsers(r.me, a.likes.keySet()), r)));
		});
		on("/interest_board/lists", r -> {
			List<Store.Article> l = new ArrayList<>();
			for (Store.Article a : Store.articles.values())
				if (a.shareOf == null && a.interestId.equals(r.s("interest_id")) && canSee(r.me, a))
					l.add(a);
			return ok(arr(r.page(rows(l, r))));
		});
		on("/interest_board/my_article_list", r -> {
			List<Store.Article> l = new ArrayList<>();
			for (Store.Article a : Store.articles.values())
				if (a.userId.equals(r.s("user_id")) && canSee(r.me, a))
					l.add(a);
			return ok(arr(r.page(rows(l, r))));
		});
		on("/interest_board/my_interest_article_list", r -> {
			List<Store.Article> l = new ArrayList<>();
			for (Store.Article a : Store.articles.values())
				if (a.shareOf == null && r.me.interests.contains(a.interestId) && canSee(r.me, a))
					l.add(a);
			List<JsonNode> rows = rows(l, r);
			if ("like".equals(r.s("sort")))
				rows.sort(MOST_LIKED);
			return ok(arr(r.page(rows)));
		});
		on("/user/like_list", r -> {
			Store.User u = People.other(r);
			if (u == null)
				return fail(NOT_FOUND, "no such user");
			List<Store.Article> l = new ArrayList<>();
			for (Store.Article a : Store.articles.values())
				if (a.likes.containsKey(u.id) && canSee(r.me, a))
					l.add(a);
			l.sort((a, b) -> Long.compare(b.likes.get(u.id), a.likes.get(u.id)));
			Double[] origin = r.origin();
			List<JsonNode> rows = new ArrayList<>();
			for (Store.Article a : l)
				rows.add(row(a, r.me, origin).put("like_article_id", a.id).put("reg_date", Store.dt(a.likes.get(u.id))));
			return ok(arr(r.page(rows)));
		});
		// with no distance, the Follow tab: my posts and shares and those of people I follow
		on("/interest_board/feed_lists", r -> {
			Double[] origin = r.origin();
			double max = r.num("distance", 20038);
			boolean follow = r.s("distance").isEmpty();
			Store.Interest tag = Store.interests.get(r.s("interest_id"));
			List<ObjectNode> rows = new ArrayList<>();
			for (Store.Article a : Store.articles.values()) {
				Store.Article o = original(a);
				if (!canSee(r.me, a) || !r.s("interest_id").isEmpty() && !o.interestId.equals(r.s("interest_id"))
						&& (tag == null || !o.tags.stream().anyMatch(t -> t.equalsIgnoreCase(tag.item))))
					continue;
				Store.User w = Store.user(a.userId);
				double d = Store.dist(origin, w);
				if (w != r.me && (!People.filter(w, r) || origin != null && max < 20038 && (d < 0 || d > max)))
					continue;
				if (!follow || w == r.me || Store.follows(r.me, w))
					rows.add(row(a, r.me, origin));
				if (a == o) { // the latest like by someone I follow
					String by = null;
					for (Map.Entry<String, Long> l : o.likes.entrySet())
						if (r.me.following.containsKey(l.getKey()) && !l.getKey().equals(o.userId)
								&& Store.visible(r.me, Store.user(l.getKey())))
							by = l.getKey();
					if (by != null)
						rows.add(row(a, r.me, origin).put("article_type", "like").put("from_user_id", by)
								.put("from_nickname", Store.user(by).nickname).put("register_dt", Store.dt(o.likes.get(by))));
				}
			}
			// newest first; within a second, the later post first
			rows.sort(Comparator.comparing((ObjectNode x) -> x.get("register_dt").asText())
					.thenComparing(x -> Long.parseLong(x.get("article_id").asText())).reversed());
			if ("like".equals(r.s("sort")))
				rows.sort(MOST_LIKED);
			return ok(arr(r.page(rows)));
		});
		// the interests most used as hashtags over the last week (else ever), then the hottest ones
		on("/interest_board/issue_tag_list", r -> {
			Map<String, Integer> uses = new HashMap<>();
			long week = System.currentTimeMillis() - 7 * 86400000L;
			for (int pass = 0; pass < 2 && uses.isEmpty(); pass++)
				for (Store.Article a : Store.articles.values())
					if ((pass == 1 || a.time >= week) && canSee(r.me, a))
						for (String t : a.tags)
							uses.merge(t.toLowerCase(), 1, Integer::sum);
			List<String> tags = new ArrayList<>(uses.keySet());
			tags.sort((a, b) -> uses.get(b) - uses.get(a));
			// the app shows ten: the hottest interests fill up the list
			for (Store.Interest i : Extras.hottest())
				if (tags.size() < 10 && !tags.contains(i.item.toLowerCase()))
					tags.add(i.item.toLowerCase());
			List<JsonNode> l = new ArrayList<>();
			for (String t : tags.subList(0, Math.min(10, tags.size()))) {
				Store.Interest i = Extras.interestNamed(t, true);
				l.add(obj().put("interest_id", i.id).put("item", i.item).put("commercial_fl", i.commercial));
			}
			return ok(arr(l));
		});
	}
}
