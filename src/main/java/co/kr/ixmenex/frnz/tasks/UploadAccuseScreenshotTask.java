/*
 * Uploads the image at path through ImageApi.userAccuseUploadImage. The response map is returned
 * when result_code is SUCCESS; otherwise a BaseException carrying the server message is thrown
 * instead. On success the whole map goes to the listener. On failure the listener is not called,
 * and a one-button dialog shows the server message or the generic connection error.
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

import java.util.Map;

public class UploadAccuseScreenshotTask extends BaseAsyncTask<Map<String, String>>{
	
	/**
	 * Kept in a field so the click handler, created before the dialog exists, can close it once
	 * assigned.
	 */
	Dialog mDialog;
	String path;
	
	PostTaskListener listener;

	public UploadAccuseScreenshotTask(Context context, String path, PostTaskListener listener) {
		super(context);
		
		this.path = path;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		ImageApi api = new ImageApi(context);
		Map<String, String> result = api.userAccuseUploadImage(path);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		
		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		
		String message = "";
    	// A server refusal keeps its own message; other exceptions fall back to the connection
    	// error string.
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
