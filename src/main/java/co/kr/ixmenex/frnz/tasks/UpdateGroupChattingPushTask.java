/*
 * Sends a group chatting push setting, made of an id plus a flag, through GeneralApi. A response
 * whose result_code is not SUCCESS is turned into a BaseException. On success the raw response map
 * goes to the listener. On failure the listener is not called; instead, a one-button dialog shows
 * either the server message or a generic connection error string.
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

import java.util.Map;

public class UpdateGroupChattingPushTask extends BaseAsyncTask<Map<String, String>>  {
	
    /**
     * Kept in a field because the button's click listener is built before the dialog is assigned,
     * and it reads this field only when clicked.
     */
    Dialog mDialog;
	
	String id;
	String flag;
	PostTaskListener listener;
	
	public UpdateGroupChattingPushTask(Context context, String id, String flag, PostTaskListener listener) {
		super(context);
		this.id = id;
		this.flag = flag;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String,String> result = http.setGroupChattingPush(id, flag);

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
    	// A BaseException here carries the server's own message from call(). Anything else, such
    	// as a network failure, is shown as the generic connection error text.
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
