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

public class BoardAccuseTask extends BaseAsyncTask<Map<String, String>>{

	String id;
	String content;
	/**
	 * Passed to accuseBoard unchanged; this class places no limits on its value.
	 */
	int type;
	PostTaskListener listener;
	Dialog mDialog;
	public BoardAccuseTask(Context context, String id, String content, int type,
			PostTaskListener listener) {
		super(context);
		this.id = id;
		this.content = content;
		this.type =type;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.accuseBoard(id, content, type);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		return result;
	}
	
	protected void onSuccess(Map<String, String> result) throws Exception{
		super.onSuccess(result);
		// The id given to the constructor is echoed back; the response map returned by call is not
		// forwarded.
		listener.onSuccess(id);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);	
		String message = null;
		if(e instanceof BaseException){
			// Server-side rejections surface with the server's own wording.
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
