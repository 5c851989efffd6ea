/*
 * Fetches the profile returned by getMyProfile through GeneralApi, copies its fields into
 * PreferencesManager, and tells the listener only the init_contacts_fl value. call() throws a
 * BaseException with the server message unless result_code is RequestResult.SUCCESS. onSuccess
 * stores the preferences before it notifies the listener, so the listener can read the fresh
 * values from the same PreferencesManager. Failures reach the listener as onException(null), with
 * no dialog and without the base class's onException.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class LoadMyProfileTask extends BaseAsyncTask<Map<String,String>> 
{
	PreferencesManager preference;
	PostTaskListener listener;
	
	public LoadMyProfileTask(Context context, PreferencesManager preference, PostTaskListener listener)
	{
		super(context);
		this.preference = preference;
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.getMyProfile();
		if(!result.get("result_code").equals(RequestResult.SUCCESS))
		{
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception 
	{
		super.onSuccess(result);
		
		setMyPreferences(result);
		// The listener gets only the init_contacts_fl string; everything else must be read back
		// from preferences.
		listener.onSuccess(result.get("init_contacts_fl"));
	}
	
	/**
	 * Copies response values into preferences one key at a time. Each value is passed on as the
	 * string received, except attend_cnt, which is parsed to int.
	 */
	private void setMyPreferences(Map<String, String> map)
	{
		preference.setMyNickname(map.get("nickname"));
		preference.setMyTodayVisitCount(map.get("today_visit_cnt"));
		preference.setNewFriendRequest(map.get("is_new_friend_request"));
		preference.setNewVisitor(map.get("is_new_visitor"));
		preference.setNewInterestUser(map.get("is_new_interest_user"));

		preference.setMyBirthyear(map.get("birth_year"));	
		preference.setMyBirthmonth(map.get("birth_month"));	
		preference.setMyBirthday(map.get("birth_day"));
		
		// Integer.parseInt throws NumberFormatException if attend_cnt is absent or not a decimal
		// integer. In that case the setters after this line are skipped, and the listener is not
		// notified from onSuccess.
		preference.setAttendanceDays(Integer.parseInt(map.get("attend_cnt")));		// attendance days
		preference.setAttendanceValid(map.get("attend_flag"));
		
		// my info
		preference.setMyUserCode(map.get("user_cd"));				// user code
		preference.setMyTotalVisitCount(map.get("visit_cnt"));		// total visit count
		preference.setMyProfileMsg(map.get("profile_message"));		// profile message
		preference.setMyEmail(map.get("email"));
		preference.setLattepoint(map.get("latte_point"));
		preference.setUseLocationInfo(map.get("use_my_location_fl"));
		preference.setMyGender(map.get("gender"));
		preference.setMyCountry(map.get("country"));
		preference.setMyLanguage(map.get("language"));
		
		// my point info
		preference.setBeans(map.get("bean_point"));				// current bean
		
		// my picture url
		preference.setMyProfilePictureUrl(map.get("profile_image_url"));		// profile image
		preference.setMyProfileOrigPictureUrl(map.get("profile_image_org_url"));
		
		// ranking , interests
		preference.setMyRanking(map.get("ranking"));				// my ranking
		preference.setMyInterests(map.get("interest"));			// my interests
		preference.setMyPhotos(map.get("photos"));					// photos
		
		preference.setMyFriendsNum(map.get("friend_cnt"));
		
		preference.setUseInvited(map.get("refer_friend_fl"));
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		// The exception itself is dropped, so the listener only learns that loading failed, not
		// why.
		listener.onException(null);
	}
}
