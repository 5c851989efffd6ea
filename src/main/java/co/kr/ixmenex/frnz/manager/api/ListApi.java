/*
 * Builds list requests for the server and turns each JSON reply into a list object the app can
 * use. Every public method takes the same path: it forms the endpoint URL from API_URL, lang and a
 * path constant, calls setConnection with POST, fills a JSONObject body, passes its text through
 * encrypt and then jsonParamsToStringReturn, and parses the returned text as a JSON object.
 * result_code and message are copied first, and rows under result_set are mapped only when the
 * code equals RequestResult.SUCCESS. A SocketTimeoutException yields SOCKETTIME_ERROR with a
 * localized message. Most other failures before row mapping yield null, while a failure during row
 * mapping keeps the rows already added.
 */
package co.kr.ixmenex.frnz.manager.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.BoardComment;
import co.kr.ixmenex.frnz.data.BoardCommentList;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.data.ContactUser;
import co.kr.ixmenex.frnz.data.ContactUserList;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.FriendProfileList;
import co.kr.ixmenex.frnz.data.GeoUserInfo;
import co.kr.ixmenex.frnz.data.GroupChatListData;
import co.kr.ixmenex.frnz.data.GroupChatListDataList;
import co.kr.ixmenex.frnz.data.GroupChatUserData;
import co.kr.ixmenex.frnz.data.GroupChatUserDataList;
import co.kr.ixmenex.frnz.data.InterestItem;
import co.kr.ixmenex.frnz.data.InterestItemList;
import co.kr.ixmenex.frnz.data.NewsData;
import co.kr.ixmenex.frnz.data.NewsListData;
import co.kr.ixmenex.frnz.data.NoticeData;
import co.kr.ixmenex.frnz.data.NoticeListData;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no mutable state of its own, only the constants below. Each method creates a fresh result
 * object and JSON body and relies on members inherited from ApiHelper, such as API_URL, lang,
 * preference, mContext, setConnection, encrypt and jsonParamsToStringReturn.
 */
public class ListApi extends ApiHelper{

	/**
	 * Fixed paging values, both sent as strings, for requests that take no paging arguments: page
	 * "1" with a limit of "1000000" rows. getVisitorList, getFollowingList and getFollowerList
	 * take only the limit from here and send the page they are given.
	 */
	final String LIST_DEFAULT_PAGE = "1";
	final String LIST_DEFAULT_LIMIT = "1000000";

	/**
	 * Each path is appended to API_URL plus lang to form the request URL; GEO_USER, for example,
	 * gives API_URL + lang + "/user/geo_users". GEO_USER serves three methods and RANKING_LIST
	 * serves three more, which differ only in the body fields they send and how they read rows.
	 */
	private final String GEO_USER = "/user/geo_users";
	private final String SEARCH_USER_LIST = "/user/search";
	private final String FRIEND_LIST = "/friend/lists";
	private final String INTEREST_USER_LIST = "/user/interest_user_list";	
	private final String FRIEND_REQUESTED_LIST = "/friend/request_list";
	private final String VISITOR_LIST = "/profile/visitor_list";
	private final String INTERESTED_ME_LIST = "/profile/interest_user_list";
	private final String BLOCK_LIST = "/block/lists";
	private final String INTEREST_LIST = "/interest/lists";
	private final String INTEREST_MY_LIST = "/interest/my_list";
	private final String INTEREST_ALL_USER_LIST = "/interest/user_list";
	private final String INTEREST_FRIEND_LIST = "/interest/friend_list";
	private final String RANKING_LIST = "/user/ranks";
	private final String BOARD_LIST = "/interest_board/lists";
	private final String BOARD_COMMENT_LIST = "/interest_board/comment_list";
	private final String SEARCH_INTEREST = "/interest/search";	
	private final String WRITTEN_ARTICLE = "/interest_board/my_article_list";
	private final String MY_INTEREST_ALL_ARTICLE = "/interest_board/my_interest_article_list";
	private final String CONTACT_LIST = "/user/contact_list";
	private final String COMMERCIAL_INTEREST_LIST = "/interest/commercial_list";
	private final String GROUP_CHAT_MEMBER_LIST = "/chat/invite_chat_room_members";
	private final String GROUP_CHAT_ROOM_LIST = "/chat/interest_chat_list";
	private final String ISSUE_TAG_LIST = "/interest_board/issue_tag_list";
	private final String BOARD_LIKE_USER_LIST ="/interest_board/article_like_user_list"; 
	private final String FEED_LIST = "/interest_board/feed_lists";
	private final String LIKE_LIST = "/user/like_list";
	private final String FOLLOW_LIST = "/user/follow_list";
	private final String FOLLOWER_LIST = "/user/follower_list";
	


	/**
	 * ACTIVITY_LIST is used by getNewsList and NOTICE_LIST by getNoticeList. Both send only
	 * my_user_id, with no paging.
	 */
	private final String ACTIVITY_LIST = "/profile/activity_list";
	private final String NOTICE_LIST = "/application/get_notice";

	/**
	 * The context goes to ApiHelper. Within this class mContext is read only to load
	 * R.string.network_error_msg after a socket timeout.
	 */
	public ListApi(Context context){
		super(context);
	}

