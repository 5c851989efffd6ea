/*
 * Fetches the issue tag list through ListApi and forwards the whole BoardListDataList to the
 * listener. A result code other than RequestResult.SUCCESS becomes a BaseException carrying the
 * response message. Any exception is passed to the listener without a dialog.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

public class LoadIssueTagsTask extends BaseAsyncTask<BoardListDataList> 
{
	PostTaskListener listener;
	public LoadIssueTagsTask(Context context, PostTaskListener listener)
	{
		super(context);
		this.listener = listener;
	}
	
	@Override
	public BoardListDataList call() throws Exception 
	{
		ListApi http = new ListApi(context);
		BoardListDataList result = http.getIssueTagList();
		// resultCode is compared against SUCCESS, so any other server code, including unknown
		// ones, counts as failure.
		if(!result.resultCode.equals(RequestResult.SUCCESS))
		{
			throw new BaseException(result.message);
		}
		return result;
	}
	
	@Override
	protected void onSuccess(BoardListDataList result) throws Exception 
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
