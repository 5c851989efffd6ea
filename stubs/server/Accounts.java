// Stand-in for the app's API server, which can't be had: accounts (manager/api/AccountApi),
// my profile, photos, settings and mint (GeneralApi, ImageApi).

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;

class Accounts extends ApiServer {
	static final int ATTEND_MINT = 1, RECOMMEND_MINT = 10, REVEAL_PRICE = 5;
	static final List<String> MINT_PACKS = Arrays.asList("10", "30", "50", "110", "330");
	static final List<String> ALARMS = Arrays.asList("notice", "profile_visit", "friend_request", "board_comment",
			"board_comment_mention", "like", "new_post");
	static final SecureRandom random = new SecureRandom();
	static final Map<String, String> smsCodes = new HashMap<>(); // phone digits -> last code
	static final Map<String, Long> resetGrants = new HashMap<>(); // email -> time a code went to its phone

	static String randomText(int n) {
		String c = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(c.charAt(random.nextInt(c.length())));
		return sb.toString();
	}

	/**
	 * Makes (or refreshes) u's account on the XMPP server: Prosody's internal_plain account file,
	 * user name the email with '#' for '@', each byte outside [A-Za-z0-9] written %xx.
	 */
	static void xmppAccount(Store.User u) throws IOException {
		StringBuilder f = new StringBuilder();
		for (byte b : u.email.toLowerCase().replace("@", "#").getBytes(StandardCharsets.UTF_8))
			f.append(b >= '0' && b <= '9' || b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' ? String.valueOf((char) b) : String.format("%%%02x", b & 0xff));
		File d = new File(xmppData, "chat%2dserver%2eexample/accounts");
		d.mkdirs();
		Files.write(new File(d, f + ".dat").toPath(), ("return {\n\t[\"password\"] = \"" + u.xmpp + "\";\n};\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Signs u in: a new access token, with the XMPP password the chat login uses. */
	static ObjectNode session(Store.User u) throws IOException {
		xmppAccount(u);
		String token = randomText(40);
		Store.tokens.put(token, u.id);
		u.lastLogin = System.currentTimeMillis();
		return ok(obj().put("user_id", u.id).put("email", u.email).put("password", u.xmpp).put("access_token", token)
				.put("nickname", u.nickname));
	}

	static void register() {
		open("/user/check_email", r -> {
			String email = r.s("email").trim();
			if (email.isEmpty())
				return fail(BAD_REQUEST, "email is empty");
			return Store.byEmail(email) != null ? fail("1010", "this email is already registered") : ok();
		});
		open("/user/check_phone", r -> {
			if (Store.digits(r.s("phone_no")).length() < 8)
				return fail(BAD_REQUEST, "not a phone number");
			return Store.byPhone(r.s("phone_no")) != null ? fail("1011", "this phone number is already registered") : ok();
		});
		open("/user/sms_send", r -> {
			String phone = Store.digits(r.s("phone_no"));
			if (phone.length() < 8)
				return fail(BAD_REQUEST, "not a phone number");
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			Store.send(phone, "Your frnz code, not yet used: [" + code + "]"); // the app reads " not yet" and the last [...]
			Store.User u = Store.byPhone(phone);
			if (u != null)
				resetGrants.put(u.email.toLowerCase(), System.currentTimeMillis());
			return ok(obj().put("auth", code));
		});
		open("/user/join", r -> {
			String email = r.s("email").trim(), type = r.s("login_type");
			if (email.isEmpty() || r.s("password").isEmpty() || r.s("nickname").trim().isEmpty())
				return fail(BAD_REQUEST, "email, password and nickname are required");
			if (!Arrays.asList("frnz", "kakao", "facebook").contains(type))
				return fail(BAD_REQUEST, "unknown login_type");
			if (type.equals("frnz") && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return fail(BAD_REQUEST, "not an email address");
			if (Store.byEmail(email) != null)
				return fail("1010", "this email is already registered");
			if (!r.s("phone_no").isEmpty() && Store.byPhone(r.s("phone_no")) != null)
				return fail("1011", "this phone number is already registered");
			Store.User u = new Store.User();
			u.id = Store.next();
			u.email = email;
			u.password = r.s("password");
			u.nickname = r.s("nickname").trim();
			u.birthYear = r.s("birth_year").isEmpty() ? "0" : r.s("birth_year");
			u.birthMonth = r.s("birth_month").isEmpty() ? "0" : r.s("birth_month");
			u.birthDay = r.s("birth_day").isEmpty() ? "0" : r.s("birth_day");
			u.gender = r.s("gender");
			u.phone = r.s("phone_no");
			u.language = r.lang;
			u.xmpp = randomText(16);
			u.joined = System.currentTimeMillis();
			u.code = Long.toString(1000000L + Long.parseLong(u.id) * 7919, 36).toUpperCase();
			Store.users.put(u.id, u);
			xmppAccount(u);
			return ok(obj().put("user_id", u.id));
		});
		open("/user/login", r -> {
			Store.User u = Store.byEmail(r.s("email"));
			if (u == null || !u.password.equals(r.s("password")))
				return fail("1012", "wrong email or password");
			return session(u);
		});
		open("/user/check_quick_login", r -> {
			Store.User u = Store.user(r.s("my_user_id"));
			return u == null ? fail(NOT_FOUND, "no account signed in on this device") : ok(obj().put("email", u.email));
		});
		// quick login: the account last signed in on this device (my_user_id), without its password
		open("/user/quick_login", r -> {
			Store.User u = Store.byEmail(r.s("email"));
			if (u == null || !u.id.equals(r.s("my_user_id")))
				return fail(DENIED, "quick login is only for the account last used on this device");
			return session(u);
		});
		open("/user/find_email", r -> {
			Store.User u = Store.byPhone(r.s("phone_no"));
			return u == null ? fail(NOT_FOUND, "no account with this phone number") : ok(obj().put("email", u.email));
		});
		// no mail gateway: a temporary password goes to the outbox (GET /test/mail?email=)
		open("/user/find_password", r -> {
			Store.User u = Store.byEmail(r.s("email"));
			if (u == null)
				return fail(NOT_FOUND, "no account with this email");
			u.password = randomText(10);
			Store.send(u.email.toLowerCase(), "Your temporary password is [" + u.password + "]");
			return ok();
		});
		open("/user/find_password_check_user", r -> {
			Store.User u = Store.byEmail(r.s("email"));
			if (u == null || !Store.digits(u.phone).equals(Store.digits(r.s("phone_no"))) || u.phone.isEmpty())
				return fail(NOT_FOUND, "no account with this email and phone number");
			return ok();
		});
		// the signed-in user's own (settings), or a reset within 10 minutes of a code sent to the
		// account's phone, which ends the account's sessions
		open("/user/change_password", r -> {
			Store.User u = Store.byEmail(r.s("email"));
			Long t = u == null ? null : resetGrants.get(u.email.toLowerCase());
			boolean own = u != null && u == r.me;
			if (!own && (t == null || System.currentTimeMillis() - t > 600000))
				return fail(DENIED, "request a code by SMS first");
			if (r.s("password").length() < 4)
				return fail(BAD_REQUEST, "password too short");
			u.password = r.s("password");
			if (!own) {
				resetGrants.remove(u.email.toLowerCase());
				Store.tokens.values().removeIf(id -> id.equals(u.id));
			}
			return ok();
		});

		on("/user/delete_account", r -> {
			String id = r.me.id;
			Store.users.remove(id);
			Store.tokens.values().removeIf(v -> v.equals(id));
			Store.articles.values().removeIf(a -> a.userId.equals(id));
			for (Store.User u : Store.users.values()) {
				u.following.remove(id);
				u.favorites.remove(id);
				u.interestUsers.remove(id);
				u.visitors.remove(id);
			}
			return ok();
		});
		on("/profile/my_profile", r -> {
			Store.User u = r.me;
			boolean attended = Store.today().equals(u.attendDay);
			ObjectNode o = profile(u, u);
			o.put("attend_cnt", String.valueOf(u.attendCnt))
					.put("attend_flag", attended ? "n" : "y").put("user_cd", u.code).put("latte_point", "0")
					.put("use_my_location_fl", u.useLocation).put("refer_friend_fl", u.referred)
					.put("init_contacts_fl", u.contactsUploaded ? "y" : "n")
					.put("is_new_friend_request", People.requests(u).isEmpty() ? "n" : "y")
					.put("is_new_visitor", u.visitors.values().stream().anyMatch(v -> !v.revealed) ? "y" : "n")
					.put("is_new_interest_user", People.markers(u).stream().anyMatch(m -> !u.revealedInterest.contains(m.id)) ? "y" : "n");
			return ok(o);
		});
		on("/profile/update_profile", r -> {
			if (r.s("nickname").trim().isEmpty())
				return fail(BAD_REQUEST, "nickname is empty");
			r.me.nickname = r.s("nickname").trim();
			r.me.message = r.s("profile_message");
			return ok(obj().put("nickname", r.me.nickname).put("profile_message", r.me.message));
		});
		on("/user/set_country", r -> {
			r.me.country = r.s("country").toLowerCase();
			return ok(obj().put("country", r.me.country));
		});
		on("/user/set_language", r -> {
			r.me.language = r.s("language").toLowerCase();
			return ok(obj().put("language", r.me.language));
		});
		on("/user/birthday_view", r -> {
			r.me.birthdayView = "n".equals(r.s("view_my_birthday_fl")) ? "n" : "y";
			return ok(obj().put("view_my_birthday_fl", r.me.birthdayView));
		});
		on("/user/update_push_token", r -> {
			r.me.pushToken = r.s("push_token");
			return ok();
		});
		on("/user/update_use_location", r -> {
			r.me.useLocation = "n".equals(r.s("use_location")) ? "n" : "y";
			return ok(obj().put("use_location", r.me.useLocation));
		});
		on("/user/update_location", r -> {
			Double lat = d(r.s("latitude")), lng = d(r.s("longitude"));
			if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180)
				return fail(BAD_REQUEST, "no location");
			r.me.lat = lat;
			r.me.lng = lng;
			return ok();
		});
		on("/user/alarm_settings", r -> {
			ObjectNode o = obj();
			for (String k : ALARMS)
				o.put(k, r.me.alarms.getOrDefault(k, "y"));
			return ok(o);
		});
		on("/user/set_alarm_setting", r -> {
			if (!ALARMS.contains(r.s("type")))
				return fail(BAD_REQUEST, "unknown alarm type");
			r.me.alarms.put(r.s("type"), "n".equals(r.s("value")) ? "n" : "y");
			return ok();
		});

		// photos and profile picture (ImageApi sends "image" in Base64 with "file_name")
		on("/profile/upload_photo", r -> {
			String[] urls = saveImage(r.s("image"), r.s("file_name"), r.me.id);
			Store.Photo p = new Store.Photo();
			p.id = Store.next();
			p.url = urls[0];
			p.thumb = urls[1];
			p.time = System.currentTimeMillis();
			r.me.photos.add(p);
			return ok(Store.photosJson(r.me));
		});
		on("/profile/remove_photo", r -> {
			Store.Photo p = photo(r);
			if (p == null)
				return fail(NOT_FOUND, "no such photo");
			r.me.photos.remove(p);
			deleteUpload(p.url, r.me.id);
			deleteUpload(p.thumb, r.me.id);
			return ok(Store.photosJson(r.me));
		});
		on("/profile/set_cover_photo", r -> {
			Store.Photo p = photo(r);
			if (p == null)
				return fail(NOT_FOUND, "no such photo");
			r.me.photos.remove(p);
			r.me.photos.add(0, p);
			return ok(Store.photosJson(r.me));
		});
		on("/profile/upload_profile_image", r -> {
			String[] urls = saveImage(r.s("image"), r.s("file_name"), r.me.id);
			if (!r.me.imageOrg.isEmpty()) {
				deleteUpload(r.me.imageOrg, r.me.id);
				deleteUpload(r.me.image, r.me.id);
			}
			r.me.imageOrg = urls[0];
			r.me.image = urls[1];
			return ok(obj().put("profile_image_url", r.me.image).put("profile_image_org_url", r.me.imageOrg));
		});
		on("/profile/remove_profile_image", r -> {
			deleteUpload(r.me.imageOrg, r.me.id);
			deleteUpload(r.me.image, r.me.id);
			r.me.image = r.me.imageOrg = "";
			return ok(obj().put("profile_image_url", "").put("profile_image_org_url", ""));
		});

		// mint
		on("/user/attendance_reward", r -> {
			if (Store.today().equals(r.me.attendDay))
				return fail(DENIED, "already checked in today");
			r.me.attendDay = Store.today();
			r.me.attendCnt++;
			r.me.mint += ATTEND_MINT;
			return ok(obj().put("current_bean_point", String.valueOf(r.me.mint)).put("attend_cnt", String.valueOf(r.me.attendCnt)));
		});
		on("/user/recommend_reward", r -> {
			Store.User by = null;
			for (Store.User u : Store.users.values())
				if (u.code.equalsIgnoreCase(r.s("user_cd").trim()))
					by = u;
			if (by == null)
				return fail(NOT_FOUND, "no such user code");
			if (by == r.me)
				return fail(DENIED, "that is your own code");
			if ("y".equals(r.me.referred))
				return fail(DENIED, "a recommendation was already used");
			r.me.referred = "y";
			r.me.mint += RECOMMEND_MINT;
			by.mint += RECOMMEND_MINT;
			return ok(obj().put("current_bean_point", String.valueOf(r.me.mint)));
		});
		// after a purchase: one recharge per order id, for the packs the shop sells
		on("/user/recharge_mint", r -> {
			if (!MINT_PACKS.contains(r.s("mint")) || r.s("order_id").isEmpty())
				return fail(BAD_REQUEST, "unknown mint pack or no order id");
			if (!Store.orders.add(r.s("order_id")))
				return fail(DENIED, "this order was already recharged");
			r.me.mint += Integer.parseInt(r.s("mint"));
			return ok(obj().put("current_bean_point", String.valueOf(r.me.mint)));
		});
		on("/user/recharge_offerwall_mint", r -> {
			int mint = r.n("mint", 0);
			if (mint <= 0 || r.s("reward_key").isEmpty())
				return fail(BAD_REQUEST, "no reward");
			if (!Store.rewardKeys.add(r.s("reward_key")))
				return fail(DENIED, "this reward was already given");
			r.me.mint += mint;
			return ok(obj().put("current_bean_point", String.valueOf(r.me.mint)));
		});
		on("/profile/identify_visitor", r -> {
			Store.Visit v = r.me.visitors.get(r.s("user_id"));
			if (v == null)
				return fail(NOT_FOUND, "no such visitor");
			if (!v.revealed) {
				if (r.me.mint < REVEAL_PRICE)
					return fail("2001", "not enough mint");
				r.me.mint -= REVEAL_PRICE;
				v.revealed = true;
			}
			return ok(obj().put("remain_bean_point", String.valueOf(r.me.mint)));
		});
		on("/profile/identify_interest_user", r -> {
			Store.User m = Store.user(r.s("user_id"));
			if (m == null || !m.interestUsers.containsKey(r.me.id))
				return fail(NOT_FOUND, "no such user");
			if (!r.me.revealedInterest.contains(m.id)) {
				if (r.me.mint < REVEAL_PRICE)
					return fail("2001", "not enough mint");
				r.me.mint -= REVEAL_PRICE;
				r.me.revealedInterest.add(m.id);
			}
			return ok(obj().put("remain_bean_point", String.valueOf(r.me.mint)));
		});
	}

	static Store.Photo photo(Req r) {
		for (Store.Photo p : r.me.photos)
			if (p.id.equals(r.s("photo_id")))
				return p;
		return null;
	}

	static int todayVisits(Store.User u) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long since = c.getTimeInMillis();
		int n = 0;
		for (long t : u.visitTimes)
			if (t >= since)
				n++;
		return n;
	}

	/** A profile as my_profile and user_profile give it. */
	static ObjectNode profile(Store.User u, Store.User me) {
		ObjectNode o = Store.userRow(u, me, null);
		int friends = 0;
		for (Store.User f : Store.users.values())
			if (f != u && Store.friends(u, f))
				friends++;
		o.put("birth_month", u.birthMonth).put("birth_day", u.birthDay).put("profile_image_org_url", u.imageOrg)
				.put("photos", Store.photosJson(u).toString()).put("interest", Store.interestJson(u))
				.put("visit_cnt", String.valueOf(u.visitTimes.size())).put("today_visit_cnt", String.valueOf(todayVisits(u)))
				.put("friend_cnt", String.valueOf(friends)).put("bean_point", String.valueOf(u.mint))
				.put("ranking", String.valueOf(Store.rankOf(u))).put("view_my_birthday_fl", u.birthdayView)
				.put("following_cnt", String.valueOf(u.following.size()));
		return o;
	}
}
