/*
 * Deletes one photo through GeneralApi.removePhoto and fails with a BaseException that carries the
 * server message unless result_code is SUCCESS. On success only the result_set value is passed on,
 * not the whole reply; on failure a one-button dialog shows that message or a generic connection
 * error.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

/**
 * Deletes one album photo and hands the remaining photo list (result_set, a JSON array string) to
 * the listener.
 */
public class RemovePhotoTask extends BaseAsyncTask<Map<String, String>> {

	/**
	 * Held so the dialog's confirm button can close the dialog it belongs to.
	 */
	Dialog mDialog;

	String photoId;

	PostTaskListener listener;

	public RemovePhotoTask(Context context, String photoId, PostTaskListener listener) {
		super(context);
		this.photoId = photoId;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.removePhoto(photoId);

		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String, String> result) throws Exception {
		super.onSuccess(result);
		// The listener gets a string, or null if the reply has no result_set.
		listener.onSuccess(result.get("result_set"));
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);

		// A BaseException's text comes from the server reply; any other exception shows the
		// generic connection string.
		String message = "";
		if(e instanceof BaseException){
			message = e.getMessage();
		}else {
			message = context.getString(R.string.temp_connection_err);
		}

		mDialog = DialogView.oneButtonDialogShow(context,
				message, context.getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
					}
				});

		mDialog.show();
	}
}
