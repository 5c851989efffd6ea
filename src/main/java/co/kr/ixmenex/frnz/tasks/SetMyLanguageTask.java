package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

/**
 * Sends my language code to the server. The listener stores it (or stops asking) on success and
 * hears about failures; no dialog is shown, as MainTabActivity runs this silently at start.
 */
public class SetMyLanguageTask extends BaseAsyncTask<Map<String, String>> {

	PostTaskListener listener;

	String language;

	public SetMyLanguageTask(Context context, String language, PostTaskListener listener) {
		super(context);
		this.language = language;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.setMyLanguage(language);
		// A reply without "result_code" throws NullPointerException, which reaches the listener as
		// a non-BaseException.
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}
		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// The listener gets the code that was sent, not the response.
		listener.onSuccess(language);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		// Server refusals (BaseException) and transport errors both arrive here, and the listener
		// is the only place either surfaces.
		listener.onException(e);
	}
}
