/*
 * Marks a notice as read through GeneralApi.readNotice and, on success, hands the notice id back
 * to the listener. A non-success result_code becomes a BaseException carrying the server message.
 * Every failure shows a one-button dialog with either that message or the connection-error text,
 * and the listener is not told about failures.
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

public class ReadNoticeTask extends BaseAsyncTask<Map<String, String>> {

	PostTaskListener listener;
	Dialog mDialog;

	String id;

	public ReadNoticeTask(Context context, String id, PostTaskListener listener) {
		super(context);
		this.id = id;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.readNotice(id);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// The listener receives the notice id it was given, not the response map, so the caller
		// knows which notice to mark.
		listener.onSuccess(id);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message;
		if (e instanceof BaseException) {
			message = e.getMessage();
		} else {
			message = context.getString(R.string.temp_connection_err);
		}

		// The dialog reference is stored first, so the click handler can later close this same
		// dialog.
		mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogView.closeDialog(mDialog);
			}
		});
		mDialog.show();
	}
}
