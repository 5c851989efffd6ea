/*
 * Uploads the image at path as the user's profile picture through ImageApi.uploadProfilePicture.
 * Non-success result codes become a BaseException with the server message. On success the listener
 * receives the whole response map, and only afterwards is UpdateFlags.existingFriendsList set. On
 * failure the listener is not called and a one-button dialog shows the error.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.api.ImageApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class UploadProfilePictureTask extends BaseAsyncTask<Map<String, String>> {
	
	Dialog mDialog;
	
	String path;
	
	PostTaskListener listener;

	public UploadProfilePictureTask(Context context, String path, PostTaskListener listener) {
		super(context);
		
		this.path = path;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		ImageApi api = new ImageApi(context);
		Map<String, String> result = api.uploadProfilePicture(path);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		
		// This runs before the flag below is set, so this task has not yet raised the flag while
		// the listener callback is running.
		listener.onSuccess(result);
		
		// 자신의 profile 사진이 수정되면 reload 한다
		UpdateFlags.existingFriendsList = true;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		
		String message = "";
    	// The server's message is shown for a BaseException; other exceptions show the generic
    	// connection error string.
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
