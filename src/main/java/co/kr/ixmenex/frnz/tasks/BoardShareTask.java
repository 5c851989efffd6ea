/*
 * Asks the server through GeneralApi to share one board post, and on success sets the article
 * update flags and hands the post id to the listener. A result code other than
 * RequestResult.SUCCESS becomes a BaseException holding the server's message. On failure a
 * one-button dialog shows either that message or a stored connection error string, and tapping its
 * confirm button closes it.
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
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class BoardShareTask extends BaseAsyncTask<Map<String, String>> {
    String id;
    PostTaskListener listener;
    Dialog mDialog;

    public BoardShareTask(Context context, String id, PostTaskListener listener) {
        super(context);
        this.id = id;
        this.listener = listener;
    }

    @Override
    public Map<String, String> call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.shareBoard(id);
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override
    protected void onSuccess(Map<String, String> result) throws Exception {
        super.onSuccess(result);
        UpdateFlags.setArticleUpdateFlags();
        // The id given to the constructor is passed back, so the caller knows which post was
        // shared without reading the response.
        listener.onSuccess(id);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        // Only a BaseException carries the server's own message; any other exception gets the
        // stored connection error text instead.
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // The click handler reads the mDialog field rather than a local, because the dialog only
        // exists once oneButtonDialogShow has returned and been assigned.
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
