/*
 * Redeems a recommendation code through GeneralApi.getRecommendReward and gives the listener the
 * current_bean_point value from the response. A non-success result_code becomes a BaseException
 * carrying the server message. Every failure is shown in a one-button dialog, and the listener is
 * not notified of it.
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

public class RecommendRewardTask extends BaseAsyncTask<Map<String, String>> {

	PostTaskListener listener;
	Dialog mDialog;

	String code;

	public RecommendRewardTask(Context context, String code, PostTaskListener listener) {
		super(context);
		this.code = code;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.getRecommendReward(code);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// This passes a String, or null if the response has no current_bean_point entry.
		listener.onSuccess(result.get("current_bean_point"));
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

		// The dialog shows the server message for a BaseException and the generic connection-error
		// text for anything else.
		mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogView.closeDialog(mDialog);
			}
		});
		mDialog.show();
	}
}
