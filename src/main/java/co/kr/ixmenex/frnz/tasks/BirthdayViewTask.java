package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class BirthdayViewTask extends BaseAsyncTask<Map<String, String>>{

	PostTaskListener listener;

	int page;
	int limit;
	boolean viewUpdate;
	
	public final static String RANKING ="ranking";
	
	String viewFlag;
	public BirthdayViewTask(Context context, String viewFlag, PostTaskListener listener) {
		super(context);
		this.viewFlag =viewFlag;
		this.listener = listener;
	}

	/**
	 * Only stores page and limit; call reads neither value.
	 */
	public void setPageLimit(int page, int limit){
		this.page =page;
		this.limit =limit;
	}

	@Override
	public Map<String, String> call() throws Exception {

		GeneralApi http = new GeneralApi(context);
		// Only viewFlag is sent with the request.
		Map<String, String> result = http.requestBirthdayView(viewFlag);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		
		return result;
	}
	
	protected void onSuccess(Map<String, String> t) throws Exception{
		super.onSuccess(t);		
		listener.onSuccess(t);
	}
	
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		// The exception itself is dropped, so the listener cannot tell server errors from other
		// failures.
		listener.onException(null);
	}
	
}
