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
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class BoardInterestTask extends BaseAsyncTask<BoardListDataList>{

	public static String FEED_SORT_DATE = "date";
	public static String FEED_SORT_LIKE = "like";
	
	PostTaskListener listener;
	Dialog mDialog;
	int page;
	int limit;
	View empty;
	ListView listView;
	String interestId;
	
	/**
	 * Shared with the caller's adapter; this task changes its contents directly rather than
	 * building a new list.
	 */
	ArrayList<BoardListData> list;
	FeedBoardListAdapter mAdapter; 
	
	public BoardInterestTask(Context context,
			PostTaskListener listener, ArrayList<BoardListData> list, FeedBoardListAdapter mAdapter,
			View empty, ListView listView, String interestId) {
		super(context);
		this.listener =listener;
		this.list =list;
		this.mAdapter = mAdapter;
		this.empty = empty;
		this.listView = listView;
		this.interestId =interestId;
	}
	

	
	/**
	 * Must be called before the task runs; otherwise page and limit keep Java's default of 0.
	 */
	public void setPageLimit(int page, int limit){
		this.page =page;
		this.limit =limit;
	}
	
	@Override
	public BoardListDataList call() throws Exception {
		
		ListApi api = new ListApi(context);
		BoardListDataList result = api.getBoardList("", interestId, page, limit);
		if(!result.resultCode.equals(RequestResult.SUCCESS)){
			throw new BaseException(result.message);
		}
		return result;
	}
	
	protected void onSuccess(BoardListDataList t) throws Exception{
		super.onSuccess(t);		
		// Only page 1 resets, so a fresh load replaces old rows. Page 2 with 10 earlier items and
		// 5 new ones ends with 15.
		if(page ==1){
			list.clear();
		}
		
		for(int i =0; i< t.data.size(); i++){
			list.add(t.data.get(i));
		}
		
		mAdapter.notifyDataSetChanged();
		
		// With page 1 returning no items the list is empty, so the placeholder is shown and the
		// list view is hidden.
		if(list.size() >0){
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		 
		// Called after the view update, so the listener sees the merged list and can check the
		// page size, for example.
		listener.onSuccess(t);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message = null;
		if(e instanceof BaseException){
			message =e.getMessage();
		} else{
			message = context.getString(R.string.temp_connection_err);
		}			
		mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogView.closeDialog(mDialog);
                }
            });
        mDialog.show();		
	}
	
}
