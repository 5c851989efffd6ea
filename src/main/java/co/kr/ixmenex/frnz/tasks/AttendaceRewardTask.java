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

public class AttendaceRewardTask extends BaseAsyncTask<Map<String, String>>{

	PostTaskListener listener;
	/**
	 * Stored as a field so the confirm button's anonymous handler can close this exact dialog.
	 */
	Dialog mDialog;
	
	public AttendaceRewardTask(Context context, PostTaskListener listener) {
		super(context);
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result =  http.getAttendanceReward();
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		return result;
	}
	
	protected void onSuccess(Map<String, String> result) throws Exception{
		super.onSuccess(result);
		// Only the current_bean_point string is forwarded; it is null if the server omits that
		// key.
		listener.onSuccess(result.get("current_bean_point"));		
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message = null;
		// A BaseException here always comes from call with the server's message entry as its text.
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
