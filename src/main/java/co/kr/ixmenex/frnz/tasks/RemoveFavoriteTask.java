/*
 * Removes a favorite friend, identified by userId, through GeneralApi.removeFavoriteFriend. On
 * success it calls the listener with null and raises UpdateFlags.existingFriendsList. A
 * non-success result_code becomes a BaseException. Every failure shows a one-button dialog with
 * the server message or the connection-error text, and the listener is not notified.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class RemoveFavoriteTask extends BaseAsyncTask<Void> {

	PostTaskListener listener;
	Dialog mDialog;

	String userId;

	public RemoveFavoriteTask(Context context, String userId, PostTaskListener listener) {
		super(context);
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.removeFavoriteFriend(userId);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return null;
	}

	@Override
	protected void onSuccess(Void result) throws Exception {
		super.onSuccess(result);
		listener.onSuccess(null);

		// Only existingFriendsList is raised here, unlike ReleaseUserTask, which also raises
		// interestUserList.
		UpdateFlags.existingFriendsList = true;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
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
