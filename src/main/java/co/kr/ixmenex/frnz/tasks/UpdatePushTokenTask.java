/*
 * Asks GeneralApi to update the push token on the server, taking no arguments from the caller. The
 * listener is called with null on success and with null on failure. No dialog is shown, so any
 * error display is left to the listener.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class UpdatePushTokenTask extends BaseAsyncTask<Void> {

	PostTaskListener listener;

	public UpdatePushTokenTask(Context context, PostTaskListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.updatePushToken();

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return null;
	}

	@Override
	protected void onSuccess(Void result) throws Exception {
		super.onSuccess(result);

		listener.onSuccess(null);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);

		// The exception is not passed on, so the listener only learns that the update failed, not
		// why.
		listener.onException(null);
	}
}
