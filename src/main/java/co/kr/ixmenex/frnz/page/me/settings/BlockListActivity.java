/*
 * Shows the list of blocked users and lets each one be unblocked. onCreate sets up the title bar
 * and the empty-state view, binds the list to a BlockListAdapter, then runs BlockListTask.
 * BlockListListener refills the list, rebuilds the block-notification list in preferences and
 * switches between the list and the empty view. An unblock confirmed in the adapter comes back
 * through BlockListUpdateListener, which runs ReleaseUserTask. On success, ReleaseUserListener
 * updates preferences and reloads the whole page.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.tasks.BlockListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.ReleaseUserTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class BlockListActivity extends BaseActivity {
    private ListView mBlockList;
    /**
     * The adapter gets this same instance in makeList, and the listeners clear and refill it in
     * place. Assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<UserProfile> list = new ArrayList<UserProfile>();
    Dialog mDialog;
    private BlockListAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_block);

        ActionTitle at = new ActionTitle(this, findViewById(R.id.set_block_title), ActionTitle.TITLE_THEME_GREEN);
        at.setTitleText(getString(R.string.blocked_users));
        at.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
            public void onClick(View v) {
                BlockListActivity.this.finish();
            }
        });

        mEmptyView = findViewById(R.id.block_empty_view);
        ((TextView) findViewById(R.id.simple_empty_text)).setText(R.string.no_block_list);

        // Must run before loadPage, because loadPage calls mBlockList.setSelection and the fetch
        // listener calls mAdapter.notifyDataSetChanged.
        makeList();

        loadPage();
    }

    private void makeList() {
        // listview
        mBlockList = (ListView) findViewById(R.id.block_list_view);
        mAdapter = new BlockListAdapter(this, list, new BlockListUpdateListener());
        mBlockList.setAdapter(mAdapter);
    }

    class BlockListUpdateListener extends ChangeListAdapterListener {
        @Override
        public void updateList(int position) {
            // The row index is handed to the task, and ReleaseUserListener reads its success
            // result back as that index to find the same entry.
            new ReleaseUserTask(BlockListActivity.this, list.get(position).getUserId(), position, new ReleaseUserListener())
                    .showProgress(true).execute();
        }
    }

    private void loadPage() {
        // Scrolls back to the top before every fetch, including the reload after an unblock.
        mBlockList.setSelection(0);
        new BlockListTask(this, new BlockListListener()).showProgress(true).execute();
    }

    class ReleaseUserListener extends PostTaskListener {

        @Override
        public void onSuccess(Object result) {
            trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_block,
                    R.string.tracksettings_block_release);

            // The list still holds the pre-release entries here, because it is only refreshed by
            // loadPage below, so list.get(position) is the user just released.
            int position = (Integer) result;
            preference.removeBlockNotiList(String.valueOf(list.get(position).getUserId()));

            if (list.get(position).isFriend()) {
                // The friend count is kept in preferences as a string, so it is parsed,
                // incremented and stored back: "12" becomes "13". parseInt throws if the stored
                // value is not numeric.
                int num = Integer.parseInt(preference.getMyFriendsNum());
                num++;
                preference.setMyFriendsNum(String.valueOf(num));
            }

            // The released row is not removed locally; the full refetch replaces the list and
            // rebuilds the notification block list.
            loadPage();

        }
    }

    class BlockListListener extends PostTaskListener {

        @Override
        public void onSuccess(Object result) {
            UserProfileList upList = (UserProfileList) result;

            // Cleared and re-added from the fetched profiles, so the stored block list matches
            // exactly the users this fetch returned.
            preference.clearBlockNotiList();

            list.clear();

            for (int i = 0; i < upList.profiles.size(); i++) {
                list.add(upList.profiles.get(i));

                preference.addBlockNotiList(String.valueOf(upList.profiles.get(i).getUserId()));
            }

            // 데이터 변경 되었다고 알려줌
            mAdapter.notifyDataSetChanged();

            // An empty result shows the empty-state text and hides the list; otherwise the
            // reverse.
            if (list.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mBlockList.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mBlockList.setVisibility(View.GONE);
            }

        }

        @Override
        public void onException(Object result) {
            Exception e = (Exception) result;
            String err = "";
            // A BaseException's own message is shown as is; any other exception gets the generic
            // connection error text.
            if (e instanceof BaseException) {
                err = e.getMessage();
            } else {
                err = getString(R.string.temp_connection_err);
            }

            mDialog = DialogView.oneButtonDialogShow(BlockListActivity.this, err, getString(R.string.confirm),
                    new OnClickListener() {
                        public void onClick(View v) {
                            DialogView.closeDialog(mDialog);
                        }
                    });
            mDialog.show();
        }
    }
}
