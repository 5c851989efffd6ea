/*
 * Loads one page of the news feed from ListApi and merges it into a list and adapter owned by the
 * caller, switching between the list view and an empty placeholder view. Callers set page and
 * limit, and optionally the sort or interest id, before the task runs. call() fetches the page and
 * checks the result code. onSuccess replaces the list on page 1 and appends on later pages.
 * onException shows server errors in a dialog. The listener hears about both outcomes: with the
 * feed result on success, or with a message string on failure.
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

public class NewsfeedListTask extends BaseAsyncTask<BoardListDataList> {

	/**
	 * Sort values a caller can pass to the constructors or to setSortType; the sort string is
	 * forwarded unchanged to getFeedList.
	 */
	public static String FEED_SORT_DATE = "date";
	public static String FEED_SORT_LIKE = "like";

	PostTaskListener listener;
	/**
	 * The list is changed in place, and each change is followed by mAdapter.notifyDataSetChanged,
	 * so it is expected to be the same list object that mAdapter displays.
	 */
	ArrayList<BoardListData> list;
	FeedBoardListAdapter mAdapter;
	View empty;
	ListView listView;
	String userId;
	String sort;
	String distance;
	String interestId;
	/**
	 * page and limit stay 0 until setPageLimit is called, and page 1 is the only value that clears
	 * the list before new items are added.
	 */
	int page;
	int limit;
	Dialog mDialog;

	/**
	 * This short form leaves distance and interestId null, so getFeedList receives null for both
	 * unless setInterestId is called.
	 */
	public NewsfeedListTask(Context context, PostTaskListener listener, ArrayList<BoardListData> list, FeedBoardListAdapter mAdapter, View empty,
					ListView listView, String userId, String sort) {
		super(context);
		this.listener = listener;
		this.list = list;
		this.mAdapter = mAdapter;
		this.empty = empty;
		this.listView = listView;
		this.userId = userId;
		this.sort = sort;
	}

	public NewsfeedListTask(Context context, PostTaskListener listener, ArrayList<BoardListData> list, FeedBoardListAdapter mAdapter, View empty,
					ListView listView, String userId, String sort, String distance, String interestId) {
		super(context);
		this.listener = listener;
		this.list = list;
		this.mAdapter = mAdapter;
		this.empty = empty;
		this.listView = listView;
		this.userId = userId;
		this.sort = sort;
		this.distance = distance;
		this.interestId = interestId;
	}

	/**
	 * 현재 페이지, 페이지 리미트 설정
	 * 
	 * @param page
	 * @param limit
	 */
	public void setPageLimit(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	/**
	 * 리스트 sort type 변경
	 * 
	 * @param sort
	 */
	public void setSortType(String sort) {
		this.sort = sort;
	}

	public void setInterestId(String interestId) {
		this.interestId = interestId;
	}

	@Override
	public BoardListDataList call() throws Exception {
		ListApi api = new ListApi(context);
		// userId is stored but not sent.
		BoardListDataList result = api.getFeedList(interestId, page, limit, this.distance, sort);

		// A non-success result code becomes a BaseException carrying the server message, which
		// onException then shows in a dialog.
		if (!result.resultCode.equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.message);
		}

		return result;
	}

	@Override
	protected void onSuccess(BoardListDataList result) throws Exception {
		super.onSuccess(result);
		// An interest id of "-1" skips merging: the list is emptied, the empty view is shown, and
		// the listener still receives the fetched result. Any other value, including null, takes
		// the merge path.
		if (!"-1".equals(interestId)) {
			// Page 1 replaces whatever was loaded before, while any later page appends its items
			// after the ones already in the list.
			if (page == 1)
				list.clear();

			for (int i = 0; i < result.data.size(); i++) {
				list.add(result.data.get(i));
			}
			mAdapter.notifyDataSetChanged();

			if (list.size() > 0) {
				empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				// The list view is hidden when empty and shown again here when items exist.
				empty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			listener.onSuccess(result);
		}else{
			list.clear();
			mAdapter.notifyDataSetChanged();

			if (list.size() > 0) {
				empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				empty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			listener.onSuccess(result);
		}
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message;
		// Only server errors get a dialog; any other failure passes the generic connection-error
		// string to the listener without showing one.
		if (e instanceof BaseException) {
			message = e.getMessage();

			mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainTabActivity.closeDialog(mDialog);					
				}
			});
			MainTabActivity.showDialog(mDialog);
		} else {
			message = context.getString(R.string.temp_connection_err);
		}
		listener.onException(message);
	}
}
