/*
 * Accepts a pending friend request from one user through GeneralApi. call treats any result_code
 * other than RequestResult.SUCCESS as a failure and throws a BaseException carrying the server's
 * message. On success the listener gets null and the existing-friends flag is raised. On failure a
 * one-button confirm dialog shows either that server message or a generic connection error.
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

public class AcceptFriendTask extends BaseAsyncTask<Void>{

	PostTaskListener listener;
	String userId;
	/**
	 * Held as a field because the dialog's own click listener has to close it, and a local
	 * variable could not be referenced inside its own initializer.
	 */
	Dialog mDialog;
	
	public AcceptFriendTask(Context context, String userId, PostTaskListener listener) {
		super(context);
		this.userId =userId;
		this.listener =listener;
	}
	
	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.acceptFriend(userId);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			// The server's message entry becomes the dialog text that onException shows for this
			// case.
			throw new BaseException(result.get("message"));
		}
		return null;
	}
	
	protected void onSuccess(Void result) throws Exception{
		super.onSuccess(result);
		listener.onSuccess(null);
		// Raised after the listener has run, so code in the listener still sees the flag's
		// previous value.
		UpdateFlags.existingFriendsList =true;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message = null;
		// Only a BaseException carries server text; any other exception type falls back to the
		// localized temp_connection_err string.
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
