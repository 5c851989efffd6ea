package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

public class BlockListTask extends BaseAsyncTask<UserProfileList>{

	PostTaskListener listener;
	
	public BlockListTask(Context context, PostTaskListener listener) {
		super(context);
		this.listener =listener;
	}
	
	@Override
	public UserProfileList call() throws Exception {
		
		ListApi api = new ListApi(context);
		// Unlike the map-based tasks, the status is read from the resultCode and message fields of
		// the returned object.
		UserProfileList result = api.getBlockList();
		if(!result.resultCode.equals(RequestResult.SUCCESS)){
			throw new BaseException(result.message);
		}
		return result;
	}
	
	protected void onSuccess(UserProfileList t) throws Exception{
		super.onSuccess(t);		
		listener.onSuccess(t);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		listener.onException(e);	
	}
	
}
