/*
 * Uploads the image at path through ImageApi.uploadPhoto. On success the listener receives only
 * the result_set entry of the response, not the whole map. On failure the listener is told first,
 * with the exception itself. After that, a one-button dialog shows the server message or the
 * generic connection error.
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

public class UploadPhotoTask extends BaseAsyncTask<Map<String, String>> {
	
	Dialog mDialog;
	
	String path;
	
	PostTaskListener listener;

	public UploadPhotoTask(Context context, String path, PostTaskListener listener) {
		super(context);
		this.path = path;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		ImageApi api = new ImageApi(context);
		Map<String, String> result = api.uploadPhoto(path);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// Only the result_set value is handed on; if the response has no such key, Map.get gives
		// the listener null.
		listener.onSuccess(result.get("result_set"));
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		
		// The listener hears about the failure before the dialog is created, and receives the
		// actual exception.
		listener.onException(e);
		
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
