/*
 * Removes a user through GeneralApi.removeInterestUser and turns any result_code other than
 * SUCCESS into a BaseException with the server's message. On success the listener is told first,
 * then two UpdateFlags are set for the screens that read them; on failure a one-button dialog
 * shows the server message or a generic connection error.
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
 * Removes a user from the interest list; the listener gets null on success.
 */
public class RemoveInterestUserTask extends BaseAsyncTask<Void>{

	PostTaskListener listener;
	String userId;
	/**
	 * Held so the dialog's confirm button can close the dialog it belongs to.
	 */
	Dialog mDialog;

	public RemoveInterestUserTask(Context context, String userId, PostTaskListener listener) {
		super(context);
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.removeInterestUser(userId);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		// Nothing from the reply is needed, so the task's result and the listener's argument are
		// both null.
		return null;
	}

	protected void onSuccess(Void result) throws Exception{
		super.onSuccess(result);
		listener.onSuccess(null);
		// The same two lists as AddInterestUserTask show this relation.
		UpdateFlags.interestUserList =true;
		UpdateFlags.existingFriendsList =true;
	}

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
