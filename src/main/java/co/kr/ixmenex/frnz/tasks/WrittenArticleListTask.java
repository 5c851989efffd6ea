/*
 * Loads one page of the articles written by a given user and merges it into a list view. The
 * caller builds the task with a list, its adapter and the empty and list views, sets page and
 * limit with setPageLimit, then runs it. call fetches the page through ListApi, onSuccess merges
 * the rows and toggles the views, and onException shows a one-button dialog. Both outcomes are
 * then passed on to the listener.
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

public class WrittenArticleListTask extends BaseAsyncTask<BoardListDataList> {
	Dialog mDialog;
	PostTaskListener listener;
	ArrayList<BoardListData> list;
	FeedBoardListAdapter mAdapter;
	View empty;
	ListView listView;
	String userId;
	int page,limit;
	public WrittenArticleListTask(Context context, PostTaskListener listener,ArrayList<BoardListData> list,FeedBoardListAdapter mAdapter,View empty,ListView listView,String userId) {
		super(context);
		this.listener=listener;
		this.list=list;
		this.mAdapter = mAdapter;
		this.empty = empty;
		this.listView = listView;
		this.userId=userId;
	}
	
	/**
	 * Must run before execution: page and limit start at 0, and with page 0 the list is appended
	 * to rather than cleared.
	 */
	public void setPageLimit(final int page, final int limit) {
		this.page = page;
		this.limit = limit;
	}
	
	@Override
	public BoardListDataList call() throws Exception {
		ListApi api = new ListApi(context);
		
		BoardListDataList res = api.getWrittenArticleList(userId,page,limit);
		
		// A non-success result code becomes a BaseException carrying the server message, so
		// onException shows that message rather than the generic connection error.
		if(!res.resultCode.equals(RequestResult.SUCCESS)) {
			throw new BaseException(res.message);
		}
		return res;
	}
	
	@Override
	protected void onSuccess(BoardListDataList t) throws Exception {
		super.onSuccess(t);
		
		// Page 1 replaces the rows and later pages append: loading page 1 with 20 rows over 35 old
		// ones leaves 20, while page 2 would leave 55.
		if(page == 1)
		{
			list.clear();
		}
		for(int i=0 ; i<t.data.size() ; i++){
			list.add(t.data.get(i));
		}
		mAdapter.notifyDataSetChanged();
		// Visibility follows the merged list, not this page alone, so an empty later page keeps
		// the earlier rows shown.
		if(list.size() > 0)
		{
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		listener.onSuccess(t);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String errAlert;
		
		if(e instanceof BaseException) {
			errAlert = e.getMessage();
			
		} else {
			errAlert = context.getString(R.string.temp_connection_err);
		}
		
		// The click handler reads the mDialog field, which holds this dialog once this call
		// returns.
		mDialog = DialogView.oneButtonDialogShow(context, errAlert, context.getString(R.string.confirm), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTabActivity.closeDialog(mDialog);
			}
		});
		
		MainTabActivity.showDialog(mDialog);
		
		// The listener receives the same text the dialog shows.
		listener.onException(errAlert);
	}
}
