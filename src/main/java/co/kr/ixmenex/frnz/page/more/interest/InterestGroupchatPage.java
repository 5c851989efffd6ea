/*
 * Runs inside the host InterestPage and offers entry to the interest's group chat. The enter view
 * opens GroupChattingRoom with the interest name and id only when the user's saved interests
 * include this interest; otherwise it shows a one-button notice. The member count is fetched again
 * on every resume and shown with a unit suffix.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.page.more.groupchat.GroupChattingRoom;
import co.kr.ixmenex.frnz.tasks.GroupChatMemberCountTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

public class InterestGroupchatPage extends BaseActivity
{
    View enter;
    /**
     * Held in a field so the notice's own button listener can close it.
     */
    Dialog mDialog;
    TextView memberNum;

    String interest;
    String id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_groupchat_page);

        // Like the other interest tabs, this needs InterestPage as its parent to get the interest
        // name and id.
        InterestPage root = (InterestPage)getParent();
        interest = root.getInterestName();
        id = root.getInterestId();

        enter = findViewById(R.id.enter_groupchat);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Entry requires the stored interests' subject to contain this interest's name;
                // everyone else gets the notice.
                if(preference.getMyInterests().subject.contains(interest))
                {
                    trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
                            R.string.interests_groupchat_enter,0);
                    Intent i = new Intent(InterestGroupchatPage.this, GroupChattingRoom.class);
                    i.putExtra("interest_name",interest);
                    i.putExtra("interest_id",id);
                    startActivity(i);
                }
                else
                {
                    mDialog = DialogView.oneButtonDialogShow(InterestGroupchatPage.this,
                            InterestGroupchatPage.this.getString(R.string.not_yet),
                            InterestGroupchatPage.this.getString(R.string.confirm), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            DialogView.closeDialog(mDialog);
                        }
                    });

                    mDialog.show();
                }
            }
        });

        memberNum = (TextView)findViewById(R.id.group_chatting_num);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
                R.string.interests_groupchat,0);

        // load the member count of the chat room
        new GroupChatMemberCountTask(this, id, new GroupChatMemberCountListener()).showProgress(true).execute();
    }

    class GroupChatMemberCountListener extends PostTaskListener
    {
        @Override
        public void onSuccess(Object obj)
        {
            // The task hands back the count as a String, which is shown followed by the localized
            // unit text.
            memberNum.setText(((String)obj)+getString(R.string.member_count_unit));
        }
    }
}
