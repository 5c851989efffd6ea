/*
 * Asks the server, through GeneralApi, to identify a user of interest by id, and reports either
 * the remaining bean balance or the failure. call() turns RequestResult.NOT_ENOUGH_BEANS into a
 * TerminateException and any other non-success code into a BaseException. onException tells these
 * apart by type. A TerminateException reaches the listener as onException(null) with no dialog.
 * Every other failure shows a one-button dialog and does not call the listener.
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

public class IdentifyInterestUserTask extends BaseAsyncTask<Map<String, String>>
{
	Dialog mDialog;
	PostTaskListener listener;
	String userId;
	
	public IdentifyInterestUserTask(Context context, String userId, PostTaskListener listener)
	{
		super(context);
		this.userId = userId;
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.identifyInterestUser(userId);
		// NOT_ENOUGH_BEANS is tested before the success check so that it takes its own path
		// instead of the generic BaseException branch; the empty TerminateException message is
		// never displayed.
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
		// The listener receives only the remain_bean_point string, not the full response.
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
			// BaseException messages come from the server response; any other exception type gets
			// the generic connection-error string.
			if(e instanceof BaseException)
				message = e.getMessage();
			else
				message = context.getString(R.string.temp_connection_err);

			// The dialog is kept in a field so that the anonymous click listener can close this
			// same dialog.
			mDialog = 
					DialogView.oneButtonDialogShow(context, 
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
