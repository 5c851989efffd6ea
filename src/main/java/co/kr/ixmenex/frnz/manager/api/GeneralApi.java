/*
 * Groups the remaining server actions as thin wrappers. Each public method picks a path constant,
 * passes its arguments as alternating name/value pairs to request and returns the flattened reply
 * map, so the only shared state is the preferences and language taken in by ApiHelper's
 * constructor. Two methods do more than forward: isFriend reduces the reply to a boolean, and
 * getCommercialInterestDetail copies known keys into a CommercialInterestData. Two others,
 * updatePushToken and updateUserLocation, read their values from preferences instead of arguments,
 * so those must be stored before the call.
 */
package co.kr.ixmenex.frnz.manager.api;

import android.content.Context;

import co.kr.ixmenex.frnz.data.CommercialInterestData;

import java.util.Map;

import org.json.JSONArray;

/**
 * Single actions on users, friends, interests, posts, chat rooms and my account. Every call
 * returns the reply map of ApiHelper.request (null when the request fails other than by a
 * timeout); the comments name the result_set fields that callers read.
 */
public class GeneralApi extends ApiHelper{

	/**
	 * Paths are appended directly after API_URL + lang, so each needs its leading slash; e.g. with
	 * lang "en", ACCEPT_FRIEND posts to ".../en/friend/accept".
	 */
	private final String ACCEPT_FRIEND = "/friend/accept";
	private final String REJECT_FRIEND = "/friend/reject";
	private final String ADD_FAVORITE = "/friend/add_favorite";
	private final String REMOVE_FAVORITE = "/friend/remove_favorite";
	private final String IS_FRIEND = "/friend/is_friend";
	private final String BLOCK_USER = "/block/add";
	private final String RELEASE_USER = "/block/release";
	private final String ADD_INTEREST = "/interest/add";
	private final String REMOVE_INTEREST = "/interest/remove";
	private final String HOT_INTERESTS = "/interest/hot_list";
	private final String HASHTAG_INTEREST = "/interest/hashtag_interest";
	private final String COMMERCIAL_DETAIL = "/interest/commercial_detail";
	private final String COMMERCIAL_TRACK = "/interest/commercial_track";
	private final String COMMERCIAL_DOWNLOAD_HISTORY = "/interest/commercial_download_history";
	private final String WRITE_BOARD = "/interest_board/write_article";
	private final String WRITE_COMMENT = "/interest_board/write_comment";
	private final String DELETE_COMMENT = "/interest_board/delete_comment";
	private final String BOARD_DETAIL = "/interest_board/article_detail";
	private final String MODIFY_BOARD = "/interest_board/modify_article";
	private final String DELETE_BOARD = "/interest_board/delete_article";
	private final String HIDE_BOARD = "/interest_board/hide_article";
	private final String LIKE_BOARD = "/interest_board/like_article";
	private final String LIKE_CANCEL_BOARD = "/interest_board/unlike_article";
	private final String SHARE_BOARD = "/interest_board/share_article";
	private final String ACCUSE_BOARD = "/interest_board/report_article";
	private final String BOARD_DELETE_IMAGE = "/interest_board/delete_image";
	private final String MY_PROFILE = "/profile/my_profile";
	private final String USER_PROFILE = "/profile/user_profile";
	private final String USER_PROFILE_BY_EMAIL = "/profile/user_profile_by_email";
	private final String UPDATE_PROFILE = "/profile/update_profile";
	private final String IDENTIFY_VISITOR = "/profile/identify_visitor";
	private final String IDENTIFY_INTEREST_USER = "/profile/identify_interest_user";
	private final String READ_NEWS = "/profile/read_activity";
	private final String REMOVE_PHOTO = "/profile/remove_photo";
	private final String REPRESENT_PHOTO = "/profile/set_cover_photo";
	private final String REMOVE_PROFILE_PICTURE = "/profile/remove_profile_image";
	private final String TRANSLATE = "/application/translate";
	private final String READ_NOTICE = "/application/read_notice";
	private final String APP_INFO = "/application/app_info";
	private final String ADD_INTEREST_USER = "/user/add_interest_user";
	private final String REMOVE_INTEREST_USER = "/user/remove_interest_user";
	private final String FOLLOW = "/user/follow";
	private final String UNFOLLOW = "/user/unfollow";
	private final String SET_COUNTRY = "/user/set_country";
	private final String SET_LANGUAGE = "/user/set_language";
	private final String ACCUSE_USER = "/user/report";
	private final String ACCUSE_DELETE_IMAGE = "/user/report_delete_image";
	private final String DELETE_ACCOUNT = "/user/delete_account";
	private final String ALARM_SETTINGS = "/user/alarm_settings";
	private final String SET_ALARM_SETTING = "/user/set_alarm_setting";
	private final String ATTENDANCE_REWARD = "/user/attendance_reward";
	private final String RECOMMEND_REWARD = "/user/recommend_reward";
	private final String RECHARGE_MINT = "/user/recharge_mint";
	private final String RECHARGE_OFFERWALL_MINT = "/user/recharge_offerwall_mint";
	private final String BIRTHDAY_VIEW = "/user/birthday_view";
	private final String INVITE_CONTACT = "/user/invite_contact";
	private final String UPLOAD_CONTACT = "/user/upload_contact";
	private final String UPDATE_PUSH_TOKEN = "/user/update_push_token";
	private final String UPDATE_USE_LOCATION = "/user/update_use_location";
	private final String UPDATE_LOCATION = "/user/update_location";
	private final String GROUP_CHAT_MEMBER_COUNT = "/chat/member_count";
	private final String LEAVE_GROUP_CHAT = "/chat/leave_room";
	private final String GROUP_CHAT_PUSH = "/chat/set_push";

