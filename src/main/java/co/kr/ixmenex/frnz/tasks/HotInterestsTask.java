/*
 * Fetches the hot-interest list through GeneralApi and reports it to a PostTaskListener. call()
 * throws a BaseException carrying the server's message unless result_code equals
 * RequestResult.SUCCESS. onSuccess hands only the "interest" entry of the response map to the
 * listener, not the whole map. onException passes the exception on after the base handling.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class HotInterestsTask extends BaseAsyncTask<Map<String, String>>
{
	PostTaskListener listener;
	
	public HotInterestsTask(Context context, PostTaskListener listener)
	{
		super(context);
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.getHotInterests();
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
		listener.onSuccess(result.get("interest"));
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);
		listener.onException(e);
	}
}
