/*
 * Looks up a user profile by email through GeneralApi and forwards the whole response map to the
 * listener when the result code is RequestResult.SUCCESS. Failures show no dialog: the exception
 * itself, a BaseException holding the server's message when the code did not match, goes straight
 * to the listener's onException, leaving any display to the caller.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class GetUserByEmailTask extends BaseAsyncTask<Map<String, String>> {
    String email;
    PostTaskListener listener;

    public GetUserByEmailTask(Context context, String email, PostTaskListener listener) {
        super(context);
        this.email = email;
        this.listener = listener;
    }

    @Override
    public Map<String, String> call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.getUserProfileByEmail(email);
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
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
        // The listener receives the Exception object itself, unlike the list tasks, which pass a
        // message string.
        listener.onException(e);
    }
}
