/*
 * Requests account deletion through GeneralApi with no arguments and reports success to the
 * listener with a null value, since nothing from the response is kept. A non-success result code
 * becomes a BaseException holding the server's message. On failure a one-button dialog shows that
 * message, or the stored connection error text for other exceptions, until its confirm button is
 * tapped.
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

public class DeleteAccountTask extends BaseAsyncTask<Void> {
    PostTaskListener listener;
    Dialog mDialog;

    public DeleteAccountTask(Context context, PostTaskListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.deleteAccount();
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        // The response map is only checked here and never returned, which is why the task's result
        // type is Void.
        return null;
    }

    @Override
    protected void onSuccess(Void result) throws Exception {
        super.onSuccess(result);
        // The listener is called with null, so it must not expect a value from this task.
        listener.onSuccess(null);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // mDialog is assigned from the returned dialog before show() is called, and the click
        // handler closes it through that same field.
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
