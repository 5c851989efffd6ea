/*
 * Sends the user's location-info choice (select) through GeneralApi.updateUseLocationInfo.
 * Non-success result codes become a BaseException carrying the server message. On success the
 * listener receives the original select value rather than the server's response map. On failure
 * the listener is not called and a one-button dialog shows the error.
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

public class UpdateUseLocationInfoTask extends BaseAsyncTask<Map<String, String>> {

	Dialog mDialog;

	String select;
	PostTaskListener listener;

	public UpdateUseLocationInfoTask(Context context, String select,
			PostTaskListener listener) {
		super(context);
		this.listener = listener;
		this.select = select;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.updateUseLocationInfo(select);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// The response map is dropped here; the caller gets back the same string it passed to the
		// constructor, so it can apply the choice it just sent.
		listener.onSuccess(select);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);

		String message = "";
		// A server refusal shows the server's message; any other exception shows the generic
		// connection error string.
		if (e instanceof BaseException) {
			message = e.getMessage();
		} else {
			message = context.getString(R.string.temp_connection_err);
		}

		mDialog = DialogView.oneButtonDialogShow(context, message,
				context.getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
					}
				});

		mDialog.show();
	}

}
