/*
 * Sends a new nickname and status message for the user's own profile through GeneralApi. call()
 * produces no data and throws a BaseException with the server message when result_code is not
 * SUCCESS. On success it sets the shared UpdateFlags.existingFriendsList flag and then notifies
 * the listener with null. On failure it only shows a one-button dialog with the server message or
 * the connection error text.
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

public class UpdateProfileTask extends BaseAsyncTask<Void> {
	
	Dialog mDialog;
	
	String nickname;
	String message;
	
	PostTaskListener listener;

	public UpdateProfileTask(Context context, String nickname, String message, PostTaskListener listener) {
		super(context);
		this.nickname = nickname;
		this.message = message;
		this.listener = listener;
	}
		
	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String,String> result = http.updateProfile(nickname, message);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return null;
	}

	@Override
	protected void onSuccess(Void result) throws Exception {
		super.onSuccess(result);
		
		// 자신의 정보가 변경되었기 때문에 List를 Update 시킨다
		UpdateFlags.existingFriendsList = true;
		
		// The listener gets null because call() returns nothing. The flag is set first, so it is
		// already true when the listener runs.
		listener.onSuccess(null);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		
		// This local shadows the message field that holds the profile text; the dialog shows only
		// this error text.
		String message = "";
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
