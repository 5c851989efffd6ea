/*
 * Lets the user pick one friend from a sectioned list and open a one-to-one chat with that friend.
 * onCreate wires the title bar and the row-click and start-button listeners, then starts
 * LoadFriendToChatListTask. On success, that task fills the shared list field, sorts it and
 * installs a NewChatArrayAdapter wrapped in a CharacterSectionListAdapter. A row click stores the
 * friend's numeric id in currentSelectId and passes it to the adapter so the row's select image
 * changes. The start button looks that id up in list, builds a UserProfile, opens the chat room
 * and finishes the activity.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.SectionListView;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.FriendProfileList;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.friend.CharacterSectionListAdapter;
import co.kr.ixmenex.frnz.page.friend.FilterSortList;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class NewChatActivity extends BaseActivity {
    /**
     * Holds the friends received from the server and is sorted in onSuccess. The array adapter is
     * built over this same list object, and the start button searches it by id.
     */
    ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
    private NewChatArrayAdapter arrayAdapter;
    private SectionListView mFriendToChatList;
    private CharacterSectionListAdapter sectionAdapter;
    private View mEmptyView;
    /**
     * Holds the id of the chosen friend, parsed from FriendProfile.id. -1 means nothing is chosen,
     * and then the start button shows a dialog instead of opening a chat.
     */
    int currentSelectId = -1;
    /**
     * Kept in a field so that the confirm button's listener can close the same dialog instance it
     * was shown with.
     */
    Dialog mDialog;
    UserProfile user;

    @Override
    public void onStart() {
        super.onStart();
        trackScreenEvent(R.string.screen_chat, R.string.screen_chat, R.string.chat_invite, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_chat_layout);

        ActionTitle titleBar = new ActionTitle(NewChatActivity.this,
                                               findViewById(R.id.newchat_title),
                ActionTitle.TITLE_THEME_GREEN);
        titleBar.setTitleText(getString(R.string.not_yet));
        titleBar.setCenterAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title's center area scrolls the list back to its first row.
                mFriendToChatList.setSelection(0);
            }
        });
        currentSelectId = -1;
        mEmptyView = findViewById(R.id.newchat_empty_view);
        TextView emptyText = (TextView)findViewById(R.id.simple_empty_text);
        emptyText.setText(R.string.not_yet);
        mFriendToChatList = (SectionListView)findViewById(R.id.friend_to_chat_list);
        mFriendToChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parentView, View clickedView, int position, long id) {
                // Only items that are FriendProfile instances change the selection; any other item
                // type returned by the list's adapter is ignored.
                Object o = ((Adapter) parentView.getAdapter()).getItem(position);
                FriendProfile entry = null;
                if (o instanceof FriendProfile){
                    FriendProfile frnzItem = (FriendProfile)((Adapter) parentView.getAdapter()).getItem(position);
                    entry = frnzItem;
                     // entry.id must be a decimal integer string, because Integer.parseInt throws
                     // NumberFormatException otherwise. Each click replaces the previous choice,
                     // so only one id is held at a time.
                     currentSelectId = Integer.parseInt(entry.id);
                    arrayAdapter.setSelectedFriendToChat(currentSelectId);
                    // Signals a change on the array adapter, whose getView reads the selected id
                    // when rows are next drawn to pick the on or off image.
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        });

        TextView btnStartChat = (TextView) this.findViewById(R.id.start_chat_btn);
        btnStartChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(currentSelectId!=-1) {
                    trackScreenEvent(R.string.screen_chat, R.string.chat_invite, R.string.chat_start, 0);
                    int i = 0;
                    // Linear search that stops at the first entry whose string id equals the
                    // selected id in decimal form. For example, currentSelectId 42 matches id "42"
                    // but not "042".
                    while (i<list.size()){
                        if(list.get(i).id.equals(String.valueOf(currentSelectId))){
                            break;
                        }
                        i++;
                    }
                    // The UserProfile is filled from the matched entry. Only its name, its id as a
                    // string and its picture URL reach openSingleChattingRoom, together with -1 as
                    // the last argument.
                    user = new UserProfile();
                    user.setUserId(list.get(i).id);
                    user.setEmail(list.get(i).email);
                    user.setUserName(list.get(i).nickName);
                    user.setUserPictureUrl(list.get(i).profileUrl);
                    CommonUtils.openSingleChattingRoom(NewChatActivity.this, user.getUserName(), String.valueOf(user.getUserId()), user.getUserPictureUrl(), -1);
                    // Closing the picker after the chat opens means it is not left on the back
                    // stack beneath the chat.
                    finish();
                }
                else{
                    mDialog = DialogView.oneButtonDialogShow(NewChatActivity.this,
                                                             getString(R.string.not_yet),
                                                             getString(R.string.confirm),
                                                             new View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     DialogView.closeDialog(mDialog);
                                                                 }
                                                             });
                    mDialog.show();
                }
            }
        });

        // No adapter is set on the list until the task succeeds, so the list shows no rows and
        // arrayAdapter stays null until then.
        LoadFriendToChatListTask task = new LoadFriendToChatListTask(this);
        task.execute();
    }

    /**
     * Fetches the friend list through ListApi and, on success, fills and sorts list, toggles the
     * empty view and sets up the adapters.
     */
    private class LoadFriendToChatListTask extends BaseAsyncTask<FriendProfileList> {

        LayoutInflater inflater;

        public LoadFriendToChatListTask(Context context) {
            super(context);
            // The inflater is taken from the activity context here and kept for the section
            // adapter built later in onSuccess.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public FriendProfileList call() throws Exception {
            ListApi api = new ListApi(context);
            FriendProfileList result = api.getFriendList();
            if (!result.resultCode.equals(RequestResult.SUCCESS)){
                throw new BaseException(result.message);
            }
            return result;
        }
        protected void onSuccess(FriendProfileList result) throws Exception {
            super.onSuccess(result);
            // Appends to list rather than replacing it. On the first load list starts empty, so it
            // ends up holding exactly the returned profiles.
            for(int i=0; i<result.profiles.size(); i++){
                list.add(result.profiles.get(i));
            }
            // The empty view and the list are swapped by count alone. Sorting afterwards does not
            // change the count.
            if(list.size()>0) {
                mEmptyView.setVisibility(View.GONE);
                mFriendToChatList.setVisibility(View.VISIBLE);
            }else{
                mEmptyView.setVisibility(View.VISIBLE);
                mFriendToChatList.setVisibility(View.GONE);
            }
            FilterSortList sort = new FilterSortList();
            Collections.sort(list, sort.getDefaultComparator());
            // Runs on the already sorted list and returns a count that is handed to the section
            // adapter as its last argument.
            int addNums = sort.makeFriendListAddFavorite(list);
            // The adapter wraps the same list object, so getView shows whatever list holds.
            arrayAdapter = new NewChatArrayAdapter(context, 0, list);
            sectionAdapter = new CharacterSectionListAdapter(inflater, arrayAdapter, addNums);
            mFriendToChatList.setAdapter(sectionAdapter);
        }

        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
}
