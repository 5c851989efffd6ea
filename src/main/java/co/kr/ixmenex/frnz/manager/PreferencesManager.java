/*
 * Keeps app settings and the signed-in user's data as typed values in one private
 * SharedPreferences file, each getter supplying its own default when the key is absent. List
 * settings are stored as JSON array strings and changed by read-modify-write through list, add and
 * remove; filter choices are stored as JSON and turned into server query strings by codes, ages
 * and gender. Every setter writes through its own editor with apply(), so the in-memory value
 * changes at once while the disk write happens later. Interests, photos and the choice lists are
 * parsed again from the stored string on every read, so callers get fresh objects each time.
 */
package co.kr.ixmenex.frnz.manager;

import android.content.Context;
import android.content.SharedPreferences;

import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.LanguageListData;
import co.kr.ixmenex.frnz.data.Photo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored settings and the signed-in user's data, in one SharedPreferences file.
 * Lists and sets are kept as JSON arrays. Someone is signed in while getSSOAccessToken() is not
 * empty.
 */
public class PreferencesManager {

	private static final String PREF_NAME = "frnz_pref";

	/**
	 * The one preferences handle, opened in the constructor; every instance made on the same file
	 * name sees the same values.
	 */
	private SharedPreferences pref;

	public PreferencesManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each single-value put opens its own editor and applies it alone, so two setters called in a
	 * row are two separate writes; setEmoticonRecent shows the batched form when values must
	 * change together.
	 */
	private String str(String key, String def) { return pref.getString(key, def); }
	private void put(String key, String value) { pref.edit().putString(key, value).apply(); }
	private int num(String key, int def) { return pref.getInt(key, def); }
	private void put(String key, int value) { pref.edit().putInt(key, value).apply(); }
	private boolean bool(String key, boolean def) { return pref.getBoolean(key, def); }
	private void put(String key, boolean value) { pref.edit().putBoolean(key, value).apply(); }

