/*
 * Sends an offerwall mint recharge, identified by key, through GeneralApi.rechargeOfferwallMint.
 * On success the listener receives the mint string. On any failure it receives the same amount
 * parsed as an Integer, and no dialog is shown.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class RechargeOfferwallMintTask extends BaseAsyncTask<Void> {

	PostTaskListener listener;

	String mint;
	String key;

	public RechargeOfferwallMintTask(Context context, String mint, String key, PostTaskListener listener) {
		super(context);
		this.mint = mint;
		this.key = key;
		this.listener = listener;
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.rechargeOfferwallMint(mint, key);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}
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
		// mint must hold a decimal integer such as "100", because parseInt throws
		// NumberFormatException from this handler for anything else.
		listener.onException(Integer.parseInt(mint));
	}
}