	public GeneralApi(Context context){
		// lang is fixed here from the default locale, so a later language change only reaches new
		// instances.
		super(context);
	}

	// friends and blocks

	public Map<String, String> acceptFriend(String userId){
		// user_id names the other user; my own id goes separately as my_user_id, which request
		// adds to every call.
		return request(ACCEPT_FRIEND, "user_id", userId);
	}

	public Map<String, String> rejectFriend(String userId){
		return request(REJECT_FRIEND, "user_id", userId);
	}

	public Map<String, String> addFavoriteFriend(String userId){
		return request(ADD_FAVORITE, "user_id", userId);
	}

	public Map<String, String> removeFavoriteFriend(String userId){
		return request(REMOVE_FAVORITE, "user_id", userId);
	}

	/**
	 * result_set: is_friend ("y"/"n"). A failed request throws NullPointerException.
	 */
	public boolean isFriend(String userId){
		// A timeout map has no is_friend key, so get gives null and the result is false, the same
		// as a reply of "n"; any value other than exactly "y" also counts as false.
		return "y".equals(request(IS_FRIEND, "user_id", userId).get("is_friend"));
	}

	public Map<String, String> blockUser(String userId){
		return request(BLOCK_USER, "user_id", userId);
	}

	public Map<String, String> releaseUser(String userId){
		return request(RELEASE_USER, "user_id", userId);
	}

	// interests; "interest" replies hold my whole interest list

	// result_set: interest
	public Map<String, String> addInterest(String interest){
		// The interest text is sent under the key item.
		return request(ADD_INTEREST, "item", interest);
	}

	// result_set: interest
	public Map<String, String> removeInterest(String interestId){
		// Removal goes by interest_id, whereas addInterest sends the interest text itself.
		return request(REMOVE_INTEREST, "interest_id", interestId);
	}

	// result_set: interest
	public Map<String, String> getHotInterests(){
		return request(HOT_INTERESTS);
	}

	// result_set: app_version, exist_event_popup ("y"/"n"), event_popup_img_url, event_popup_link_url
	public Map<String, String> getAppInfo(){
		return request(APP_INFO);
	}

	// result_set: interest_id
	public Map<String, String> getInterestIdByHashTag(String hashTag){
		return request(HASHTAG_INTEREST, "hashtag", hashTag);
	}

	/**
	 * Null when the request fails other than by a timeout.
	 */
	public CommercialInterestData getCommercialInterestDetail(String interestId){
		// A timeout map is not null, so in that case the caller gets data whose resultCode is
		// SOCKETTIME_ERROR and whose message is the network message, with every other field null.
		Map<String, String> result = request(COMMERCIAL_DETAIL, "interest_id", interestId);
		if(result == null)
			return null;
		CommercialInterestData data = new CommercialInterestData();
		// Each field is looked up in the flattened map, so a key missing from the reply, or null
		// in it, leaves that field null.
		data.resultCode = result.get("result_code");
		data.message = result.get("message");
		data.id = result.get("interest_id");
		data.subject = result.get("item");
		data.isMy = result.get("is_my_interest_fl");
		data.company = result.get("company");
		data.description = result.get("description");
		data.url = result.get("store_url");
		// images holds the reply value as text; Android's getString coerces a nested array to its
		// JSON text.
		data.images = result.get("images");
		data.thumbnail = result.get("thumbnail_url");
		data.pacakgeName = result.get("package_name");
		return data;
	}

	public Map<String, String> trackCommercial(String interestId){
		return request(COMMERCIAL_TRACK, "interest_id", interestId);
	}

	public Map<String, String> reportCommercialDownloadHistory(JSONArray history){
		// The JSONArray is put as a nested value, so the body carries a real JSON array rather
		// than a string.
		return request(COMMERCIAL_DOWNLOAD_HISTORY, "history", history);
	}

