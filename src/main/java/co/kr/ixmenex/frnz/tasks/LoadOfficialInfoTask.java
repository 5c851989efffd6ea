/*
 * Loads the commercial interest detail for one interest id through GeneralApi and forwards the
 * CommercialInterestData to the listener. call() throws a BaseException with the server message
 * when resultCode is not RequestResult.SUCCESS. On failure a one-button dialog shows that message,
 * or the generic connection-error string for other exception types, and the listener is not told.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.CommercialInterestData;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

public class LoadOfficialInfoTask extends BaseAsyncTask<CommercialInterestData>
{
	Dialog mDialog;
	PostTaskListener listener;
	String interestId;
	
	public LoadOfficialInfoTask(Context context, String interestId, PostTaskListener listener)
	{
		super(context);
		this.interestId = interestId;
		this.listener = listener;
	}
	
	@Override
	public CommercialInterestData call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		CommercialInterestData result = http.getCommercialInterestDetail(interestId);
		if(!result.resultCode.equals(RequestResult.SUCCESS))
		{
			throw new BaseException(result.message);
		}
		return result;
	}

	@Override
	protected void onSuccess(CommercialInterestData result) throws Exception 
	{
		super.onSuccess(result);
		listener.onSuccess(result);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);
		String message;
		// Only BaseException messages come from the server; other exceptions use the localized
		// connection-error text.
		if(e instanceof BaseException)
			message = e.getMessage();
		else
			message = context.getString(R.string.temp_connection_err);
		
		// The dialog is assigned to a field so that the anonymous click listener can close this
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
