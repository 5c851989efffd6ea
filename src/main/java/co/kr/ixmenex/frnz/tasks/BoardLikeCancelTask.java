package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class BoardLikeCancelTask extends BaseAsyncTask<Map<String, String>>{

	String id;
	PostTaskListener listener;
	Dialog mDialog;

	public BoardLikeCancelTask(Context context, String id,
				PostTaskListener listener) {
		super(context);
		this.id = id;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {

		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.likeCancelBoard(id);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		return result;
	}

	protected void onSuccess(Map<String, String> result) throws Exception{
		super.onSuccess(result);	
		UpdateFlags.setArticleUpdateFlags();
		// The post id is forwarded so the caller can update that item's like state.
		listener.onSuccess(id);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// Nothing beyond the base handling runs, so a failed cancel leaves the caller's displayed
		// state unchanged.
		super.onException(e);		
	}

}