	// posts

	public Map<String, String> writeBoard(String interestId, String content, JSONArray files, JSONArray hashTags, int showType){
		// files and hashtags nest as arrays and show_type as a JSON number; a null argument is
		// dropped by JSONObject.put, so its key is simply absent from the body.
		return request(WRITE_BOARD, "interest_id", interestId, "content", content, "files", files,
				"hashtags", hashTags, "show_type", showType);
	}

	public Map<String, String> writeComment(String articleId, String comment, String emoticonId){
		// A null comment or emoticonId leaves its key out of the JSON rather than sending null.
		return request(WRITE_COMMENT, "article_id", articleId, "comment", comment, "emoticon_id", emoticonId);
	}

	public Map<String, String> deleteComment(String commentId){
		return request(DELETE_COMMENT, "comment_id", commentId);
	}

	// result_set: one post, with content, files and show_type
	public Map<String, String> getBoardDetail(String articleId){
		// The post's own fields are flattened into the map, and any nested array such as files
		// stays as JSON text.
		return request(BOARD_DETAIL, "article_id", articleId);
	}

	public Map<String, String> modifyBoard(String articleId, String content, JSONArray files, JSONArray hashTags, int showType){
		// Same field set as writeBoard, with article_id in place of interest_id to pick the post
		// to edit.
		return request(MODIFY_BOARD, "article_id", articleId, "content", content, "files", files,
				"hashtags", hashTags, "show_type", showType);
	}

	public Map<String, String> deleteBoard(String articleId){
		return request(DELETE_BOARD, "article_id", articleId);
	}

	public Map<String, String> hideBoard(String articleId){
		return request(HIDE_BOARD, "article_id", articleId);
	}

	public Map<String, String> likeBoard(String articleId, String articleUserId){
		// user_id here is the post's author, sent alongside the post id; likeCancelBoard sends
		// only the post id.
		return request(LIKE_BOARD, "article_id", articleId, "user_id", articleUserId);
	}

	public Map<String, String> likeCancelBoard(String articleId){
		return request(LIKE_CANCEL_BOARD, "article_id", articleId);
	}

	public Map<String, String> shareBoard(String articleId){
		return request(SHARE_BOARD, "article_id", articleId);
	}

	public Map<String, String> accuseBoard(String articleId, String content, int type){
		// type is sent as a JSON number while content is text.
		return request(ACCUSE_BOARD, "article_id", articleId, "content", content, "type", type);
	}

	public Map<String, String> boardDeleteImage(String thumbUrl, String url){
		// Identifies the uploaded image by both its thumbnail URL and its full URL.
		return request(BOARD_DELETE_IMAGE, "thumbnail_url", thumbUrl, "image_url", url);
	}

	// profiles

	// result_set: my profile (see LoadMyProfileTask)
	public Map<String, String> getMyProfile(){
		return request(MY_PROFILE);
	}

	// result_set: the user's profile and relationship to me
	public Map<String, String> getUserProfile(String userId, String from){
		return request(USER_PROFILE, "user_id", userId, "from", from);
	}

	// result_set: user_id, nickname, profile_image_url, relationship
	public Map<String, String> getUserProfileByEmail(String email){
		return request(USER_PROFILE_BY_EMAIL, "email", email);
	}

	public Map<String, String> updateProfile(String nickname, String message){
		// Both fields are sent together, and a null one is left out of the JSON.
		return request(UPDATE_PROFILE, "nickname", nickname, "profile_message", message);
	}

	// result_set: remain_bean_point; NOT_ENOUGH_BEANS when short of mint
	public Map<String, String> identifyVisitor(String userId){
		// remain_bean_point arrives as text in the flattened map, so callers convert it
		// themselves.
		return request(IDENTIFY_VISITOR, "user_id", userId);
	}

	// result_set: remain_bean_point; NOT_ENOUGH_BEANS when short of mint
	public Map<String, String> identifyInterestUser(String userId){
		return request(IDENTIFY_INTEREST_USER, "user_id", userId);
	}

	// ALREADY_ADDED_INTERESTUSER when added before
	public Map<String, String> addInterestUser(String userId){
		return request(ADD_INTEREST_USER, "user_id", userId);
	}

	public Map<String, String> removeInterestUser(String userId){
		return request(REMOVE_INTEREST_USER, "user_id", userId);
	}

	public Map<String, String> requestFollow(String userId){
		return request(FOLLOW, "user_id", userId);
	}

	public Map<String, String> requestUnfollow(String userId){
		return request(UNFOLLOW, "user_id", userId);
	}

	// result_set: my remaining photos
	public Map<String, String> removePhoto(String photoId){
		return request(REMOVE_PHOTO, "photo_id", photoId);
	}