	/**
	 * An absent key reads as "[]", and a stored string that is not a JSON array also yields an
	 * empty array, so the list readers never see a parse error.
	 */
	private JSONArray array(String key) {
		try {
			return new JSONArray(pref.getString(key, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Elements are read with optString, so a stored non-string element comes back in its string
	 * form rather than failing.
	 */
	private ArrayList<String> list(String key) {
		JSONArray a = array(key);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			list.add(a.optString(i));
		return list;
	}

	private void put(String key, ArrayList<String> list) { put(key, new JSONArray(list).toString()); }

	/**
	 * Keeps the list free of duplicates: adding a value that is already present leaves the stored
	 * string unchanged and skips the write.
	 */
	private void add(String key, String value) {
		ArrayList<String> list = list(key);
		if (!list.contains(value)) {
			list.add(value);
			put(key, list);
		}
	}

	/**
	 * Only the first equal element is removed, and nothing is written when the value was not in
	 * the list.
	 */
	private void remove(String key, String value) {
		ArrayList<String> list = list(key);
		if (list.remove(value))
			put(key, list);
	}

	/**
	 * Removing the key makes the next read fall back to "[]", so the list reads as empty rather
	 * than as stored empty JSON.
	 */
	private void clear(String key) { pref.edit().remove(key).apply(); }

	/** The stored flags, or def when none (or a different number of them) are stored. */
	private Boolean[] flags(String key, Boolean[] def) {
		// def is filled in place and returned, so callers must pass a new array each time;
		// defaultAges and defaultGenders build a fresh one per call for this reason.
		JSONArray a = array(key);
		// A stored array of another length is ignored, e.g. five stored age flags against the six
		// defaults returns the defaults {true, false, false, false, false, false}.
		if (a.length() != def.length)
			return def;
		for (int i = 0; i < def.length; i++)
			def[i] = a.optBoolean(i);
		return def;
	}

	private void put(String key, Boolean[] flags) {
		JSONArray a = new JSONArray();
		// A null flag is stored as false, so the stored array always holds plain booleans.
		for (Boolean b : flags)
			a.put(b != null && b);
		put(key, a.toString());
	}

	/** Country and language choices as [{code, name, selected}]. */
	private void putChoices(String key, ArrayList<?> items) {
		JSONArray a = new JSONArray();
		try {
			// Items must be CountryListData or LanguageListData: anything that is not a
			// CountryListData is cast to LanguageListData. Both kinds share one JSON shape, which
			// lets languages() read them back through countries().
			for (Object o : items) {
				boolean country = o instanceof CountryListData;
				String code = country ? ((CountryListData) o).code : ((LanguageListData) o).code;
				String name = country ? ((CountryListData) o).name : ((LanguageListData) o).name;
				Boolean selected = country ? ((CountryListData) o).selected : ((LanguageListData) o).selected;
				// A null selected flag is stored as false.
				a.put(new JSONObject().put("code", code).put("name", name).put("selected", selected != null && selected));
			}
		} catch (JSONException e) {
			// not thrown for string and boolean values
		}
		put(key, a.toString());
	}

	private ArrayList<CountryListData> countries(String key) {
		JSONArray a = array(key);
		ArrayList<CountryListData> list = new ArrayList<CountryListData>();
		for (int i = 0; i < a.length(); i++) {
			CountryListData d = new CountryListData();
			// Missing fields read as "" for code and name and false for selected.
			d.code = a.optJSONObject(i).optString("code");
			d.name = a.optJSONObject(i).optString("name");
			d.selected = a.optJSONObject(i).optBoolean("selected");
			list.add(d);
		}
		return list;
	}

	private ArrayList<LanguageListData> languages(String key) {
		ArrayList<LanguageListData> list = new ArrayList<LanguageListData>();
		// Language lists reuse the country parser, copying each field across, since putChoices
		// writes both in the same layout.
		for (CountryListData c : countries(key)) {
			LanguageListData d = new LanguageListData();
			d.code = c.code;
			d.name = c.name;
			d.selected = c.selected;
			list.add(d);
		}
		return list;
	}

	/** Codes of the chosen entries, lowercased and comma separated; "" means all. */
	private String codes(String key) {
		StringBuilder sb = new StringBuilder();
		// Every stored entry with a non-empty code is appended, whatever its selected flag; an
		// entry with an empty code is skipped. For codes "KR", "" and "US" the result is "kr,us".
		for (CountryListData c : countries(key)) {
			if (c.code.length() > 0)
				sb.append(sb.length() > 0 ? "," : "").append(c.code.toLowerCase());
		}
		return sb.toString();
	}

	/** Age set {all, 10s, 20s, 30s, 40s, 50s} as "10,20"; "" means all ages. */
	private static String ages(Boolean[] set) {
		StringBuilder sb = new StringBuilder();
		// set[0] is the "all" flag: when it is true the loop never runs and the result is "".
		// Otherwise index i stands for the decade i*10, so {false, false, true, true, false,
		// false} gives "20,30". set must have at least one element and no null entries.
		for (int i = 1; i < set.length && !set[0]; i++) {
			if (set[i])
				sb.append(sb.length() > 0 ? "," : "").append(i * 10);
		}
		return sb.toString();
	}

	/** Gender set {male, female} as "m" or "f"; "" means both. */
	private static String gender(Boolean[] set) {
		// Both true or both false give "" (no gender filter); {true, false} gives "m" and {false,
		// true} gives "f".
		return set[0] == set[1] ? "" : set[0] ? "m" : "f";
	}

	/**
	 * The defaults mean no filtering: "all" ages and both genders, which ages and gender turn into
	 * "".
	 */
	private static Boolean[] defaultAges() { return new Boolean[] { true, false, false, false, false, false }; }
	private static Boolean[] defaultGenders() { return new Boolean[] { true, true }; }

	/** Interests from the server's JSON array [{interest_id, item, commercial_fl}]. */
	private Interests interests(String key) {
		JSONArray a = array(key);
		Interests list = new Interests();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			// The four lists are filled in step, so index i of each describes the same interest; a
			// missing field adds "" so the lists stay aligned. "comm_type" is read as well, though
			// the comment above leaves it out.
			list.interestId.add(o.optString("interest_id"));
			list.subject.add(o.optString("item"));
			list.isCommercial.add(o.optString("commercial_fl"));
			list.commType.add(o.optString("comm_type"));
		}
		return list;
	}

	// sign-in
	public String getSSOAccessToken() { return str("sso_access_token", ""); }
	public void setSSOAccessToken(String v) { put("sso_access_token", v); }
	public String getTokenType() { return str("token_type", ""); }
	public void setTokenType(String v) { put("token_type", v); }
	public void setFacebookAccessToken(String v) { put("facebook_access_token", v); }
	public void setKakaoUserCheck(boolean v) { put("kakao_user_check", v); }
	public String getGCMToken() { return str("gcm_token", ""); }
	public void setGCMToken(String v) { put("gcm_token", v); }
	public String getSMSAuthNum() { return str("sms_auth_num", ""); }
	public void setSMSAuthNum(String v) { put("sms_auth_num", v); }
	/**
	 * Unlike most string getters this one defaults to null, so callers must handle an absent JID.
	 */
	public String getXmppJID() { return str("xmpp_jid", null); }
	public void setXmppJID(String v) { put("xmpp_jid", v); }
	public String getXmppPassword() { return str("xmpp_password", ""); }
	public void setXmppPassword(String v) { put("xmpp_password", v); }
	public String getTestVersion() { return str("test_version", "0"); }
	public void setTestVersion(String v) { put("test_version", v); }
	/**
	 * With the default "", AppManager.isNewVersionExist reads the latest version as 0, which is
	 * never above the installed one: installed "1.9" gives 0 against 1, returning false, so no
	 * update is offered until the server's version is stored.
	 */
	public String getAppVersion() { return str("app_version", ""); }
	public void setAppVersion(String v) { put("app_version", v); }

	// my profile
	public String getMyUserId() { return str("my_user_id", "0"); }
	public void setMyUserId(String v) { put("my_user_id", v); }
	public String getMyUserCode() { return str("my_user_code", "0"); }
	public void setMyUserCode(String v) { put("my_user_code", v); }
	public String getMyEmail() { return str("my_email", ""); }
	public void setMyEmail(String v) { put("my_email", v); }
	public String getMyNickname() { return str("my_nickname", ""); }
	public void setMyNickname(String v) { put("my_nickname", v); }
	public String getMyGender() { return str("my_gender", ""); }
	public void setMyGender(String v) { put("my_gender", v); }
	/**
	 * Defaults to null, which getMyAge turns into "" through the failed parse.
	 */
	public String getMyBirthyear() { return str("my_birthyear", null); }
	public void setMyBirthyear(String v) { put("my_birthyear", v); }
	public String getMyBirthmonth() { return str("my_birthmonth", "0"); }
	public void setMyBirthmonth(String v) { put("my_birthmonth", v); }
	public String getMyBirthday() { return str("my_birthday", "0"); }
	public void setMyBirthday(String v) { put("my_birthday", v); }
	public String getMyBirthView() { return str("my_birth_view", "y"); }
	public void setMyBirthView(String v) { put("my_birth_view", v); }
	public String getMyCountry() { return str("my_country", ""); }
	public void setMyCountry(String v) { put("my_country", v); }
	public String getMyLanguage() { return str("my_language", ""); }
	public void setMyLanguage(String v) { put("my_language", v); }
	public String getMyProfileMsg() { return str("my_profile_msg", ""); }
	public void setMyProfileMsg(String v) { put("my_profile_msg", v); }
	public String getMyProfilePictureUrl() { return str("my_profile_picture_url", ""); }
	public void setMyProfilePictureUrl(String v) { put("my_profile_picture_url", v); }
	public String getMyProfileOrigPictureUrl() { return str("my_profile_orig_picture_url", ""); }
	public void setMyProfileOrigPictureUrl(String v) { put("my_profile_orig_picture_url", v); }
	public String getMyRanking() { return str("my_ranking", ""); }
	public void setMyRanking(String v) { put("my_ranking", v); }
	public String getMyFriendsNum() { return str("my_friends_num", "0"); }
	public void setMyFriendsNum(String v) { put("my_friends_num", v); }
	public String getMyTodayVisitCount() { return str("my_today_visit_count", "0"); }
	public void setMyTodayVisitCount(String v) { put("my_today_visit_count", v); }
	public String getMyTotalVisitCount() { return str("my_total_visit_count", "0"); }
	public void setMyTotalVisitCount(String v) { put("my_total_visit_count", v); }
	public String getBeans() { return str("beans", "0"); }
	public void setBeans(String v) { put("beans", v); }
	public String getLattepoint() { return str("lattepoint", "0"); }
	public void setLattepoint(String v) { put("lattepoint", v); }
	public String getMyPassword() { return str("my_password", ""); }
	public void setMyPassword(String v) { put("my_password", v); }
	public boolean getUsePassword() { return bool("use_password", false); }
	public void setUsePassword(boolean v) { put("use_password", v); }
	public Interests getMyInterests() { return interests("my_interests"); }
	public void setMyInterests(String v) { put("my_interests", v); }
	public Interests getHotInterests() { return interests("hot_interests"); }
	public void setHotInterests(String v) { put("hot_interests", v); }

	/** Korean age (this year - birth year + 1), or "" before the birth year is known. */
	public String getMyAge() {
		try {
			// Current calendar year minus birth year plus one: someone born 30 years before the
			// current year gets 31. A null or non-numeric birth year throws and lands in the
			// catch.
			return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(getMyBirthyear()) + 1);
		} catch (Exception e) {
			return "";
		}
	}

	/** Photos from the server's JSON array [{photo_id, photo_org_url, photo_url, profile_cover_image_fl, register_dt}]. */
	public Photo getMyPhotos() {
		// Each call parses the stored server JSON again; the five lists stay index-aligned, with
		// url taking the original image and thumbUrl the smaller one.
		JSONArray a = array("my_photos");
		Photo p = new Photo();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			p.id.add(o.optString("photo_id"));
			p.url.add(o.optString("photo_org_url"));
			p.thumbUrl.add(o.optString("photo_url"));
			p.coverImageStatus.add(o.optString("profile_cover_image_fl"));
			p.registerDate.add(o.optString("register_dt"));
		}
		return p;
	}

	/**
	 * Stores the server's JSON string as given; it is only parsed when read.
	 */
	public void setMyPhotos(String v) { put("my_photos", v); }

	// news marks and events
	public String getNewFriendRequest() { return str("new_friend_request", "n"); }
	public void setNewFriendRequest(String v) { put("new_friend_request", v); }
	public String getNewInterestUser() { return str("new_interest_user", "n"); }
	public void setNewInterestUser(String v) { put("new_interest_user", v); }
	public String getNewVisitor() { return str("new_visitor", "n"); }
	public void setNewVisitor(String v) { put("new_visitor", v); }
	public boolean getExistNewNoti() { return bool("exist_new_noti", false); }
	public void setExistNewNoti(boolean v) { put("exist_new_noti", v); }
	public String getAttendanceValid() { return str("attendance_valid", "n"); }
	public void setAttendanceValid(String v) { put("attendance_valid", v); }
	public int getAttendanceDays() { return num("attendance_days", 0); }
	public void setAttendanceDays(int v) { put("attendance_days", v); }
	public String getExistEventPopup() { return str("exist_event_popup", "n"); }
	public void setExistEventPopup(String v) { put("exist_event_popup", v); }
	public String getEventPopupImgUrl() { return str("event_popup_img_url", ""); }
	public void setEventPopupImgUrl(String v) { put("event_popup_img_url", v); }
	public String getEventPopupLinkUrl() { return str("event_popup_link_url", ""); }
	public void setEventPopupLinkUrl(String v) { put("event_popup_link_url", v); }
	/**
	 * The hidden event popups form a duplicate-free set; resetting removes the key so every popup
	 * can show again.
	 */
	public ArrayList<String> getHideEventPopupList() { return list("hide_event_popup_list"); }
	public void addHideEventPopupList(String v) { add("hide_event_popup_list", v); }
	public void resetHideEventPopupList() { clear("hide_event_popup_list"); }
	public String getUseInvited() { return str("use_invited", "y"); }
	public void setUseInvited(String v) { put("use_invited", v); }
	public boolean getRejectInvited() { return bool("reject_invited", false); }
	public void setRejectInvited(boolean v) { put("reject_invited", v); }
	public String getNotifyMyCountry() { return str("notify_my_country", "n"); }
	public void setNotifyMyCountry(String v) { put("notify_my_country", v); }
	public String getNotifyMyLanguage() { return str("notify_my_language", "n"); }
	public void setNotifyMyLanguage(String v) { put("notify_my_language", v); }
	public ArrayList<String> getNotiReadList() { return list("noti_read_list"); }
	public void clearNotiReadList() { clear("noti_read_list"); }
	public void clearPreviousContactList() { clear("previous_contact_list"); }

	// alarms and chat
	public boolean getAlarmFriendMessage() { return bool("alarm_friend_message", true); }
	public void setAlarmFriendMessage(boolean v) { put("alarm_friend_message", v); }
	public boolean getAlarmUserMessage() { return bool("alarm_user_message", true); }
	public void setAlarmUserMessage(boolean v) { put("alarm_user_message", v); }
	public boolean getPreviewMessage() { return bool("preview_message", true); }
	public void setPreviewMessage(boolean v) { put("preview_message", v); }
	public ArrayList<String> getFriendList() { return list("friend_list"); }
	public void addFriendList(String v) { add("friend_list", v); }
	public void clearFriendList() { clear("friend_list"); }
	public ArrayList<String> getBlockNotiList() { return list("block_noti_list"); }
	public void addBlockNotiList(String v) { add("block_noti_list", v); }
	public void removeBlockNotiList(String v) { remove("block_noti_list", v); }
	/**
	 * clearBlockNotiList and resetBlockNotiList both remove the same key and have the same effect.
	 */
	public void clearBlockNotiList() { clear("block_noti_list"); }
	public void resetBlockNotiList() { clear("block_noti_list"); }
	public ArrayList<String> getIgnoreNotiChatterList() { return list("ignore_noti_chatter_list"); }
	public void addIgnoreNotiChatterList(String v) { add("ignore_noti_chatter_list", v); }
	public void removeIgnoreNotiChatterList(String v) { remove("ignore_noti_chatter_list", v); }
	public void clearIgnoreNotiChatterList() { clear("ignore_noti_chatter_list"); }
	public ArrayList<String> getSingleChattingAlarmOffList() { return list("single_chatting_alarm_off_list"); }
	public void addSingleChattingAlarmOffList(String v) { add("single_chatting_alarm_off_list", v); }
	public void removeSingleChattingAlarmOffList(String v) { remove("single_chatting_alarm_off_list", v); }
	public void clearSingleChattingAlarmOffList() { clear("single_chatting_alarm_off_list"); }
	/**
	 * Recent emoticons are kept per slot index under separate keys, e.g. slot 0 in
	 * "emoticon_recent_group_0" and "emoticon_recent_id_0"; an unused slot reads 0 for both.
	 */
	public int getEmoticonRecentGroup(int index) { return num("emoticon_recent_group_" + index, 0); }
	public int getEmoticonRecentId(int index) { return num("emoticon_recent_id_" + index, 0); }

	public void setEmoticonRecent(int index, int group, int id) {
		// Group and id go through one editor so a slot never holds the group of one emoticon with
		// the id of another.
		pref.edit().putInt("emoticon_recent_group_" + index, group).putInt("emoticon_recent_id_" + index, id).apply();
	}

	// screens
	public int getFeedTabStore() { return num("feed_tab_store", 0); }
	public void setFeedTabStore(int v) { put("feed_tab_store", v); }
	public int getPeopleTabStore() { return num("people_tab_store", 0); }
	public void setPeopleTabStore(int v) { put("people_tab_store", v); }
	public int getNewsfeedSort() { return num("newsfeed_sort", 0); }
	public void setNewsfeedSort(int v) { put("newsfeed_sort", v); }
	/**
	 * The user page sort defaults to 2, unlike the other sort and tab indexes, which default to 0.
	 */
	public int getUserPageSort() { return num("user_page_sort", 2); }
	public void setUserPageSort(int v) { put("user_page_sort", v); }
	public boolean getShowSortingGuide() { return bool("show_sorting_guide", true); }
	public void setShowSortingGuide(boolean v) { put("show_sorting_guide", v); }
	public String getUseLocationInfo() { return str("use_location_info", "y"); }
	public void setUseLocationInfo(String v) { put("use_location_info", v); }
	/**
	 * Coordinates are kept as strings, "0" until a location is stored.
	 */
	public String getMYLatitude() { return str("my_latitude", "0"); }
	public void setMYLatitude(String v) { put("my_latitude", v); }
	public String getMYLongitude() { return str("my_longitude", "0"); }
	public void setMYLongitude(String v) { put("my_longitude", v); }

	// filters: the feed's (FilterActivity "filter_country_feed") and the people lists'
	public ArrayList<CountryListData> getFilterCountrySet() { return countries("filter_country_set"); }
	public void setFilterCountrySet(ArrayList<CountryListData> v) { putChoices("filter_country_set", v); }
	/**
	 * Built from every stored country entry by codes(), e.g. "kr,us", or "" when none is stored.
	 */
	public String getFilterCountry() { return codes("filter_country_set"); }
	public ArrayList<LanguageListData> getFilterLanguageSet() { return languages("filter_language_set"); }
	public void setFilterLanguageSet(ArrayList<LanguageListData> v) { putChoices("filter_language_set", v); }
	public String getFilterLanguage() { return codes("filter_language_set"); }
	/**
	 * A stored set of the wrong length, or none, gives the six defaults.
	 */
	public Boolean[] getFilterAgeSet() { return flags("filter_age_set", defaultAges()); }
	public void setFilterAgeSet(Boolean[] v) { put("filter_age_set", v); }
	/**
	 * With the default set the result is "" because the "all" flag is on.
	 */
	public String getFilterAge() { return ages(getFilterAgeSet()); }
	public Boolean[] getFilterGenderSet() { return flags("filter_gender_set", defaultGenders()); }
	public void setFilterGenderSet(Boolean[] v) { put("filter_gender_set", v); }
	public String getFilterGender() { return gender(getFilterGenderSet()); }

	/** "m", "f" or "" (both), kept as the gender set. */
	public void setFilterGender(String v) {
		// "m" gives {true, false}, "f" gives {false, true}, and "", null or any other value gives
		// {true, true}, which getFilterGender reads back as "".
		setFilterGenderSet(new Boolean[] { !"f".equals(v), !"m".equals(v) });
	}

	public ArrayList<CountryListData> getFilterPeopleCountrySet() { return countries("filter_people_country_set"); }
	public void setFilterPeopleCountrySet(ArrayList<CountryListData> v) { putChoices("filter_people_country_set", v); }
	public String getFilterPeopleCountry() { return codes("filter_people_country_set"); }
	public ArrayList<LanguageListData> getFilterPeopleLanguageSet() { return languages("filter_people_language_set"); }
	public void setFilterPeopleLanguageSet(ArrayList<LanguageListData> v) { putChoices("filter_people_language_set", v); }
	public String getFilterPeopleLanguage() { return codes("filter_people_language_set"); }
	public Boolean[] getFilterPeopleAgeSet() { return flags("filter_people_age_set", defaultAges()); }
	public void setFilterPeopleAgeSet(Boolean[] v) { put("filter_people_age_set", v); }
	public String getFilterPeopleAge() { return ages(getFilterPeopleAgeSet()); }
	public Boolean[] getFilterPeopleGenderSet() { return flags("filter_people_gender_set", defaultGenders()); }
	public void setFilterPeopleGenderSet(Boolean[] v) { put("filter_people_gender_set", v); }
	public String getFilterPeopleGender() { return gender(getFilterPeopleGenderSet()); }

	/**
	 * The people country set as version 2 keeps it: ISO codes in upper case (as the country
	 * picker lists them) with their display names.
	 */
	public ArrayList<CountryListData> getFilterPeopleCountrySetForTestVersion_2() {
		// Only the returned list changes; the stored set keeps its original codes and names.
		ArrayList<CountryListData> list = getFilterPeopleCountrySet();
		for (CountryListData c : list) {
			// Entries with an empty code keep their stored name.
			if (c.code.length() > 0) {
				c.code = c.code.toUpperCase(Locale.US);
				// The name comes from the ISO code as the device's default locale displays it, so
				// "kr" becomes code "KR" with that country's local display name.
				c.name = new Locale("", c.code).getDisplayCountry();
			}
		}
		return list;
	}

	/**
	 * Distance defaults to 200 and the age range to 1 to 99, so an unset filter covers every age.
	 */
	public int getFilterDistance() { return num("filter_distance", 200); }
	public void setFilterDistance(int v) { put("filter_distance", v); }
	public int getFilterFromAge() { return num("filter_from_age", 1); }
	public void setFilterFromAge(int v) { put("filter_from_age", v); }
	public int getFilterToAge() { return num("filter_to_age", 99); }
	public void setFilterToAge(int v) { put("filter_to_age", v); }
	/**
	 * An empty interest means no interest filter.
	 */
	public String getFilterInterest() { return str("filter_interest", ""); }
	public void setFilterInterest(String v) { put("filter_interest", v); }
}
