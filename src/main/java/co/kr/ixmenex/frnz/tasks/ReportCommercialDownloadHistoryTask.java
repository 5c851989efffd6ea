package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

import org.json.JSONArray;

/**
 * Sends the installs of advertised apps recorded in the db (DataBaseManager.getInstalledApp) to
 * the server from the hourly receiver; nothing is shown either way.
 */
public class ReportCommercialDownloadHistoryTask extends BaseAsyncTask<Map<String, String>> {

	JSONArray history;

	public ReportCommercialDownloadHistoryTask(Context context, JSONArray history) {
		super(context);
		// The history array is sent exactly as the caller built it.
		this.history = history;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.reportCommercialDownloadHistory(history);
		// A non-success code fails the task with the server's message. This class has no
		// onException, so nothing here reports the failure.
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}
		return result;
	}
}
