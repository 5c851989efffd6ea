/*
 * Loads one page of a user's like list through ListApi and writes it into a list, adapter and
 * views that the caller owns. setPageLimit should be called before the task runs, since call()
 * reads page and limit from fields that are otherwise 0. On success the page is merged into the
 * shared list, the adapter is refreshed, and either the list view or the empty view is shown. On
 * failure a dialog is shown through MainTabActivity, and the listener gets the message string.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class LikeListTask extends BaseAsyncTask<BoardListDataList>
{
	Dialog mDialog;
	PostTaskListener listener;
	ArrayList<BoardListData> list;
	FeedBoardListAdapter mAdapter;
	ListView listView;
	View empty;
	
	// request params
	int page;
	/**
	 * page is 1-based: only page 1 clears the list before adding results.
	 */
	int limit;
	String userId;
	
	public static String FEED_SORT_DATE = "date";
	public static String FEED_SORT_LIKE = "like";
	
	public LikeListTask(Context context, PostTaskListener listener,
						ArrayList<BoardListData> list, 
						FeedBoardListAdapter mAdapter,
						View empty, ListView listView, String userId)
	{
		super(context);
		this.listener = listener;
		this.list = list;
		this.mAdapter = mAdapter;
		this.empty = empty;
		this.listView = listView;
		this.userId = userId;
	}
	
	/**
	 * Both values are sent unchanged to ListApi.getLikeList on the next call().
	 */
	public void setPageLimit(int page, int limit)
	{
		this.page = page;
		this.limit = limit;
	}
	
	@Override
	public BoardListDataList call() throws Exception 
	{
		ListApi http = new ListApi(context);
		
		// api call
		BoardListDataList result = http.getLikeList(page, limit, userId);
		
		if(!result.resultCode.equals(RequestResult.SUCCESS))
			throw new BaseException(result.message);
		
		return result;
	}
	
	@Override
	protected void onSuccess(BoardListDataList result) throws Exception 
	{
		super.onSuccess(result);

		// the first page replaces the list, later pages append to it
		if(page == 1) list.clear();
		// For example, if the list holds 20 items and page 2 returns 10, the list grows to 30; if
		// page 1 returns 10, the list resets to 10.
		for(int i=0; i<result.data.size(); i++)
		{
			list.add(result.data.get(i));
		}
		// The adapter is notified after the shared list is mutated, so the view reflects the
		// merged contents.
		mAdapter.notifyDataSetChanged();
		
		// Visibility follows the merged list, not this page: an empty later page keeps the list
		// view visible when earlier items exist.
		if(list.size() > 0)
		{
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else
		{
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);
		String message;
		
		if(e instanceof BaseException)
			message = e.getMessage();
		else
			message = context.getString(R.string.temp_connection_err);
		
		// This dialog is shown and closed through MainTabActivity's static helpers rather than
		// directly.
		mDialog = DialogView.oneButtonDialogShow(context, 
											   message, 
											   context.getString(R.string.confirm), 
											   new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainTabActivity.closeDialog(mDialog);
			}
		});
		MainTabActivity.showDialog(mDialog);
		
		// The listener receives the displayed text, which may be the localized fallback rather
		// than a server message.
		listener.onException(message);
	}
}
