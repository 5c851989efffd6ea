/*
 * Sends a like for one article to the server through GeneralApi and, when the result code matches
 * RequestResult.SUCCESS, sets the article update flags before telling the listener which article
 * was liked. Any other result code becomes a BaseException carrying the server's message. The
 * failure handler adds nothing to the base behaviour, so this task shows no dialog of its own.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;

import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class BoardLikeTask extends BaseAsyncTask<Map<String, String>> {
    String articleId;
    String articleUserId;
    PostTaskListener listener;
    Dialog mDialog;

    public BoardLikeTask(Context context, String articleId, String articleUserId, PostTaskListener listener) {
        super(context);
        this.articleId = articleId;
        this.articleUserId = articleUserId;
        this.listener = listener;
    }

    @Override
    public Map<String, String> call() throws Exception {
        GeneralApi http = new GeneralApi(context);
        Map<String, String> result = http.likeBoard(articleId, articleUserId);
        if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.get("message"));
        }
        return result;
    }

    @Override
    protected void onSuccess(Map<String, String> result) throws Exception {
        super.onSuccess(result);
        // The flags are set before the listener runs, so code reacting to the callback already
        // finds them set.
        UpdateFlags.setArticleUpdateFlags();
        // The listener gets the article id passed to the constructor, not anything read from the
        // response map.
        listener.onSuccess(articleId);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
    }
}
