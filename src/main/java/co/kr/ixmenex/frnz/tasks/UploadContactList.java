/*
 * Sends a JSONArray of contacts, together with the bulk flag, to GeneralApi.uploadContact. A
 * non-success result code becomes a BaseException with the server message. Both callbacks only
 * defer to the base class, so this task has no listener and shows no dialog.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

import org.json.JSONArray;

public class UploadContactList extends BaseAsyncTask<Void>{
	JSONArray array;
	/**
	 * Passed unchanged to uploadContact, which decides what it means.
	 */
	boolean bulk;
	
	public UploadContactList(Context context, JSONArray array, boolean bulk) {
		super(context);
		this.array = array;
		this.bulk = bulk;
	}

	@Override
	public Void call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.uploadContact(array, bulk);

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
