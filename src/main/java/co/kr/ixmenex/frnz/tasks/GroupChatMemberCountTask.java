/*
 * Fetches the member count of a group chat room through GeneralApi and, when the result code is
 * RequestResult.SUCCESS, passes the count value to the listener. Any other result code becomes a
 * BaseException carrying the server's message. On failure a one-button dialog shows that message,
 * or the stored connection error text for other exceptions, and closes on confirm; the listener is
 * not told about the failure.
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

public class GroupChatMemberCountTask extends BaseAsyncTask<Map<String, String>> {
    String roomId;
    PostTaskListener listener;
    Dialog mDialog;

    public GroupChatMemberCountTask(Context context, String roomId, PostTaskListener listener) {
        super(context);
        this.roomId = roomId;
        this.listener = listener;
    }

    @Override
    public Map<String, String> call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.getGroupChatMemberCount(roomId);
        // A non-success result code becomes a BaseException holding the server's message.
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override
    protected void onSuccess(Map<String, String> result) throws Exception {
        super.onSuccess(result);
        // The count is forwarded as the string stored under count, not parsed, so the listener
        // must convert it if it needs a number.
        listener.onSuccess(result.get("count"));
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        // Only a BaseException carries the server's text; any other exception is shown with the
        // stored connection error string.
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // The handler closes the dialog through the mDialog field, which is assigned from
        // oneButtonDialogShow's return value before show() is called.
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
