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

public class AddInterestTask extends BaseAsyncTask<Map<String, String>>{

	PostTaskListener listener;
	String interest;
	/**
	 * A field, not a local, so the click handler built in the same statement can refer to it.
	 */
	Dialog mDialog;
	
	public AddInterestTask(Context context, String interest, PostTaskListener listener) {
		super(context);
		this.interest = interest;
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.addInterest(interest);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		// The full map goes back, so the listener can read any extra fields the server returns
		// beyond result_code and message.
		return result;
	}
	
	protected void onSuccess(Map<String, String> result) throws Exception{
		super.onSuccess(result);
		// Set before the listener is notified, so a listener that checks interestMyList already
		// sees it raised.
		UpdateFlags.interestMyList =true;
		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message = null;
		if(e instanceof BaseException){
			message =e.getMessage();
		}	else{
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
