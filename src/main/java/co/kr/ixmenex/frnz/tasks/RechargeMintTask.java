/*
 * Sends a mint recharge together with its order id through GeneralApi.rechargeMint. On success the
 * listener gets the mint string back. Any failure, server or otherwise, calls
 * listener.onException(null), so no message or dialog comes from this task.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class RechargeMintTask extends BaseAsyncTask<Void> {

	PostTaskListener listener;

	String mint;
	String orderId;

	public RechargeMintTask(Context context, String mint, String orderId, PostTaskListener listener) {
		super(context);
		this.mint = mint;
		this.orderId = orderId;
		this.listener = listener;
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.rechargeMint(mint, orderId);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}
		// Nothing is carried to onSuccess, which reports the mint field instead of a response.
		return null;
	}

	@Override
	protected void onSuccess(Void result) throws Exception {
		super.onSuccess(result);
		listener.onSuccess(mint);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		listener.onException(null);
	}
}
