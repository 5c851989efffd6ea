/*
 * Looks up the interest id for a hashtag through GeneralApi and, when the result code is
 * RequestResult.SUCCESS, passes only the interest_id value to the listener. Any other result code
 * becomes a BaseException carrying the server's message. On failure a one-button dialog shows that
 * message, or the stored connection error text for other exceptions, and closes on confirm; the
 * listener is not called on failure.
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

public class GetInterestIdbyHashTagTask extends BaseAsyncTask<Map<String, String>> {
    String hashTag;
    PostTaskListener listener;
    Dialog mDialog;

    public GetInterestIdbyHashTagTask(Context context, String hashTag, PostTaskListener listener) {
        super(context);
        this.hashTag = hashTag;
        this.listener = listener;
    }

    @Override
    public Map<String, String> call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.getInterestIdByHashTag(hashTag);
        // A non-success result code becomes a BaseException holding the server's message.
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override
    protected void onSuccess(Map<String, String> result) throws Exception {
        super.onSuccess(result);
        // Only the interest_id entry is forwarded; if the response has no such key, Map.get
        // returns null and the listener receives null.
        listener.onSuccess(result.get("interest_id"));
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        // A BaseException supplies the server's message; any other exception is shown with the
        // stored connection error string.
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // The click handler closes the dialog through mDialog, which holds the returned dialog
        // before show() runs.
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
