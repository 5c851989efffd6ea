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

public class BoardHideTask extends BaseAsyncTask<Map<String, String>>{

	String id;
	PostTaskListener listener;
	Dialog mDialog;

	public BoardHideTask(Context context, String id,
			PostTaskListener listener) {
		super(context);

		this.id = id;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.hideBoard(id);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		return result;
	}
	
	protected void onSuccess(Map<String, String> result) throws Exception{
		super.onSuccess(result);	
		// Flags are raised before the listener runs, so a listener that reloads articles sees them
		// already set.
		UpdateFlags.setArticleUpdateFlags();
		listener.onSuccess(id);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message = null;
		if(e instanceof BaseException){
			// Only exceptions thrown by call carry server text; others use the connection-error
			// string.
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
