/*
 * Fetches the friend list through ListApi and copies the returned friend ids into
 * PreferencesManager. call() throws a BaseException carrying the server message whenever the
 * result code is not SUCCESS. As a result, onSuccess only ever receives a successful list. It then
 * rebuilds the stored ids from scratch, so ids that are no longer in the list do not stay stored.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;
import android.view.LayoutInflater;

import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.FriendProfileList;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class UpdateFriendListTask extends BaseAsyncTask<FriendProfileList>{
	
	LayoutInflater inflater;
	PreferencesManager preference;

	public UpdateFriendListTask(Context context,
			PreferencesManager preference) {
		super(context);
		inflater = LayoutInflater.from(context);
		
		this.preference = preference;
	}

	@Override
	public FriendProfileList call() throws Exception {
		ListApi api = new ListApi(context);
		FriendProfileList result = api.getFriendList();

		// Any non-success code becomes a BaseException with the server's own message, so a failed
		// request never returns a list.
		if (!result.resultCode.equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.message);
		}
		return result;
	}

	@Override
	protected void onSuccess(FriendProfileList result) throws Exception {
		super.onSuccess(result);
		ArrayList<FriendProfile> list = result.profiles;
		// An empty list clears the stored friends; a non-empty list clears them first and then adds
		// the ids.
		if(list.size() == 0){
			preference.clearFriendList();
		}else{
			preference.clearFriendList();
			// Ids are added in the order the server sent them, one addFriendList call each. For
			// example, profiles with ids a, b and c give three calls, in that order, after the
			// clear.
			for(int i=0; i<list.size(); i++){
				preference.addFriendList(list.get(i).id);
			}
		}
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
	}
}
