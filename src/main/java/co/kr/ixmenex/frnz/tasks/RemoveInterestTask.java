/*
 * Removes an interest through GeneralApi.removeInterest and then leaves the matching group chat
 * room. On success it raises UpdateFlags.interestMyList, passes the response map to the listener,
 * and starts a LeaveGroupChattingRoomTask without a progress indicator. That task's listener then
 * removes the group chat from the local database. If removal fails, a dialog shows the server
 * message or the connection-error text, and no chat room is left.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class RemoveInterestTask extends BaseAsyncTask<Map<String, String>> {

	PostTaskListener listener;
	Dialog mDialog;

	String interestId;

	public RemoveInterestTask(Context context, String interestId, PostTaskListener listener) {
		super(context);
		this.interestId = interestId;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.removeInterest(interestId);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		UpdateFlags.interestMyList = true;
		listener.onSuccess(result);
		// The leave task starts only after removal succeeds, and its result goes to
		// LeaveGroupChattingRoomListener, not to this task's listener.
		new LeaveGroupChattingRoomTask(context, interestId, new LeaveGroupChattingRoomListener()).showProgress(false).execute();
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

	/**
	 * It is an inner class so it can reach the outer task's context for DataBaseManager. It
	 * expects a Map<String, String> result whose id entry names the chat to exit, and any other
	 * result type fails the cast. Failures of the leave task fall to the default onException,
	 * which does nothing, so the local chat entry stays.
	 */
	class LeaveGroupChattingRoomListener extends PostTaskListener {
		@Override
		public void onSuccess(Object _result) {
			Map<String, String> result = (Map<String, String>) _result;
			String interestId = result.get("id");

			DataBaseManager db = new DataBaseManager(context);
			db.exitGroupChat(interestId);
		}
	}
}
