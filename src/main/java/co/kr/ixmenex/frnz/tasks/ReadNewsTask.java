/*
 * Marks a news item as read through GeneralApi.readNews and reports back to the listener with the
 * list position instead of the response. A non-success result_code becomes a BaseException. Every
 * failure, whether from the server or not, is shown in a one-button dialog, and the listener is
 * not told about it.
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

public class ReadNewsTask extends BaseAsyncTask<Map<String, String>> {

	PostTaskListener listener;
	Dialog mDialog;

	String index;
	/**
	 * The position is not sent to the server; it is only echoed back on success so the caller can
	 * update that row.
	 */
	int position;

	public ReadNewsTask(Context context, String index, int position, PostTaskListener listener) {
		super(context);
		this.index = index;
		this.position = position;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.readNews(index);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// The response map is dropped, and the listener receives the boxed position.
		listener.onSuccess(position);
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

		// mDialog is assigned before any click can happen, so the click handler closes the same
		// dialog it belongs to.
		mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogView.closeDialog(mDialog);
			}
		});
		mDialog.show();
	}
}