	// result_set: my photos, this one first
	public Map<String, String> setRepresentPhoto(String photoId){
		return request(REPRESENT_PHOTO, "photo_id", photoId);
	}

	public Map<String, String> removeProfilePicture(){
		return request(REMOVE_PROFILE_PICTURE);
	}

	public Map<String, String> accuseUser(String userId, String content, JSONArray files){
		// files nests as a JSON array, as in writeBoard.
		return request(ACCUSE_USER, "user_id", userId, "content", content, "files", files);
	}

	public Map<String, String> userAccuseDeleteImage(String thumbUrl, String url){
		return request(ACCUSE_DELETE_IMAGE, "thumbnail_url", thumbUrl, "image_url", url);
	}

	public Map<String, String> readNews(String index){
		// index is sent as a string, not a number.
		return request(READ_NEWS, "index", index);
	}

	public Map<String, String> readNotice(String nid){
		return request(READ_NOTICE, "nid", nid);
	}

	// my account and settings

	public Map<String, String> setMyCountry(String country){
		// The country is sent as given; lang in the request path still follows the device locale,
		// not this setting.
		return request(SET_COUNTRY, "country", country);
	}

	public Map<String, String> setMyLanguage(String language){
		return request(SET_LANGUAGE, "language", language);
	}

	// result_set: text (the translation)
	public Map<String, String> translate(String text, int type){
		// type goes as a JSON number next to the text.
		return request(TRANSLATE, "text", text, "type", type);
	}

	public Map<String, String> deleteAccount(){
		// Sends only my_user_id, plus the Authorization header when a token is stored.
		return request(DELETE_ACCOUNT);
	}

	// result_set: notice, profile_visit, friend_request, board_comment, board_comment_mention, like, new_post
	public Map<String, String> getAlarmSettings(){
		return request(ALARM_SETTINGS);
	}

	public Map<String, String> setAlarmSetting(String type, String value){
		return request(SET_ALARM_SETTING, "type", type, "value", value);
	}

	// result_set: current_bean_point
	public Map<String, String> getAttendanceReward(){
		return request(ATTENDANCE_REWARD);
	}

	// result_set: current_bean_point
	public Map<String, String> getRecommendReward(String userCode){
		// The code goes under the server key user_cd.
		return request(RECOMMEND_REWARD, "user_cd", userCode);
	}

	public Map<String, String> rechargeMint(String mint, String orderId){
		// mint is sent as a string, with order_id alongside.
		return request(RECHARGE_MINT, "mint", mint, "order_id", orderId);
	}

	public Map<String, String> rechargeOfferwallMint(String mint, String rewardKey){
		return request(RECHARGE_OFFERWALL_MINT, "mint", mint, "reward_key", rewardKey);
	}

	public Map<String, String> requestBirthdayView(String viewFlag){
		return request(BIRTHDAY_VIEW, "view_my_birthday_fl", viewFlag);
	}

	public Map<String, String> inviteContact(String phone){
		return request(INVITE_CONTACT, "phone_no", phone);
	}

	public Map<String, String> uploadContact(JSONArray contacts, boolean bulk){
		// bulk becomes the text flag "y" or "n", e.g. bulk=true sends "bulk":"y".
		return request(UPLOAD_CONTACT, "contacts", contacts, "bulk", bulk ? "y" : "n");
	}

	public Map<String, String> updatePushToken(){
		// The token is read from preferences when this runs, so it must be stored first; if it is
		// null, push_token is left out of the body.
		return request(UPDATE_PUSH_TOKEN, "push_token", preference.getGCMToken());
	}

	public Map<String, String> updateUseLocationInfo(String useLocation){
		return request(UPDATE_USE_LOCATION, "use_location", useLocation);
	}

	public Map<String, String> updateUserLocation(){
		// Both coordinates come from preferences at call time, so they must be saved before this
		// runs; they enter the JSON with whatever type those getters return.
		return request(UPDATE_LOCATION, "latitude", preference.getMYLatitude(), "longitude", preference.getMYLongitude());
	}

	// group chat

	// result_set: count
	public Map<String, String> getGroupChatMemberCount(String roomId){
		// room_id keys every group chat call; count arrives as text, like all flattened reply
		// values.
		return request(GROUP_CHAT_MEMBER_COUNT, "room_id", roomId);
	}

	public Map<String, String> leaveGroupChattingRoom(String roomId){
		return request(LEAVE_GROUP_CHAT, "room_id", roomId);
	}

	public Map<String, String> setGroupChattingPush(String roomId, String push){
		// push is passed through as the given text.
		return request(GROUP_CHAT_PUSH, "room_id", roomId, "push", push);
	}
}
