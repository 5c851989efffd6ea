/*
 * Sends an email address to AccountApi.findPassword and hands the whole response map to the
 * listener when the result code is RequestResult.SUCCESS. Any other result code becomes a
 * BaseException carrying the server's message. On failure a one-button dialog shows either that
 * message or the stored connection error text, and confirm closes it; the listener is not told
 * about the failure.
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

public class FindPasswordTask extends BaseAsyncTask<Map<String, String>> {
    String email;
    PostTaskListener listener;
    Dialog mDialog;

    public FindPasswordTask(Context context, String email, PostTaskListener listener) {
        super(context);
        this.email = email;
        this.listener = listener;
    }

    @Override
    public Map<String, String> call() throws Exception {
        // AccountApi is used here, unlike the other tasks in this package, which go through
        // GeneralApi or ListApi.
        AccountApi http = new AccountApi(context);
        Map<String, String> result = http.findPassword(email);
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override
    protected void onSuccess(Map<String, String> result) throws Exception {
        super.onSuccess(result);
        // The listener receives the full map, result_code included, rather than a single extracted
        // field.
        listener.onSuccess(result);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        // A BaseException carries the server's message; any other exception is shown with the
        // stored connection error string.
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // The dialog is closed through the mDialog field, which already holds the returned dialog
        // by the time confirm can be tapped.
        mDialog = DialogView.oneButtonDialogShow(context, message,
                context.getString(R.string.confirm),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogView.closeDialog(mDialog);
                    }
                });
        mDialog.show();
    }
}