	/**
	 * Queries users by location, age, gender and interest. The coordinates, country and language
	 * come from info rather than from stored preferences.
	 */
	public UserProfileList getGeoUserList(GeoUserInfo info){
		// The result object exists before the request so that a timeout can still return it with
		// an error code. Only other exceptions replace it with null.
		UserProfileList profiles = new UserProfileList();
		try{
			String url = API_URL+lang+GEO_USER;
			URL con_url = new URL(url);

			// setConnection receives the URL before the body is built. The body text later goes
			// through encrypt to jsonParamsToStringReturn, and the reply that method returns is
			// what gets parsed below.
			setConnection(con_url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", info.page);
			json.put("limit", info.limit);
			json.put("distance", info.distance);
			json.put("age", info.age);
			json.put("gender", info.gender);
			json.put("interest", info.interest);
			// use_location is fixed to "y" and sort to "login". This query therefore always sends
			// the latitude and longitude held in info, whatever location flag is stored.
			json.put("use_location", "y");
			json.put("my_user_id", preference.getMyUserId());
			json.put("latitude", info.latitude);
			json.put("longitude", info.longitude);
			json.put("country", info.country);
			json.put("language", info.language);
			json.put("sort", "login");
			
			// The plain JSON body, with my_user_id and the coordinates, is logged at error level
			// under the apilog tag before it goes through encrypt.
			Log.e("apilog", "getGeoUserList = " + json.toString());

			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			// Reply text that is not a JSON object, or that lacks result_code or message, throws a
			// JSONException. That lands in the generic catch below, so the method returns null
			// instead of an error-coded list.
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				// A non-success code leaves profiles.profiles empty while resultCode and message
				// carry the server's values. Callers must check resultCode before reading an empty
				// list as "no users".
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						// obj is reused for each row. Every key read with getString here must be
						// present, so a row missing, say, distance throws into the inner catch.
						// The list then keeps only the rows added before it, and resultCode stays
						// SUCCESS.
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						// birth_year is passed unchanged to both setAge and setBirthYear.
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setDistance(obj.getString("distance"));
						pf.setUserName(obj.getString("nickname"));
						pf.setStatus(obj.getString("last_login_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						pf.setCountry(obj.getString("country"));
						pf.setLanguagae(obj.getString("language"));
						pf.setBirthYear(obj.getString("birth_year"));
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			// A timeout anywhere in the outer block still returns the object. It then carries
			// SOCKETTIME_ERROR and the localized network error text, and any rows already added
			// stay in it.
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}

	/**
	 * Lists users by join order within an age range, without location. The bounds come from
	 * info.fromAge and info.toAge.
	 */
	public UserProfileList getNewUserList(GeoUserInfo info){
		UserProfileList profiles = new UserProfileList();
		try{
			String url = API_URL +lang+ GEO_USER;
			URL con_url = new URL(url);

			setConnection(con_url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", info.page);
			json.put("limit", info.limit);
			json.put("distance", info.distance);
			// fromAge and toAge arrive as strings and are parsed here. A non-numeric or empty
			// value throws NumberFormatException, which reaches the generic catch, so the method
			// returns null. Each bound is sent one lower than given: fromAge "20" and toAge "30"
			// become from_age "19" and to_age "29".
			int fromage = Integer.parseInt(info.fromAge);
			int toage = Integer.parseInt(info.toAge);
			json.put("from_age", "" + (fromage-1));
			json.put("to_age", "" + (toage-1));
			json.put("gender", info.gender);
			json.put("interest", info.interest);
			// use_location "n" and sort "join" are fixed. No latitude, longitude, country,
			// language or single age value is sent, so this body differs from getGeoUserList in
			// those fields and in the age range.
			json.put("use_location", "n");
			json.put("sort", "join");
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getNewUserList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						// Rows read no distance, country, language or birth year setter. Only id,
						// age, gender, nickname, last login and picture are required per row.
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserName(obj.getString("nickname"));
						pf.setStatus(obj.getString("last_login_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}

	/**
	 * Queries users with the location flag taken from info and the coordinates taken from stored
	 * preferences. Country and language are optional filters.
	 */
	public UserProfileList getRecentUserList(GeoUserInfo info){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+GEO_USER);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", info.page);
			json.put("limit", info.limit);
			json.put("distance", info.distance);
			json.put("gender", info.gender);
			json.put("interest", info.interest);
			// use_location comes from info.userLocation, while latitude and longitude come from
			// the stored preference values, not from info.
			json.put("use_location", info.userLocation);
			json.put("sort", "join");
			json.put("my_user_id", preference.getMyUserId());
			json.put("latitude", preference.getMYLatitude());
			json.put("longitude", preference.getMYLongitude());
			// country and language are added only when they differ from the empty string.
			// "".equals is false for null, so this check does not keep a null value out of put.
			if(!"".equals(info.country)){
				json.put("country", info.country);
			}
			if(!"".equals(info.language)){
				json.put("language", info.language);
			}
			
			// This second put replaces the earlier "join" under the same key, so the request goes
			// out with sort "login". age is added last.
			json.put("sort", "login");
			json.put("age", info.age);
			
			
			Log.e("apilog", "getRecentUserList = " + json.toString());
			
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params);			 
			// The raw reply text is logged under apilog before parsing, so a malformed reply can
			// be inspected even though the method then returns null.
			Log.e("apilog", "getRecentUserList = " + stringReturn.toString());
			
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");
					Log.e("apilog", "getRecentUserList size = " + data.length());
					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserName(obj.getString("nickname"));
						pf.setStatus(obj.getString("last_login_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// Unlike getGeoUserList, country, language, birth_year and distance are
						// optional here. isNull is true for both an absent key and JSON null, so
						// such a row is kept with those fields unset instead of ending the loop.
						if(!obj.isNull("country"))
							pf.setCountry(obj.getString("country"));
						if(!obj.isNull("language"))
							pf.setLanguagae(obj.getString("language"));
						if(!obj.isNull("birth_year"))
							pf.setBirthYear(obj.getString("birth_year"));
						if(!obj.isNull("distance"))
							pf.setDistance(obj.getString("distance"));
						
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}

	/**
	 * Searches users by keyword. Location use depends on the stored flag and the stored
	 * coordinates.
	 */
	public UserProfileList searchUserList(String keyword){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL + lang + SEARCH_USER_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("keyword", keyword);
			// use_location starts as the stored flag and is overwritten below when either stored
			// coordinate is zero.
			String useLocationInfo = preference.getUseLocationInfo();		
			json.put("use_location", useLocationInfo);
			json.put("latitude", preference.getMYLatitude());
			json.put("longitude", preference.getMYLongitude());

			// The stored coordinates are parsed as floats only for this check, and a value that
			// does not parse makes the method return null. For example, latitude "0" and longitude
			// "37.5" give lat == 0, so use_location becomes "n" even when the stored flag is "y".
			float lat = Float.parseFloat(preference.getMYLatitude());
			float lng = Float.parseFloat(preference.getMYLongitude());			
			if(lat == 0 || lng == 0){
				json.put("use_location", "n");
			}

			json.put("my_user_id", preference.getMyUserId());
			Log.e("apilog", "searchUserList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result searchUserList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);
			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");
			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						// country is required in each search row, unlike getRecentUserList where
						// it is optional. A row without it ends the loop with earlier users kept.
						pf.setCountry(obj.getString("country"));
						pf.setUserName(obj.getString("nickname"));
						pf.setStatus(obj.getString("last_login_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// distance is read, and required, only when the stored flag is "y". This
						// check reads preference again rather than the value that was sent, so
						// with a zero coordinate and a stored "y", a row lacking distance throws
						// and ends the loop.
						if(preference.getUseLocationInfo().equals("y")){
							pf.setDistance(obj.getString("distance"));
						}
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}

	/**
	 * Returns the caller's friends in one request, using the default page and limit.
	 */
	public FriendProfileList getFriendList(){
		FriendProfileList profiles = new FriendProfileList();
		try{
			URL url = new URL(API_URL+lang+FRIEND_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());
			Log.e("apilog", "getFriendList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result getFriendList = " + stringReturn.toString());
			JSONObject obj = new JSONObject(stringReturn);
			profiles.resultCode = obj.getString("result_code");

			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					// result_set is an object here, not an array. extra.interest_user_cnt fills
					// interestCnt before the list is read, so a reply without extra throws before
					// any friend is added.
					JSONObject result = obj.getJSONObject("result_set");
					profiles.interestCnt = result.getJSONObject("extra").getString("interest_user_cnt");
					JSONArray data = result.getJSONArray("list");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						FriendProfile friend = new FriendProfile();
						// Every friend field is required. A row missing any of them, for example
						// profile_message, stops the loop and keeps the friends read so far.
						friend.id = obj.getString("friend_id");
						friend.favorite = obj.getString("favorite_fl");
						friend.nickName = obj.getString("nickname");
						friend.gender = obj.getString("gender");
						friend.email = obj.getString("email");
						friend.birthYear = obj.getString("birth_year");
						friend.profileUrl = obj.getString("profile_image_url");
						friend.profileMsg = obj.getString("profile_message");
						profiles.profiles.add(friend);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			// Unlike most methods here, a non-timeout failure does not return null. The list comes
			// back non-null with WRONG_FORMAT, plus whatever message was copied before the
			// failure, if any.
			profiles.resultCode = RequestResult.WRONG_FORMAT;
		}

		return profiles;
	}

	public UserProfileList getInterestUserList(){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL + lang + INTEREST_USER_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			// The stored location flag is read once, sent, and reused in the row loop. Whether
			// distance is parsed therefore matches the flag that was sent.
			String userLocationFlag = preference.getUseLocationInfo();
			json.put("use_location", userLocationFlag);
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestUserList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					// result_set is an object holding list, and only list is read. A reply that
					// puts an array directly in result_set throws, leaving the list empty while
					// resultCode is SUCCESS.
					JSONArray data = obj.getJSONObject("result_set").getJSONArray("list");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserName(obj.getString("nickname"));
						pf.setStatus(obj.getString("last_login_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// distance is read only when the flag is "y" and the key is present and
						// not JSON null, so rows without it are still kept.
						if(userLocationFlag.equals("y")){
							if(!obj.isNull("distance"))
								pf.setDistance(obj.getString("distance"));
						}
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;		
	}

	public UserProfileList getRequestFriendList(){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+FRIEND_REQUESTED_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();

			String userLocationFlag = preference.getUseLocationInfo();
			json.put("use_location", userLocationFlag);
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getRequestFriendList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					// result_set is read as an array directly here, whereas getInterestUserList
					// reads result_set.list. The same UserProfile fields are filled in both.
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setStatus(obj.getString("last_login_dt"));  
						pf.setUserPictureUrl(obj.getString("profile_image_url"));

						if(userLocationFlag.equals("y")){
							if(!obj.isNull("distance"))
								pf.setDistance(obj.getString("distance"));
						}
						
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;		
	}

	/**
	 * Fetches profile visitors for the given page. The limit sent is always LIST_DEFAULT_LIMIT.
	 */
	public UserProfileList getVisitorList(int page, int limit){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+VISITOR_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			// userLocationFlag keeps the stored value for the row loop even if use_location is
			// rewritten to "n" below.
			String userLocationFlag = preference.getUseLocationInfo();
			json.put("use_location", userLocationFlag);
			json.put("latitude", preference.getMYLatitude());
			json.put("longitude", preference.getMYLongitude());
			float lat = Float.parseFloat(preference.getMYLatitude());
			float lng = Float.parseFloat(preference.getMYLongitude());
			// With a zero latitude or longitude the request says "n". distance is optional in the
			// rows, so a stored "y" with no distance in the reply does not throw.
			if(lat== 0 || lng==0){
				json.put("use_location","n");
			}
			// page is put as an int and so serializes as a JSON number. Several other methods
			// build the page as a string with "" + page.
			json.put("page", page);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getVisitorList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params);
			Log.e("apilog", "result getVisitorList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					// result_set is an object whose list array holds the visitors. Other keys in
					// result_set are ignored.
					JSONObject result = obj.getJSONObject("result_set");
					JSONArray data = result.getJSONArray("list");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setAge(obj.getString("birth_year"));
						pf.setCountry(obj.getString("country"));
						pf.setSex(obj.getString("gender"));
						// register_dt, when present, is stored through setStatus. In the other
						// user lists setStatus holds last_login_dt instead.
						if(!obj.isNull("register_dt"))
							pf.setStatus(obj.getString("register_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// use_bean_fl is inverted into the new-visitor flag: "y" gives "n", and
						// any other value, such as "n" or "", gives "y". The key is required, so a
						// row without it throws and ends the loop.
						if(obj.getString("use_bean_fl").equals("y"))
							pf.setNewVisitor("n");
						else
							pf.setNewVisitor("y");

						if(userLocationFlag.equals("y")){
							if(!obj.isNull("distance"))
								pf.setDistance(obj.getString("distance"));
						}
						// follow_fl is optional and stored through setFollow when present and not
						// JSON null.
						if(!obj.isNull("follow_fl"))
							pf.setFollow(obj.getString("follow_fl"));

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				// A row-mapping failure is logged with its full stack trace under INFO1. The
				// visitors added before the failing row are still returned with SUCCESS.
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				String exceptionAsStrting = errors.toString();    
				Log.e("INFO1", exceptionAsStrting);
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){	
			// Before returning null, the stack trace is rendered to a string with StringWriter and
			// PrintWriter and logged under INFO2.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String exceptionAsStrting = errors.toString();
			Log.e("INFO2", exceptionAsStrting);
			return null;
		}

		return profiles;
	}

	/**
	 * Lists users who marked the caller, in one request with the default page and limit.
	 */
	public UserProfileList getInterestMeList(){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+INTERESTED_ME_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			String userLocationFlag = preference.getUseLocationInfo();
			json.put("use_location", userLocationFlag);
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestMeList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params);
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					// As in getInterestUserList, the rows sit in result_set.list rather than
					// directly in result_set.
					JSONArray data = obj.getJSONObject("result_set").getJSONArray("list");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setStatus(obj.getString("last_login_dt"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// The same inversion as in getVisitorList fills newInterestUser:
						// use_bean_fl "y" gives "n", anything else gives "y". The key is required
						// per row.
						if(obj.getString("use_bean_fl").equals("y"))
							pf.setNewInterestUser("n");
						else
							pf.setNewInterestUser("y");

						if(userLocationFlag.equals("y")){
							if(!obj.isNull("distance"))
								pf.setDistance(obj.getString("distance"));
						}

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;		
	}

	/**
	 * Lists blocked users in one request with the default page and limit.
	 */
	public UserProfileList getBlockList(){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+BLOCK_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getBlockList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					// Block rows are read from result_set as an array. Each row needs user_id,
					// nickname, profile_image_url, profile_message, email and is_friend.
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						pf.setProfileMessage(obj.getString("profile_message"));
						pf.setEmail(obj.getString("email"));
						// is_friend becomes a boolean, and only the exact string "y" gives true,
						// so "Y" or "n" give false. Block rows carry no age, gender or distance,
						// so those profile fields stay unset.
						pf.setFriend(obj.getString("is_friend").equals("y") ? true : false);

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}

	//관심사 뚫고 있는 사람 모두보기
	public UserProfileList getInterestAllList(String interestId, int page, int limit){
		// Pages through the users of one interest. The int page and limit are sent as strings, so
		// page 2 and limit 30 become "2" and "30".
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+INTEREST_ALL_USER_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("interest_id", interestId);
			String userLocationFlag = preference.getUseLocationInfo();
			json.put("use_location", userLocationFlag);
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestAllList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONObject jsobj = obj.getJSONObject("result_set");
					// total_cnt fills allInteresterNum before the list is read, so callers get the
					// server's total alongside one page of rows. If total_cnt is missing, the
					// throw leaves the list empty.
					profiles.allInteresterNum = jsobj.getString("total_cnt");
					JSONArray data = jsobj.getJSONArray("list");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// distance is parsed only when the stored flag, read once above, is "y"
						// and the row has a non-null distance.
						if(userLocationFlag.equals("y")){
							if(!obj.isNull("distance"))
								pf.setDistance(obj.getString("distance"));
						}

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}

	//관심사 뚫고 있는 친구 모두보기
	public UserProfileList getInterestFriendList(String interestId){
		// Sends the same body shape as getInterestAllList to INTEREST_FRIEND_LIST, but with the
		// default page and limit. No total count is read from the reply.
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL + lang + INTEREST_FRIEND_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("interest_id", interestId);
			String userLocationFlag = preference.getUseLocationInfo();
			json.put("use_location", userLocationFlag);
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestFriendList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONObject("result_set").getJSONArray("list");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						if(userLocationFlag.equals("y")){
							if(!obj.isNull("distance"))
								pf.setDistance(obj.getString("distance"));
						}

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;		
	}

	/**
	 * Fetches a ranking page for the stored user. type chooses both the paging and which array of
	 * the reply is read.
	 */
	public UserProfileList getRankingList(String type, int page, int limit){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+RANKING_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			// user_id and my_user_id both carry the stored user id. getUserRankingList sends the
			// same body but takes user_id from its argument.
			json.put("user_id", preference.getMyUserId());
			json.put("type", type);
			// Only the exact type "friends-notUsed" switches to the default page and limit. Every
			// other type, including "friends", sends the caller's page and limit as strings.
			if(type.equals("friends-notUsed")){
				json.put("page", LIST_DEFAULT_PAGE);
				json.put("limit", LIST_DEFAULT_LIMIT);			
			}else{
				json.put("page", "" + page);
				json.put("limit", "" + limit);
			}

			json.put("my_user_id", preference.getMyUserId());
			Log.e("apilog", "getRankingList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONObject jsobj = obj.getJSONObject("result_set");
					// my_ranking is stored before any rows. If it is missing, the throw leaves the
					// list empty with SUCCESS and myRanking unset.
					profiles.myRanking = jsobj.getString("my_ranking");
					JSONArray data;
					// Exactly "friends" reads friends_ranking, and any other value reads
					// user_ranking. A type of "friends-notUsed" therefore pages by the defaults
					// yet reads user_ranking.
					if(type.equals("friends"))
						data = jsobj.getJSONArray("friends_ranking");
					else
						data = jsobj.getJSONArray("user_ranking");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						// rank must be a decimal integer string: "3" becomes 3, while "3.0" throws
						// NumberFormatException. That exception is caught by the inner catch and
						// ends the loop with the earlier ranks kept.
						pf.setRanking(Integer.parseInt(obj.getString("rank")));
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserName(obj.getString("nickname"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			// A non-timeout failure sets profiles to null rather than returning early. The shared
			// return below then yields null.
			profiles = null;
		}					
		return profiles;
	}

	/**
	 * Ranking query driven by a GeoUserInfo filter. type selects paging and the reply array but is
	 * not sent in the body.
	 */
	public UserProfileList getRankingList(String type, GeoUserInfo info){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+RANKING_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			// The same "friends-notUsed" switch as the other overload applies; otherwise info.page
			// and info.limit are sent as strings.
			if(type.equals("friends-notUsed")){
				json.put("page", LIST_DEFAULT_PAGE);
				json.put("limit", LIST_DEFAULT_LIMIT);			
			}else{
				json.put("page", "" + info.page);
				json.put("limit", "" + info.limit);	
			}

			// my_user_id comes from info.userId rather than the stored preference, and no user_id
			// or type key is sent.
			json.put("my_user_id", info.userId);
			// Each filter is added only when it is not the empty string, so an info with country
			// "" and gender "M" sends only gender among these four.
			if(!"".equals(info.country)){
				json.put("country", info.country);
			}
			if(!"".equals(info.language)){
				json.put("language", info.language);
			}
			if(!"".equals(info.age)){
				json.put("age", "" + info.age);
			}
			if(!"".equals(info.gender)){
				json.put("gender", info.gender);
			}


			Log.e("apilog", "getRankingList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result getRankingList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONObject jsobj = obj.getJSONObject("result_set");
					profiles.myRanking = jsobj.getString("my_ranking");
					JSONArray data;
					if(type.equals("friends"))
						data = jsobj.getJSONArray("friends_ranking");
					else
						data = jsobj.getJSONArray("user_ranking");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setRanking(Integer.parseInt(obj.getString("rank")));
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserName(obj.getString("nickname"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));

						if(!obj.isNull("country"))
							pf.setCountry(obj.getString("country"));
						// follower_cnt is required and passed to setFollow, while country is
						// optional. A row without follower_cnt throws and ends the loop with
						// earlier ranks kept.
						pf.setFollow(obj.getString("follower_cnt"));						

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			profiles = null;
		}					
		return profiles;
	}


	/**
	 * Same as the first getRankingList except that user_id is the argument. The ranking can
	 * therefore be asked for another user while my_user_id stays the stored id.
	 */
	public UserProfileList getUserRankingList(String type, int page, int limit,String userId){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+RANKING_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("user_id",userId);
			json.put("type", type);
			if(type.equals("friends-notUsed")){
				json.put("page", LIST_DEFAULT_PAGE);
				json.put("limit", LIST_DEFAULT_LIMIT);			
			}else{
				json.put("page", "" + page);
				json.put("limit", "" + limit);
			}

			json.put("my_user_id", preference.getMyUserId());
			Log.e("apilog", "getUserRankingList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONObject jsobj = obj.getJSONObject("result_set");
					profiles.myRanking = jsobj.getString("my_ranking");
					JSONArray data;
					// As in the other overloads, only the exact type "friends" reads
					// friends_ranking. Every other type reads user_ranking.
					if(type.equals("friends"))
						data = jsobj.getJSONArray("friends_ranking");
					else
						data = jsobj.getJSONArray("user_ranking");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setRanking(Integer.parseInt(obj.getString("rank")));
						pf.setUserId(obj.getString("user_id"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserName(obj.getString("nickname"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));

						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			profiles = null;
		}					
		return profiles;
	}

	/**
	 * Pages through the articles of one interest. interestName is used only to label the rows.
	 */
	public BoardListDataList getBoardList(String interestName, String interestId, int page, int limit){
		BoardListDataList list = new BoardListDataList();
		try{
			URL url = new URL(API_URL+lang+BOARD_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("interest_id", interestId);
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("my_user_id", preference.getMyUserId());

			// Both the interest id and the full body are logged before encryption, and the raw
			// reply is logged after the call.
			Log.e("apilog", "interestId getBoardList = " + interestId);
			Log.e("apilog", "getBoardList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result getBoardList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardListData data2 = new BoardListData();
						// interestName comes from the argument, not from the reply, so every row
						// is labeled with the interest the caller asked about.
						data2.interest = interestName;
						data2.id = obj.getString("article_id");
						data2.content = obj.getString("content");
						data2.files = obj.getString("files");
						data2.readCnt = obj.getString("read_cnt");
						// Each count is copied only when present and not JSON null, then set to
						// "0" if the field is still null. A reply with no like_cnt therefore gives
						// likeCnt "0", while read_cnt above is required.
						if(!obj.isNull("like_cnt"))
							data2.likeCnt = obj.getString("like_cnt");
						if(data2.likeCnt == null)
							data2.likeCnt = "0";
						if(!obj.isNull("share_cnt"))
							data2.shareCnt = obj.getString("share_cnt");
						if(data2.shareCnt == null)
							data2.shareCnt = "0";
						if(!obj.isNull("comment_cnt"))
							data2.commentCnt = obj.getString("comment_cnt");
						if(data2.commentCnt == null)
							data2.commentCnt = "0";
						if(!obj.isNull("report_cnt"))
							data2.accuseCnt = obj.getString("report_cnt");
						if(data2.accuseCnt == null){
							data2.accuseCnt = "0";
						}
						data2.time = obj.getString("register_dt");
						data2.userId = obj.getString("user_id");
						data2.nickname = obj.getString("nickname");
						data2.profilePic = obj.getString("profile_image_url");

						// Both per-viewer flags are required. A row missing like_this_article_fl
						// or report_this_article_fl throws and ends the loop.
						data2.likeFlag = obj.getString("like_this_article_fl");
						data2.accuseFlag = obj.getString("report_this_article_fl");

						// hashtags is optional, and the field stays unset when the key is absent
						// or JSON null.
						if(!obj.isNull("hashtags")){
							data2.hashTags = obj.getString("hashtags");
						}

						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	//feed 리스트 조회
	public BoardListDataList getFeedList(String interestId, int page, int limit, String distance, String sort){
		// Builds one feed page. Empty-string arguments drop their keys: interestId "" omits
		// interest_id and distance "" omits distance. page, limit, my_user_id and sort are always
		// sent.
		BoardListDataList list = new BoardListDataList();
		try{
			URL url = new URL(API_URL+lang+FEED_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			if(!"".equals(interestId))
				json.put("interest_id", interestId);
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("my_user_id", preference.getMyUserId());
			json.put("sort", sort);
			
			//필터 추가
			if(!"".equals(distance)){
				json.put("distance", distance);
			}			
			// The country, language, age and gender filters come from stored preference values
			// rather than from arguments. Each is sent only when it is not the empty string, so
			// changing a stored filter changes the next feed request.
			if(!"".equals(preference.getFilterCountry()))
				json.put("country", preference.getFilterCountry());
			if(!"".equals(preference.getFilterLanguage()))
				json.put("language", preference.getFilterLanguage());
			if(!"".equals(preference.getFilterAge()))
				json.put("age", preference.getFilterAge());
			if(!"".equals(preference.getFilterGender()))
				json.put("gender", preference.getFilterGender());

			Log.e("apilog", "getFeedList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");
					
					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardListData data2 = new BoardListData();
						// The first fields follow getBoardList, including the "0" defaults for the
						// four counts. interest is not set here because no interest name is passed
						// in.
						data2.id = obj.getString("article_id");
						data2.content = obj.getString("content");
						data2.files = obj.getString("files");
						data2.readCnt = obj.getString("read_cnt");
						if(!obj.isNull("like_cnt"))
							data2.likeCnt = obj.getString("like_cnt");
						if(data2.likeCnt == null)
							data2.likeCnt = "0";
						if(!obj.isNull("share_cnt"))
							data2.shareCnt = obj.getString("share_cnt");
						if(data2.shareCnt == null)
							data2.shareCnt = "0";
						if(!obj.isNull("comment_cnt"))
							data2.commentCnt = obj.getString("comment_cnt");
						if(data2.commentCnt == null)
							data2.commentCnt = "0";
						if(!obj.isNull("report_cnt"))
							data2.accuseCnt = obj.getString("report_cnt");
						if(data2.accuseCnt == null)
							data2.accuseCnt = "0";

						data2.time = obj.getString("register_dt");
						data2.userId = obj.getString("user_id");
						data2.nickname = obj.getString("nickname");
						data2.profilePic = obj.getString("profile_image_url");

						data2.likeFlag = obj.getString("like_this_article_fl");
						data2.accuseFlag = obj.getString("report_this_article_fl");
						
						if(!obj.isNull("hashtags"))
							data2.hashTags = obj.getString("hashtags");
						
						// country is the only required key among the later fields. Every other
						// field from language on is copied only when present and not JSON null.
						data2.country = obj.getString("country");
						if(!obj.isNull("language"))
							data2.language = obj.getString("language");
						
						if(!obj.isNull("gender"))
							data2.gender = obj.getString("gender");
						if(!obj.isNull("follow_fl"))
							data2.follow = obj.getString("follow_fl");
						if(!obj.isNull("share_fl"))
							data2.share = obj.getString("share_fl");
						if(!obj.isNull("distance"))
							data2.distance = obj.getString("distance");
						// article_type, from_user_id and from_nickname are optional and copied
						// as-is into the matching fields.
						if(!obj.isNull("article_type"))
							data2.articleType = obj.getString("article_type");
						if(!obj.isNull("from_user_id"))
							data2.fromUserId = obj.getString("from_user_id");
						if(!obj.isNull("from_nickname"))
							data2.fromNickname = obj.getString("from_nickname");
						
						// The five share_* values are copied only when present and not JSON null.
						// Rows without them leave shareUserId, shareArticleId, shareNickname,
						// shareCountry and shareProfileImageUrl unset.
						if(!obj.isNull("share_user_id"))
							data2.shareUserId = obj.getString("share_user_id");
						if(!obj.isNull("share_article_id"))
							data2.shareArticleId = obj.getString("share_article_id");
						if(!obj.isNull("share_nickname"))
							data2.shareNickname = obj.getString("share_nickname");
						if(!obj.isNull("share_country"))
							data2.shareCountry = obj.getString("share_country");
						if(!obj.isNull("share_profile_image_url"))
							data2.shareProfileImageUrl = obj.getString("share_profile_image_url");
						
						list.data.add(data2);
					}
				}
			}catch(Exception e){				
				e.printStackTrace();
				
				// A row-mapping failure logs its message as error1, and the feed keeps the rows
				// added before the failing one.
				Log.e("apilog", "error1 = " + e.getMessage());
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
			// A timeout logs error2 and returns the list with SOCKETTIME_ERROR and the localized
			// network message.
			Log.e("apilog", "error2 = " + e.getMessage());
		}catch(Exception e){
			// Any other failure logs error3 plus the full stack trace under INFO. It then sets
			// list to null, so the method returns null.
			Log.e("apilog", "error3 = " + e.getMessage());
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String exceptionAsStrting = errors.toString();
			Log.e("INFO", exceptionAsStrting);
			list = null;
		}

		return list;
	}
	
	/**
	 * Fetches every comment on one article in a single request, using the default page and limit.
	 */
	public BoardCommentList getBoardCommentList(String  id){
		BoardCommentList list = new BoardCommentList();
		try{
			URL url = new URL(API_URL+lang+BOARD_COMMENT_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			// The article id is the only caller input. Paging uses the defaults, so all comments
			// arrive at once.
			json.put("article_id", id);
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getBoardCommentList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result getBoardCommentList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardComment data2 = new BoardComment();
						data2.id = obj.getString("comment_id");
						data2.comment = obj.getString("comment");
						data2.time = obj.getString("register_dt");
						data2.userId = obj.getString("user_id");
						data2.nickname = obj.getString("nickname");
						data2.profilePic = obj.getString("profile_image_url");
						// emoticon_id is normalized so that the field is never left null. An
						// absent key, JSON null, or "0" all become "0_0", and any other value is
						// kept as-is, so "5" stays "5".
						if(!obj.isNull("emoticon_id")){
							if("0".equals(obj.getString("emoticon_id"))){
								data2.emoticonId = "0_0";				
							}else {
								data2.emoticonId = obj.getString("emoticon_id"); 
							}	
						}else{
							data2.emoticonId = "0_0";
						}

						// Every comment starts untranslated on each load, with translateFlag "n"
						// and translateText empty, whatever state a previous load held.
						data2.translateFlag = "n";
						data2.translateText = "";

						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			// A non-timeout failure logs the stack trace under INFO and yields null through the
			// shared return.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String exceptionAsStrting = errors.toString();
			Log.e("INFO", exceptionAsStrting);
			list = null;
		}

		return list;
	}

	/**
	 * Searches interests by keyword. The code argument is sent as keyword, with the default page
	 * and limit.
	 */
	public InterestItemList searchInterest(String code){
		InterestItemList list = new InterestItemList();
		try{
			URL url = new URL(API_URL+lang+SEARCH_INTEREST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("keyword", code);
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "searchInterest = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						InterestItem data2 = new InterestItem();
						data2.id = obj.getString("interest_id");
						data2.subject = obj.getString("item");
						// member_cnt fills both memNum and friendNum, and commType is set to the
						// empty string. isMy and registerDate are not set by a search.
						data2.memNum = obj.getString("member_cnt");
						data2.friendNum = obj.getString("member_cnt");
						data2.isCommercial = obj.getString("commercial_fl");
						data2.commType = "";
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Pages through interests. kind is sent under the sort key, and page and limit are sent as
	 * strings.
	 */
	public InterestItemList getInterestList(String kind, int page, int limit){
		InterestItemList list = new InterestItemList();
		try{
			URL url = new URL(API_URL+lang+INTEREST_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("sort", kind);
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						InterestItem data2 = new InterestItem();
						data2.id = obj.getString("interest_id");
						data2.subject = obj.getString("item");
						data2.memNum = obj.getString("member_cnt");
						data2.friendNum = obj.getString("member_cnt");
						// register_dt and is_my_interest_fl are required here. A row without
						// either ends the loop with earlier interests kept.
						data2.registerDate = obj.getString("register_dt");
						data2.isMy = obj.getString("is_my_interest_fl");
						data2.isCommercial = obj.getString("commercial_fl");
						data2.commType = "";
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	public InterestItemList getInterestMyList(int page, int limit){
		InterestItemList list = new InterestItemList();
		try{
			URL url = new URL(API_URL+lang+INTEREST_MY_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", LIST_DEFAULT_PAGE);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestMyList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						InterestItem data2 = new InterestItem();
						// Rows read the same keys as getInterestList except is_my_interest_fl, so
						// isMy stays unset for these interests.
						data2.id = obj.getString("interest_id");
						data2.subject = obj.getString("item");
						data2.memNum = obj.getString("member_cnt");
						data2.friendNum = obj.getString("member_cnt");
						data2.registerDate = obj.getString("register_dt");
						data2.isCommercial = obj.getString("commercial_fl");
						data2.commType = "";
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Pages through articles across the stored user's interests. sort comes from the caller.
	 */
	public BoardListDataList getMyAllArticleList(int page, int limit, String sort){
		BoardListDataList list = new BoardListDataList();
		try{
			URL url = new URL(API_URL+lang+MY_INTEREST_ALL_ARTICLE);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			// user_id and my_user_id both carry the stored user id.
			json.put("user_id", preference.getMyUserId());
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("sort", sort);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getMyAllArticleList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardListData data2 = new BoardListData();
						data2.id = obj.getString("article_id");
						data2.content = obj.getString("content");
						data2.files = obj.getString("files");
						data2.readCnt = obj.getString("read_cnt");
						// Counts are copied only when present and are not defaulted to "0" here,
						// unlike getBoardList. An absent count leaves the field as BoardListData
						// initialized it.
						if(!obj.isNull("like_cnt"))
							data2.likeCnt = obj.getString("like_cnt");
						if(!obj.isNull("share_cnt"))
							data2.shareCnt = obj.getString("share_cnt");
						if(!obj.isNull("comment_cnt"))
							data2.commentCnt = obj.getString("comment_cnt");
						if(!obj.isNull("report_cnt"))
							data2.accuseCnt = obj.getString("report_cnt");
						data2.time = obj.getString("register_dt");
						data2.userId = obj.getString("user_id");
						data2.nickname = obj.getString("nickname");
						data2.profilePic = obj.getString("profile_image_url");

						data2.likeFlag = obj.getString("like_this_article_fl");
						data2.accuseFlag = obj.getString("report_this_article_fl");

						// Each row carries its own interest name and interest_id, both required,
						// along with commercial_fl. commType is set to the empty string.
						data2.interest = obj.getString("interest");
						data2.interestId = obj.getString("interest_id");
						data2.isCommercial = obj.getString("commercial_fl");
						data2.commType = "";

						if(!obj.isNull("hashtags")){
							data2.hashTags = obj.getString("hashtags");
						}

						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}


	/**
	 * Pages through the articles written by the given user. user_id is the argument and my_user_id
	 * is the stored id.
	 */
	public BoardListDataList getWrittenArticleList(String userId, int page, int limit){
		BoardListDataList list = new BoardListDataList();
		try{
			URL url = new URL(API_URL+lang+WRITTEN_ARTICLE);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("user_id", userId);
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getWrittenArticleList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result getWrittenArticleList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardListData data2 = new BoardListData();
						data2.id = obj.getString("article_id");
						data2.content = obj.getString("content");
						data2.files = obj.getString("files");
						data2.readCnt = obj.getString("read_cnt");
						if(!obj.isNull("like_cnt"))
							data2.likeCnt = obj.getString("like_cnt");
						if(!obj.isNull("share_cnt"))
							data2.shareCnt = obj.getString("share_cnt");
						if(!obj.isNull("comment_cnt"))
							data2.commentCnt = obj.getString("comment_cnt");
						if(!obj.isNull("report_cnt"))
							data2.accuseCnt = obj.getString("report_cnt");
						// register_dt is required and stored as time. Counts are copied only when
						// present, with no "0" default.
						data2.time = obj.getString("register_dt");

						data2.userId = obj.getString("user_id");
						data2.nickname = obj.getString("nickname");
						data2.profilePic = obj.getString("profile_image_url");

						data2.likeFlag = obj.getString("like_this_article_fl");
						data2.accuseFlag = obj.getString("report_this_article_fl");

						data2.interest = obj.getString("interest");
						data2.interestId = obj.getString("interest_id");
						data2.isCommercial = obj.getString("commercial_fl");
						data2.commType = "";

						if(!obj.isNull("hashtags")){
							data2.hashTags = obj.getString("hashtags");
						}
						// country is optional here, while interest, interest_id and commercial_fl
						// above are required.
						if(!obj.isNull("country"))
							data2.country = obj.getString("country");
						
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				// A row-mapping failure logs error1, and the rows gathered so far are returned
				// with SUCCESS.
				Log.e("apilog", "error1 = " + e.getMessage());
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			Log.e("apilog", "error2 = " + e.getMessage());
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			// Any non-timeout failure logs error3 and sets list to null, so the method returns
			// null.
			Log.e("apilog", "error3 = " + e.getMessage());
			list = null;
		}

		return list;
	}

	/**
	 * Fetches the activity list for the stored user. Only my_user_id is sent, with no paging.
	 */
	public NewsListData getNewsList(){
		NewsListData list = new NewsListData();
		try{
			URL url = new URL(API_URL+lang+ACTIVITY_LIST);
			setConnection(url, "POST");
			JSONObject json = new JSONObject();

			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getNewsList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params);
			Log.e("apilog", "result getNewsList = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						NewsData data2 = new NewsData();

						// title and desc are optional. content_type and reg_date are required, so
						// a row without them ends the loop.
						if(!obj.isNull("title"))
							data2.title = obj.getString("title");
						if(!obj.isNull("desc"))
							data2.desc = obj.getString("desc");
						data2.contentType = obj.getString("content_type");
						data2.regDate = obj.getString("reg_date");
						
						if(!obj.isNull("article_id"))
							data2.articleId = obj.getString("article_id");
						if(!obj.isNull("nickname"))
							data2.nickname = obj.getString("nickname");
						// profile_image_url is optional. When it is absent or JSON null, nickname
						// is reset to the empty string even if one was read just above, and
						// profileImageUrl stays unset.
						if(!obj.isNull("profile_image_url"))
							data2.profileImageUrl = obj.getString("profile_image_url");
						else
							data2.nickname="";

						// a missing, "null" or empty user_id falls back to my own id
						if(obj.isNull("user_id")){
							data2.userId = preference.getMyUserId();
						}
						else if(obj.getString("user_id").equals("null") || TextUtils.isEmpty(obj.getString("user_id"))){
							data2.userId = preference.getMyUserId();							
						}
						else{
							data2.userId = obj.getString("user_id");
						}

						// read_fl, count and index are each copied only when present and not JSON
						// null.
						if(!obj.isNull("read_fl")){
							data2.readFlag = obj.getString("read_fl");
						}
						if(!obj.isNull("count")){
							data2.count = obj.getString("count");
						}
						if(!obj.isNull("index")){
							data2.index = obj.getString("index");
						}
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Fetches notices for the stored user. Only my_user_id is sent.
	 */
	public NoticeListData getNoticeList(){
		NoticeListData list = new NoticeListData();
		try{
			URL url = new URL(API_URL+lang+NOTICE_LIST);
			setConnection(url, "POST");
			JSONObject json = new JSONObject();

			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getNoticeList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params);
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						NoticeData data2 = new NoticeData();
						// type, title, nid, contents and last_date are required per notice.
						// read_fl and is_notice are optional.
						data2.type = obj.getString("type");
						data2.title = obj.getString("title");
						data2.nid = obj.getString("nid");
						data2.contents = obj.getString("contents");
						data2.lastDate = obj.getString("last_date");
						if(!obj.isNull("read_fl")){
							data2.readFlag = obj.getString("read_fl");
						}
						if(!obj.isNull("is_notice")){
							data2.is_notice = obj.getString("is_notice");
						}

						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Fetches contacts split into two groups and returns them as one combined list.
	 */
	public ContactUserList getContactList(){
		ContactUserList list = new ContactUserList();
		try{
			URL url = new URL(API_URL+lang+CONTACT_LIST);
			setConnection(url, "POST");
			JSONObject json = new JSONObject();
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getContactList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					// result_set is an object with two arrays, read in order: frnz first, then
					// others. A missing frnz throws before others is read and leaves the list
					// empty. A failure inside others keeps every frnz entry already added.
					JSONObject resultObj = obj.getJSONObject("result_set");

					JSONArray fArray = resultObj.getJSONArray("frnz");

					for(int i=0; i<fArray.length(); i++){
						ContactUser data = new ContactUser();
						JSONObject fObj = fArray.getJSONObject(i);
						// Entries from frnz get type "frnz" and require user_id, nickname,
						// profile_image_url, profile_message and phone_no.
						data.type = "frnz";
						data.userId = fObj.getString("user_id");
						data.nickName = fObj.getString("nickname");
						data.profileUrl = fObj.getString("profile_image_url");
						data.profileMsg = fObj.getString("profile_message");
						data.phone = fObj.getString("phone_no");
						list.data.add(data);
					}

					JSONArray oArray = resultObj.getJSONArray("others");

					for(int i=0; i<oArray.length(); i++){
						ContactUser data = new ContactUser();
						JSONObject oObj = oArray.getJSONObject(i);
						// Entries from others carry only a phone number and is_invited_fl, so
						// userId, nickName and the profile fields stay unset. type "others" lets
						// callers tell the two groups apart in the single list.
						data.type = "others";
						data.isInvited = oObj.getString("is_invited_fl");
						data.phone = oObj.getString("phone_no");
						list.data.add(data);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;		
	}

	/**
	 * Fetches the interests listed at COMMERCIAL_INTEREST_LIST. Only my_user_id is sent.
	 */
	public InterestItemList getInterestOfficialList(){
		InterestItemList list = new InterestItemList();
		try{
			URL url = new URL(API_URL+lang+COMMERCIAL_INTEREST_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getInterestOfficialList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						InterestItem data2 = new InterestItem();
						data2.id = obj.getString("interest_id");
						data2.subject = obj.getString("item");
						data2.memNum = obj.getString("member_cnt");
						data2.friendNum = obj.getString("member_cnt");
						// isCommercial is set to "y" for every row without reading commercial_fl.
						// commType comes from commercial_cat, and commercial_image_url and
						// is_my_interest_fl are required.
						data2.isCommercial = "y";
						data2.commType = obj.getString("commercial_cat");
						data2.adImgUrl = obj.getString("commercial_image_url");
						data2.isMy = obj.getString("is_my_interest_fl");
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Fetches the caller's group chat rooms and marks which have new messages.
	 */
	public GroupChatListDataList  getGroupChattingList(){
		GroupChatListDataList list = new GroupChatListDataList();
		try{
			URL url = new URL(API_URL+lang+GROUP_CHAT_ROOM_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getGroupChattingList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);
			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");
			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray resultObj = obj.getJSONArray("result_set");

					for(int i=0; i<resultObj.length(); i++){
						obj = resultObj.getJSONObject(i);
						GroupChatListData pf = new GroupChatListData();
						// room_id is stored as interestId and room_name as interestName.
						// GroupChatListData reuses the interest fields for rooms.
						pf.interestId = obj.getString("room_id");
						pf.interestName = obj.getString("room_name");
						// a message newer than the suspend time marks the room as having new messages
						if(!obj.isNull("last_timestamp")){
							pf.lastTime = obj.getString("last_timestamp");
							// suspended_timestamp is required whenever last_timestamp is present,
							// and both must parse as long. Suspended 1000 with last 1500 gives
							// existNew "y", while equal values such as 1500 and 1500 give "n". A
							// parse failure ends the loop with earlier rooms kept.
							long suspendTime = Long.parseLong(obj.getString("suspended_timestamp"));
							if(suspendTime < Long.parseLong(pf.lastTime)){
								pf.existNew = "y";
							}else{
								pf.existNew = "n";
							}
						}
						else{
							// A room with no last_timestamp gets an empty lastTime and existNew
							// "n".
							pf.lastTime = "";
							pf.existNew = "n";
						}

						// push is required per room and stored as allowNoti.
						pf.allowNoti = obj.getString("push");
						list.data.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Lists the members of one chat room and finds the caller's own notification setting among
	 * them.
	 */
	public GroupChatUserDataList getGroupChattingMemberList(String roomId){
		GroupChatUserDataList profiles = new GroupChatUserDataList();
		try{
			URL url = new URL(API_URL+lang+GROUP_CHAT_MEMBER_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getGroupChattingMemberList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);
			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");
			// allowNoti starts as "n" and changes only when a member row's user_id equals the
			// stored user id. If several rows match, the last one's push wins, and a non-success
			// reply leaves "n".
			profiles.allowNoti = "n";
			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray resultObj = obj.getJSONArray("result_set"); 

					for(int i=0; i<resultObj.length(); i++){
						obj = resultObj.getJSONObject(i);
						GroupChatUserData pf = new GroupChatUserData();
						pf.userId = obj.getString("user_id");
						// push is read only for the caller's own row. Other members' rows do not
						// need a push key.
						if(pf.userId.equals(preference.getMyUserId())){
							profiles.allowNoti = obj.getString("push");
						}
						pf.birthYear = obj.getString("birth_year");
						pf.gender= obj.getString("gender");
						pf.nickname = obj.getString("nickname");
						pf.profileUrl = obj.getString("profile_image_url");
						profiles.data.add(pf);
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return profiles;
	}


	/**
	 * Fetches interest tags for the stored user. The reply is returned as board rows so the same
	 * list type can carry them.
	 */
	public BoardListDataList getIssueTagList(){
		BoardListDataList list = new BoardListDataList();
		try{
			URL url = new URL(API_URL+lang+ISSUE_TAG_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getIssueTagList?? = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardListData data2 = new BoardListData();
						// Rows fill only interestId, interest, isCommercial and commType of
						// BoardListData. Article fields such as id, content and counts stay unset.
						data2.interestId = obj.getString("interest_id");
						data2.interest = obj.getString("item");
						data2.isCommercial = obj.getString("commercial_fl");
						data2.commType = "";
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			return null;
		}

		return list;
	}

	/**
	 * Lists users who liked one article. Only article_id and my_user_id are sent, with no paging.
	 */
	public UserProfileList getLikeUserList(String articleId){
		UserProfileList profiles = new UserProfileList();
		try{
			URL url = new URL(API_URL+lang+BOARD_LIKE_USER_LIST);
			setConnection(url, "POST");
			JSONObject json = new JSONObject();
			json.put("article_id", articleId);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getLikeUserList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "result = " + stringReturn);
			JSONObject obj = new JSONObject(stringReturn);
			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray resultObj = obj.getJSONArray("result_set");

					for(int i=0; i<resultObj.length(); i++){
						obj = resultObj.getJSONObject(i);
						UserProfile pf = new UserProfile();
						pf.setUserId(obj.getString("user_id"));
						pf.setUserName(obj.getString("nickname"));
						pf.setAge(obj.getString("birth_year"));
						pf.setSex(obj.getString("gender"));
						pf.setUserPictureUrl(obj.getString("profile_image_url"));
						// country is optional. The other five fields are required, so a row
						// without, say, gender ends the loop.
						if(!obj.isNull("country"))
							pf.setCountry(obj.getString("country"));
						profiles.profiles.add(pf);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			// A non-timeout failure renders the stack trace to a string, then sets profiles to
			// null, so the shared return yields null.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			errors.toString();
			profiles = null;
		}					

		return profiles;
	}

	/**
	 * Pages through articles liked by the given user. page and limit are sent as strings.
	 */
	public BoardListDataList getLikeList(int page, int limit, String userId){
		BoardListDataList list = new BoardListDataList();
		try{
			URL url = new URL(API_URL+lang+LIKE_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", "" + page);
			json.put("limit", "" + limit);
			json.put("user_id", userId);
			json.put("my_user_id", preference.getMyUserId());
			// Coordinates are sent under lat and lng, not the latitude and longitude keys of the
			// user queries. The values are the stored ones.
			json.put("lat", preference.getMYLatitude());
			json.put("lng", preference.getMYLongitude());
			
			Log.e("apilog", "getLikeList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			Log.e("apilog", "Result = " + stringReturn.toString());
			JSONObject obj = new JSONObject(stringReturn);

			list.resultCode = obj.getString("result_code");
			list.message = obj.getString("message");

			try{
				if(list.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						BoardListData data2 = new BoardListData();
						// The article id comes from like_article_id and the time from reg_date,
						// not from article_id and register_dt as in getBoardList. follow_fl is
						// required here.
						data2.id = obj.getString("like_article_id");
						data2.content = obj.getString("content");
						data2.files = obj.getString("files");
						data2.readCnt = obj.getString("read_cnt");
						// The four counts get the same "0" defaults as getBoardList when absent or
						// JSON null.
						if(!obj.isNull("like_cnt"))
							data2.likeCnt = obj.getString("like_cnt");
						if(data2.likeCnt == null)
							data2.likeCnt = "0";
						if(!obj.isNull("share_cnt"))
							data2.shareCnt = obj.getString("share_cnt");
						if(data2.shareCnt == null)
							data2.shareCnt = "0";
						if(!obj.isNull("comment_cnt"))
							data2.commentCnt = obj.getString("comment_cnt");
						if(data2.commentCnt == null)
							data2.commentCnt = "0";
						if(!obj.isNull("report_cnt"))
							data2.accuseCnt = obj.getString("report_cnt");
						if(data2.accuseCnt == null){
							data2.accuseCnt = "0";
						}
						data2.time = obj.getString("reg_date");
						data2.userId = obj.getString("user_id");
						data2.follow = obj.getString("follow_fl");
						if( !obj.isNull("share_fl"))
							data2.share = obj.getString("share_fl");
						data2.nickname = obj.getString("nickname");
						data2.profilePic = obj.getString("profile_image_url");

						data2.likeFlag = obj.getString("like_this_article_fl");
						data2.accuseFlag = obj.getString("report_this_article_fl");

						if(!obj.isNull("hashtags")){
							data2.hashTags = obj.getString("hashtags");
						}
						// country, language, gender and distance are all optional here, unlike
						// getFeedList where country is required.
						if( !obj.isNull("country"))
							data2.country = obj.getString("country");
						if( !obj.isNull("language"))
							data2.language = obj.getString("language");
						if( !obj.isNull("gender"))
							data2.gender = obj.getString("gender");					
						if( !obj.isNull("distance"))
							data2.distance = obj.getString("distance");							
						
						list.data.add(data2);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				
				Log.e("apilog", "error1 = " + e.getMessage());
			}
		}catch(SocketTimeoutException e){
			list.resultCode = RequestResult.SOCKETTIME_ERROR;
			list.message = mContext.getString(R.string.network_error_msg);
			Log.e("apilog", "error2 = " + e.getMessage());
		}catch(Exception e){
			// Any non-timeout failure logs error3 and sets list to null, so the method returns
			// null.
			Log.e("apilog", "error3 = " + e.getMessage());
			list = null;
		}

		return list;
	}
	
	/**
	 * Users the given user follows. The limit argument is not sent; the limit is always
	 * LIST_DEFAULT_LIMIT and page is sent as an int. A non-timeout failure gives WRONG_FORMAT rather than null.
	 */
	public FriendProfileList getFollowingList(int page, int limit, String user_id){
		FriendProfileList profiles = new FriendProfileList();
		try{
			URL url = new URL(API_URL+lang+FOLLOW_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", page);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("user_id", user_id);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getFollowingList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						FriendProfile friend = new FriendProfile();
						// Each followed user's id comes from follow_user_id. follow_fl and country
						// are required and distance is optional, so a row missing country ends the
						// loop with earlier users kept.
						friend.id = obj.getString("follow_user_id");
						friend.nickName = obj.getString("nickname");
						friend.profileUrl = obj.getString("profile_image_url");
						friend.follow = obj.getString("follow_fl");
						friend.country = obj.getString("country");
						if(!obj.isNull("distance"))
							friend.distance = obj.getString("distance");
						profiles.profiles.add(friend);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			profiles.resultCode = RequestResult.WRONG_FORMAT;
		}

		return profiles;
	}
	
	/**
	 * Mirrors getFollowingList against FOLLOWER_LIST. Here page is sent as a string and each
	 * follower's id comes from user_id.
	 */
	public FriendProfileList getFollowerList(int page, int limit, String user_id){
		FriendProfileList profiles = new FriendProfileList();
		try{
			URL url = new URL(API_URL+lang+FOLLOWER_LIST);
			setConnection(url, "POST");

			JSONObject json = new JSONObject();
			json.put("page", "" + page);
			json.put("limit", LIST_DEFAULT_LIMIT);
			json.put("user_id", user_id);
			json.put("my_user_id", preference.getMyUserId());

			Log.e("apilog", "getFollowerList = " + json.toString());
			String params = encrypt(json.toString());
			String stringReturn = jsonParamsToStringReturn(params); 
			JSONObject obj = new JSONObject(stringReturn);

			profiles.resultCode = obj.getString("result_code");
			profiles.message = obj.getString("message");

			try{
				if(profiles.resultCode.equals(RequestResult.SUCCESS)){
					JSONArray data = obj.getJSONArray("result_set");

					for(int i=0; i<data.length(); i++){
						obj = data.getJSONObject(i);
						FriendProfile friend = new FriendProfile();
						friend.id = obj.getString("user_id");
						friend.nickName = obj.getString("nickname");
						// Each row logs the array length and the follower's nickname under apilog
						// as it is read.
						Log.e("apilog", "Result = "+data.length() + " / "+friend.nickName);
						friend.profileUrl = obj.getString("profile_image_url");
						friend.follow = obj.getString("follow_fl");
						friend.country = obj.getString("country");
						if(!obj.isNull("distance"))
							friend.distance = obj.getString("distance");
						profiles.profiles.add(friend);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(SocketTimeoutException e){
			profiles.resultCode = RequestResult.SOCKETTIME_ERROR;
			profiles.message = mContext.getString(R.string.network_error_msg);
		}catch(Exception e){
			// As in getFriendList and getFollowingList, a non-timeout failure returns a non-null
			// list with WRONG_FORMAT instead of null.
			profiles.resultCode = RequestResult.WRONG_FORMAT;
		}

		return profiles;
	}
	

}
