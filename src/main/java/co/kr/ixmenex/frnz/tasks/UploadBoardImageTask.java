/*
 * Uploads the image at path for a board post through ImageApi.boardUploadImage. A result_code
 * other than SUCCESS becomes a BaseException holding the server message. On success the full
 * response map is handed to the listener. On failure the listener is not called, and a one-button
 * dialog shows either the server message or the generic connection error.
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

public class UploadBoardImageTask extends BaseAsyncTask<Map<String, String>>{
	
	/**
	 * Kept in a field so the click handler, created before the dialog is assigned, can close it
	 * later.
	 */
	Dialog mDialog;
	String path;	
	PostTaskListener listener;

	public UploadBoardImageTask(Context context, String path, PostTaskListener listener) {
		super(context);
		
		this.path = path;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		ImageApi api = new ImageApi(context);
		Map<String, String> result = api.boardUploadImage(path);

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
    	// A BaseException carries the text the server sent; any other failure is shown as the
    	// generic connection error.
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
