/*
 * Loads one page of the visitor list through ListApi and merges it into a list that the caller
 * owns and displays through VisitorListAdapter. call() sends whatever page and limit were last
 * given to setPageLimit, or 0 and 0 if it was never called. On success, page 1 replaces the list
 * and later pages append to it. The adapter is then refreshed, and either the list view or the
 * empty view is shown. On failure a dialog is shown through MainTabActivity and the listener gets
 * the error text.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.me.VisitorListAdapter;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class VisitorListTask extends BaseAsyncTask<UserProfileList> {

	public static String FEED_SORT_LIKE = "like";
	public static String FEED_SORT_DATE = "date";

	int page;
	int limit;

	PostTaskListener listener;
	Dialog mDialog;
	/**
	 * Mutated in place rather than replaced, so the caller's reference to this list stays the one
	 * being updated.
	 */
	ArrayList<UserProfile> list;
	VisitorListAdapter mAdapter;
	View empty;
	ListView listView;

	public VisitorListTask(Context context, PostTaskListener listener,
			ArrayList<UserProfile> list, VisitorListAdapter mAdapter,
			View empty, ListView listView) {
		super(context);
		this.listener = listener;
		this.list = list;
		this.mAdapter = mAdapter;
		this.empty = empty;
		this.listView = listView;
	}
	
	public void setPageLimit(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	@Override
	public UserProfileList call() throws Exception {
		ListApi api = new ListApi(context);
		UserProfileList result = api.getVisitorList(page, limit);

		if (!result.resultCode.equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.message);
		}
		return result;
	}

	@Override
	protected void onSuccess(UserProfileList result) throws Exception {
		super.onSuccess(result);

		// Page 1 starts over so a refresh does not duplicate rows. For example, with 20 rows
		// shown, a page-1 result of 5 rows leaves 5, while a page-2 result of 5 rows leaves 25.
		if (page == 1) {
			list.clear();
		}

		for (int i = 0; i < result.profiles.size(); i++) {
			list.add(result.profiles.get(i));
		}

		// Runs after all new rows are added, so the adapter is refreshed once per page rather than
		// once per row.
		mAdapter.notifyDataSetChanged();

		// Visibility follows the merged list, not just this page. A later page that returns 0
		// profiles still keeps the list view visible if earlier rows exist.
		if (list.size() > 0) {
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);

		String message = "";
		if (e instanceof BaseException) {
			message = e.getMessage();
		} else {
			message = context.getString(R.string.temp_connection_err);
		}

		mDialog = DialogView.oneButtonDialogShow(context, message,
				context.getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed, and shown below, through the MainTabActivity
						// helpers rather than DialogView.closeDialog and Dialog.show.
						MainTabActivity.closeDialog(mDialog);
					}
				});
		MainTabActivity.showDialog(mDialog);
		
		// The listener receives the same text the dialog shows, not the exception, and only after
		// the dialog has been shown.
		listener.onException(message);
	}
}
