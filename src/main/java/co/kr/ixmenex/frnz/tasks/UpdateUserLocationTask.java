/*
 * Sends a GeneralApi.updateUserLocation request that takes no caller input and has no listener. A
 * non-success result code becomes a BaseException with the server message. Both callbacks only
 * defer to the base class, so this task shows and reports nothing itself.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class UpdateUserLocationTask extends BaseAsyncTask<Void> {

	public UpdateUserLocationTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.updateUserLocation();

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return null;
	}

	@Override
	protected void onSuccess(Void result) throws Exception {
		super.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
	}
}
