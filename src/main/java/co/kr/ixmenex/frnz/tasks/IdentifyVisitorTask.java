/*
 * Asks the server, through GeneralApi, to identify a visitor by user id and reports the remaining
 * bean balance. call() maps RequestResult.NOT_ENOUGH_BEANS to a TerminateException and any other
 * non-success code to a BaseException holding the server message. onException passes a
 * TerminateException to the listener as onException(null) with no dialog. Every other failure
 * shows a one-button dialog instead and never reaches the listener.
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
import co.kr.ixmenex.frnz.util.TerminateException;

import java.util.Map;

public class IdentifyVisitorTask extends BaseAsyncTask<Map<String, String>>
{
	Dialog mDialog;
	PostTaskListener listener;
	String userId;
	
	public IdentifyVisitorTask(Context context, String userId, PostTaskListener listener)
	{
		super(context);
		this.userId = userId;
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.identifyVisitor(userId);
		// The bean shortage is checked first so that it is never reported through the generic
		// BaseException branch.
		if(result.get("result_code").equals(RequestResult.NOT_ENOUGH_BEANS))
			throw new TerminateException("");
		else if(!result.get("result_code").equals(RequestResult.SUCCESS))
			throw new BaseException(result.get("message"));
		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception 
	{
		super.onSuccess(result);
		// Only the remain_bean_point value is forwarded, as a string.
		listener.onSuccess(result.get("remain_bean_point"));
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);
		if(e instanceof TerminateException)
		{
			listener.onException(null);
		}
		else
		{
			String message;
			// Server-side failures show the server message; all other exception types fall back to
			// the generic connection-error string.
			if(e instanceof BaseException)
				message = e.getMessage();
			else
				message = context.getString(R.string.temp_connection_err);
			
			// mDialog is a field so that the click listener can reach and close the dialog it
			// belongs to.
			mDialog = DialogView.oneButtonDialogShow(context, 
												   message, 
												   context.getString(R.string.confirm), 
												   new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}
}
