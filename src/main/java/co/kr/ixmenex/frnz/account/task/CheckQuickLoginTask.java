/*
 * Asks the server whether quick login applies and hands the email it returns to the listener.
 * call() throws BaseException with the server message whenever result_code differs from
 * RequestResult.SUCCESS.
 */
package co.kr.ixmenex.frnz.account.task;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class CheckQuickLoginTask extends BaseAsyncTask<Map<String, String>> {

    PostTaskListener listener;


    public CheckQuickLoginTask(Context context, PostTaskListener l) {
        super(context);

        this.listener = l;

    }

    @Override
    public Map<String, String> call() throws Exception {
        AccountApi http = new AccountApi(context);
        Map<String, String> result = http.checkQuickLogin();
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override protected void onSuccess(Map<String, String> result) throws Exception{
        super.onSuccess(result);

        // Only the email entry of the reply is forwarded; a reply lacking that key delivers null.
        listener.onSuccess(result.get("email"));
    }

    @Override protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        // Every failure, from the server or elsewhere, reaches the listener as onException(null)
        // with no dialog, so the caller cannot tell them apart.
        listener.onException(null);
    }

}
