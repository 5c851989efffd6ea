/*
 * Fetches one board article by id through GeneralApi and passes the whole response map to the
 * listener. call() throws a BaseException with the server message unless result_code is
 * RequestResult.SUCCESS. Errors are forwarded to the listener without any dialog.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class LoadBoardDetailTask extends BaseAsyncTask<Map<String, String>> 
{
	Dialog mDialog;
	PostTaskListener listener;
	String articleId;
	
	public LoadBoardDetailTask(Context context, String articleId, PostTaskListener listener)
	{
		super(context);
		this.articleId = articleId;
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		
		Map<String,String> result = http.getBoardDetail(articleId);
		// Calling equals on the constant means that a missing result_code counts as failure and
		// produces a BaseException rather than a NullPointerException.
		if(!RequestResult.SUCCESS.equals(result.get("result_code"))){
			throw new BaseException(result.get("message"));
		}
		
		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception 
	{
		super.onSuccess(result);
		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);
		listener.onException(e);
	}
}
