/*
 * Loads one page of a user's followers through ListApi into a caller-owned list that the given
 * FollowerListAdapter is notified about, then switches between the list view and an empty-state
 * view. setPageLimit has to be called before the task runs: page and limit otherwise stay at
 * Java's default of 0, and only page 1 clears the list. The list, adapter and both views come from
 * the caller and are changed in place. The listener gets the raw page result on success and the
 * displayed message on failure.
 */
package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.FriendProfileList;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.me.FollowerListAdapter;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class FollowerListTask extends BaseAsyncTask<FriendProfileList> {
    PostTaskListener listener;
    FollowerListAdapter mAdapter;
    /**
     * Paging starts at 1: page 1 replaces the list contents, while any other page appends to them.
     */
    int page, limit;
    String userId, type;
    ListView listView;

    ArrayList<FriendProfile> list;

    Dialog mDialog;
    View empty;

    public static String FEED_SORT_LIKE = "like";
    public static String FEED_SORT_DATE = "date";

    public FollowerListTask(Context context, PostTaskListener listener, ArrayList<FriendProfile> list,
                         FollowerListAdapter mAdapter, View empty, ListView listView, String userId, String type) {
        super(context);
        this.listener = listener;
        this.list = list;
        this.mAdapter = mAdapter;
        this.empty = empty;
        this.listView = listView;
        this.userId = userId;
        this.type = type;
    }

    /**
     * This is the only place page and limit are set, so it must come before the task runs.
     */
    public void setPageLimit(int page, int limit) {
        this.page = page;
        this.limit = limit;
    }

    @Override
    public FriendProfileList call() throws Exception {
        ListApi api = new ListApi(context);
        FriendProfileList result = api.getFollowerList(page, limit, userId);
        // A result code other than RequestResult.SUCCESS becomes a BaseException carrying the
        // result's message.
        if (!result.resultCode.equals(RequestResult.SUCCESS)) {
            throw new BaseException(result.message);
        }
        return result;
    }

    @Override
    protected void onSuccess(FriendProfileList result) throws Exception {
        super.onSuccess(result);
        // Example: page 1 with 20 profiles leaves exactly those 20; a later run with page 2
        // returning 15 more brings the list to 35, because only page 1 clears first.
        if (page == 1) {
            list.clear();
        }
        // Profiles are appended one at a time, in server order, to the list instance passed into
        // the constructor.
        for (int i = 0; i < result.profiles.size(); i++) {
            list.add(result.profiles.get(i));
        }
        // The empty check after this notify uses the combined size, so a later page that returns
        // nothing still keeps earlier rows visible.
        mAdapter.notifyDataSetChanged();
        if (list.size() > 0) {
            empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // The listener is called last, after the list and views already reflect the new page.
        listener.onSuccess(result);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        String message = "";
        // A BaseException carries the server's message; any other exception gets the stored
        // connection error string.
        if (e instanceof BaseException) {
            message = e.getMessage();
        } else {
            message = context.getString(R.string.temp_connection_err);
        }

        // Showing and closing go through MainTabActivity's static helpers here instead of calling
        // show() on the dialog directly.
        mDialog = DialogView.oneButtonDialogShow(context, message,
                context.getString(R.string.confirm),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MainTabActivity.closeDialog(mDialog);
                    }
                });
        MainTabActivity.showDialog(mDialog);
        // The listener receives the same text the dialog displays, after the dialog has been
        // requested.
        listener.onException(message);
    }
}
