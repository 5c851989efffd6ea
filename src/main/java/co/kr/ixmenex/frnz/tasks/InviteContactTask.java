/*
 * Sends an invitation for one phone number through GeneralApi. On success it reports back the
 * caller-supplied index rather than any server data. call() throws a BaseException with the server
 * message for any result_code other than RequestResult.SUCCESS. On failure a one-button dialog
 * shows either that message or the generic connection-error string, and the listener is not
 * notified.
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

public class InviteContactTask extends BaseAsyncTask<Map<String, String>> 
{
	Dialog mDialog;
	PostTaskListener listener;
	String phone;
	/**
	 * The task never reads this value itself: it is stored at construction and echoed unchanged to
	 * listener.onSuccess.
	 */
	int index;
	
	public InviteContactTask(Context context, String phone, int index, PostTaskListener listener)
	{
		super(context);
		this.phone = phone;
		this.index = index;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.inviteContact(phone);
		if(!result.get("result_code").equals(RequestResult.SUCCESS))
			throw new BaseException(result.get("message"));
		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception 
	{
		super.onSuccess(result);
		listener.onSuccess(index);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);

		String message;
		
		// Only BaseException carries a server message worth showing; other exceptions get the
		// localized fallback text.
		if(e instanceof BaseException)
			message = e.getMessage();
		else
			message = context.getString(R.string.temp_connection_err);

		// The dialog is stored in a field so that the anonymous click listener closes this same
		// dialog.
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
