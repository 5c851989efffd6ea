/*
 * Asks the server, through GeneralApi, to leave the group chatting room with the given id. call()
 * throws a BaseException with the server message unless result_code is RequestResult.SUCCESS. On
 * success the response map, with the room id added, goes to the listener. On failure only a
 * one-button dialog appears and the listener is not called.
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

public class LeaveGroupChattingRoomTask extends BaseAsyncTask<Map<String, String>>
{
	Dialog mDialog;
	PostTaskListener listener;
	String id;
	
	public LeaveGroupChattingRoomTask(Context context, String id, PostTaskListener listener)
	{
		super(context);
		this.id = id;
		this.listener = listener;
	}
	
	@Override
	public Map<String, String> call() throws Exception 
	{
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.leaveGroupChattingRoom(id);
		if(!result.get("result_code").equals(RequestResult.SUCCESS))
		{
			throw new BaseException(result.get("message"));
		}
		return result;
	}
	
	@Override
	protected void onSuccess(Map<String, String> result) throws Exception 
	{
		super.onSuccess(result);
		// The room id is added to the server's response so that the listener can tell which room
		// was left. An "id" key already present in the response is overwritten with the requested
		// id.
		result.put("id", id);
		listener.onSuccess(result);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		super.onException(e);
		
		String message;
		
		// A BaseException shows the server's message; anything else shows the generic
		// connection-error string.
		if(e instanceof BaseException)
			message = e.getMessage();
		else
			message = context.getString(R.string.temp_connection_err);
		
		// mDialog is held in a field so that the click listener can close the dialog it was
		// attached to.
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
