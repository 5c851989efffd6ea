/*
 * Deletes one board image on the server through GeneralApi.boardDeleteImage, identified by its
 * thumbnail and full URL, and on success reports the thumbnail to the listener. A non-success
 * result code becomes a BaseException with the server's message. On failure a one-button dialog
 * shows either that message or the stored connection error string and dismisses itself when its
 * confirm button is tapped.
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

public class DeleteBoardImageTask extends BaseAsyncTask<Void> {
    PostTaskListener listener;
    String url, thumb;
    Dialog mDialog;

    /**
     * Thumbnail comes first and URL second, the same order the API call uses; both are String, so
     * the compiler cannot catch them being swapped.
     */
    public DeleteBoardImageTask(Context context, String thumb, String url, PostTaskListener listener) {
        super(context);
        this.listener = listener;
        this.thumb = thumb;
        this.url = url;
    }

    @Override
    public Void call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.boardDeleteImage(thumb, url);
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return null;
    }

    @Override
    protected void onSuccess(Void result) throws Exception {
        super.onSuccess(result);
        // The thumbnail is the key handed back; the URL is not reported.
        listener.onSuccess(thumb);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        // Only BaseException carries text from the server; any other exception falls back to the
        // stored connection error string.
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // The listener refers to the mDialog field because the dialog is not yet assigned when the
        // listener object is built.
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
