/*
 * Loads one user's profile through GeneralApi.getUserProfile, sending fromRanking along with the
 * user id. A non-success result code becomes a BaseException carrying the server message. On
 * success the response map goes straight to the listener. On any failure the listener is called
 * with null and no dialog is shown.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class UserProfileTask extends BaseAsyncTask<Map<String, String>> {

	public static final String RANKING = "ranking";

	int page;
	int limit;

	PostTaskListener listener;
	String userId;
	String fromRanking;

	boolean viewUpdate;

	public UserProfileTask(Context context, String userId,
			String fromRanking, PostTaskListener listener) {
		super(context);
		this.userId = userId;
		this.listener = listener;
		this.fromRanking = fromRanking;
	}

	public void setPageLimit(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.getUserProfile(userId, fromRanking);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);

		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);

		// The error itself is dropped, so the listener cannot tell a server refusal from a
		// connection failure.
		listener.onException(null);
	}

}
