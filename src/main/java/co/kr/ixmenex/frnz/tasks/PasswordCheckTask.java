/*
 * Checks an email and password by sending them through AccountApi.login and reports the outcome to
 * a PostTaskListener. call() turns a non-success result_code into a BaseException, and onSuccess
 * hands the full response map to the listener. A server rejection reaches the listener as the
 * exception object itself. Any other failure shows a connection-error dialog and does not reach
 * the listener.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class PasswordCheckTask extends BaseAsyncTask<Map<String,String>> {

	PostTaskListener listener;
	Dialog mDialog;

	String email, password;

	public PasswordCheckTask(Context context, String email, String password, PostTaskListener listener){
		super(context);
		this.email = email;
		this.password = password;
		this.listener = listener;
	}

	@Override
	public Map<String, String> call() throws Exception {

		AccountApi http = new AccountApi(context);
		Map<String,String> result = http.login(email, password);
		// If the response has no result_code, get returns null and this line throws
		// NullPointerException, which onException then treats as a connection error.
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){

			throw new BaseException(result.get("message"));
		}

		return result;
	}

	@Override
	protected void onSuccess(Map<String,String> result) throws Exception {
		super.onSuccess(result);
		listener.onSuccess(result);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		if (e instanceof BaseException) {
			String msg = e.getMessage();
			// The listener receives the exception object, so it must read the server message from
			// it.
			listener.onException(e);
		} else {
			String msg = context.getString(R.string.temp_connection_err);
			mDialog = DialogView.oneButtonDialogShow(context, msg, context.getString(R.string.confirm), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);					
				}
			});
			mDialog.show();
		}
	}
}
