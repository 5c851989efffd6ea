/*
 * Asks GeneralApi whether the given user is a friend and passes the boolean answer to the
 * listener. No result code is checked, and failures get only the base handling, so this task shows
 * the user nothing when the request fails.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;

public class FriendCheckTask extends BaseAsyncTask<Boolean> {
    String userId;
    PostTaskListener listener;

    public FriendCheckTask(Context context, String userId, PostTaskListener listener) {
        super(context);
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public Boolean call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        // The primitive answer is boxed to Boolean on return to match the task's result type.
        boolean result = http.isFriend(userId);
        return result;
    }

    @Override
    protected void onSuccess(Boolean result) throws Exception {
        super.onSuccess(result);
        listener.onSuccess(result);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
    }
}
