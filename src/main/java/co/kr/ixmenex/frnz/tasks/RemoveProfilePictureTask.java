/*
 * Deletes the profile picture through GeneralApi.removeProfilePicture and treats any result_code
 * other than SUCCESS as a BaseException carrying the server message. On success the whole reply
 * map goes to the listener, then existingFriendsList is flagged; on failure a one-button dialog
 * shows that message or a generic connection error.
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

/**
 * Deletes my profile picture; success also marks the friends list as needing a reload.
 */
public class RemoveProfilePictureTask extends BaseAsyncTask<Map<String, String>> {

	/**
	 * Held so the dialog's confirm button can close the dialog it belongs to.
	 */
	Dialog mDialog;

	PostTaskListener listener;

	public RemoveProfilePictureTask(Context context, PostTaskListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.removeProfilePicture();

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);

		// Unlike the photo tasks, the whole reply map goes to the listener, and this happens
		// before the flag is set.
		listener.onSuccess(result);

		// My picture shows in the friends list, so it reloads.
		UpdateFlags.existingFriendsList = true;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);

		String message = "";
		// A BaseException's text comes from the server reply; any other exception shows the
		// generic connection string.
		if(e instanceof BaseException){
			message = e.getMessage();
		}else {
			message = context.getString(R.string.temp_connection_err);
		}

		mDialog = DialogView.oneButtonDialogShow(context,
				message, context.getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
					}
				});

		mDialog.show();
	}
}
