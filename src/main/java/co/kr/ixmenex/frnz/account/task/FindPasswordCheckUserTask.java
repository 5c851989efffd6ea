/*
 * Sends an email and phone pair to AccountApi.findPasswordCheckUser and reports whether the server
 * accepts it. call() returns the reply only when result_code equals RequestResult.SUCCESS;
 * otherwise it throws BaseException with the server's message. Success calls the listener with
 * null, so the caller learns only that the check passed.
 */
package co.kr.ixmenex.frnz.account.task;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class FindPasswordCheckUserTask extends BaseAsyncTask<Map<String, String>> {

    String email;
    String phone;
    PostTaskListener listener;
    Dialog mDialog;


    public FindPasswordCheckUserTask(Context context, String email, String phone, PostTaskListener l) {
        super(context);

        this.email = email;
        this.phone = phone;
        this.listener = l;


    }

    @Override
    public Map<String, String> call() throws Exception {
        AccountApi http = new AccountApi(context);
        // Both values are sent unchecked, empty strings included, and only the returned
        // result_code decides success.
        Map<String, String> result = http.findPasswordCheckUser(email, phone);
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override protected void onSuccess(Map<String, String> result) throws Exception{
        super.onSuccess(result);
        listener.onSuccess(null);
    }

    @Override protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        // Every failure shows a dialog with either the server message or temp_connection_err; the
        // listener receives no call.
        String msg = null;
        if (e instanceof BaseException) {
            msg = e.getMessage();
        } else {
            msg = context.getString(R.string.temp_connection_err);
        }

        mDialog = DialogView.oneButtonDialogShow(context, msg, context.getString(R.string.confirm),
                new View.OnClickListener() { @Override public void onClick(View v) {
                    DialogView.closeDialog(mDialog);
                } });
        mDialog.show();

    }

}
