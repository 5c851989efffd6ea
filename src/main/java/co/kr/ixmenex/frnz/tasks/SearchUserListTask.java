/*
 * Searches users by keyword off the main thread through ListApi. call() turns a null reply into a
 * plain Exception and a non-SUCCESS resultCode into a BaseException with the server's message, so
 * onException can tell the two apart. On failure the listener is told before the one-button error
 * dialog is built, so the caller can reset its list whatever happens with the dialog.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

/**
 * Searches users by keyword and hands the UserProfileList to the listener; failures reach the
 * listener too, so the caller can reset its list.
 */
public class SearchUserListTask extends BaseAsyncTask<UserProfileList> {

	PostTaskListener listener;
	Dialog mDialog;

	String keyword;

	public SearchUserListTask(Context context, String keyword, PostTaskListener listener) {
		super(context);
		this.keyword = keyword;
		this.listener = listener;
	}

	@Override
	public UserProfileList call() throws Exception {
		ListApi api = new ListApi(context);
		UserProfileList result = api.searchUserList(keyword);
		// searchUserList returns null on a failure other than a timeout.
		if (result == null) {
			// A plain Exception carries no message, so the dialog falls back to the
			// temp_connection_err text.
			throw new Exception();
		}
		if (!result.resultCode.equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.message);
		}
		return result;
	}

	@Override
	protected void onSuccess(UserProfileList result) throws Exception {
		super.onSuccess(result);
		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		// The listener is called first, so the caller's state is reset before any dialog work
		// starts.
		listener.onException(e);

		String message;
		if (e instanceof BaseException) {
			message = e.getMessage();
		} else {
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
