/*
 * Reports an ad install tap: call() sends interestId through GeneralApi and raises a BaseException
 * on a non-SUCCESS result_code. There is no listener, and neither onSuccess nor onException is
 * overridden, so the base class alone handles the outcome.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

/**
 * Reports a tap on an advertised app's install button; nothing is shown either way.
 */
public class TrackCommercialTask extends BaseAsyncTask<Map<String, String>> {

	String interestId;

	public TrackCommercialTask(Context context, String interestId) {
		super(context);
		this.interestId = interestId;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.trackCommercial(interestId);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}
		return result;
	}
}
