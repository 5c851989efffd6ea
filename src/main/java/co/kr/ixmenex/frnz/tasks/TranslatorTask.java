/*
 * Sends a text and a language-pair code to GeneralApi.translate in the background and hands back
 * the reply map. call() rejects a non-SUCCESS result_code with a BaseException. Otherwise it adds
 * the requested type to the map, so the listener, which gets the whole map, can tell which request
 * a translation answers. On failure the listener is told first, then a one-button dialog shows the
 * server's message or the generic connection error.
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
 * Translates a text. type is a TranslatorActivity language pair (e.g. 100 Korean to English) or
 * 10000 for auto-detect into my language. The listener gets a map with "text" (the translation)
 * and "type" (the given type as a string).
 */
public class TranslatorTask extends BaseAsyncTask<Map<String, String>> {

	PostTaskListener listener;
	Dialog mDialog;

	String text;
	int type;

	public TranslatorTask(Context context, String text, int type, PostTaskListener listener) {
		super(context);
		this.text = text;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {
		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.translate(text, type);
		if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
			throw new BaseException(result.get("message"));
		}
		// The type is stored as a string because the map holds only strings; for example, type 100
		// becomes "100" and overwrites any "type" key the server sent.
		result.put("type", String.valueOf(type));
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
		listener.onException(e);

		String message;
		if (e instanceof BaseException) {
			message = e.getMessage();
		} else {
			message = context.getString(R.string.temp_connection_err);
		}

		mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogView.closeDialog(mDialog);
			}
		});
		mDialog.show();
	}
}
