/*
 * A chat-info screen that shows the chat partner's nickname, a notification switch and a
 * delete-messages button. onCreate reads the partner's address from the intent and sets the switch
 * from the preference ignore list. onClick then flips the switch and updates that list, or asks
 * for confirmation before clearing the room in the database. The switchOn field must match list
 * membership as set in onCreate, because each click only inverts it.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;

public class ChatRoomInfoActivity extends BaseActivity implements OnClickListener {

	EditText searchEdit;
	View clearBtn, editorCover;
	ImageView switchImg;
	boolean switchOn = true;
	String email;
	
	Dialog mDialog;

	@Override
	public void onStart(){	
		super.onStart();
		trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_info, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_info);
		
		email = getIntent().getStringExtra("email");
		email = email.replace("#", "@");
		
		ActionTitle titleBar = new ActionTitle(this, 
				this.findViewById(R.id.chatinfo_title), ActionTitle.TITLE_THEME_GREEN);
		
		titleBar.setTitleText(getString(R.string.not_yet));
		titleBar.setRightAction(R.drawable.close_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		editorCover = this.findViewById(R.id.chat_info_cover);
		// Swallows clicks on the cover so they do not reach the views below
		editorCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		searchEdit = (EditText) this.findViewById(R.id.chat_info_editor);
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The nested if has no braces, so the emptiness test runs only when focus is lost.
				// Text that trims to "" brings the cover back, while any typed text leaves it
				// hidden.
				if(hasFocus == false)
				if(searchEdit.getText().toString().trim().equals(""))
				{	
					editorCover.setVisibility(View.VISIBLE);
				}
			}
		});
		
		clearBtn = this.findViewById(R.id.chat_info_editor_clear);
		clearBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		
		// The nickname is written into the same chat_info_cover view found above, so the layout
		// must make that cover a TextView or this cast fails.
		TextView tTxt = (TextView) this.findViewById(R.id.chat_info_cover);
		tTxt.setText(getIntent().getStringExtra("nickname"));
		
		switchImg = (ImageView) this.findViewById(R.id.chat_noti_switch);
		switchImg.setOnClickListener(this);
		
		// An address on the ignore list means notifications are off for this partner, so the
		// switch starts in the off image with switchOn false.
		if(preference.getIgnoreNotiChatterList().contains(email))
		{
			switchImg.setImageResource(R.drawable.settings_toggle_off);
			switchOn = false;
		}
		else
		{
			switchImg.setImageResource(R.drawable.settings_toggle_on);
			switchOn = true;
		}
		
		tTxt = (TextView) this.findViewById(R.id.delete_message_btn);
		tTxt.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		
		// Both the switch and the delete button register this activity as their listener, so the
		// view id picks the branch.
		if(v.getId() == R.id.chat_noti_switch)
		{
			// The flag is inverted first. Its new value then decides the tracking event, the
			// toggle image, and whether the address is removed from or added to the ignore list.
			switchOn = !switchOn;
			
			if(switchOn){
				trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_info_noti_on, 0);
				switchImg.setImageResource(R.drawable.settings_toggle_on);
				preference.removeIgnoreNotiChatterList(email);
			}
			else{
				trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_info_noti_off, 0);
				switchImg.setImageResource(R.drawable.settings_toggle_off);
				preference.addIgnoreNotiChatterList(email);
			}
		}
		else if(v.getId() == R.id.delete_message_btn)
		{
			// The dialog is kept in mDialog so that both button listeners can close it before
			// acting.
			mDialog = DialogView.twoLineTwoButtonDialog(this, getString(R.string.not_yet), "", 
					getString(R.string.confirm), getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
						ChatRoomInfoActivity.this.trackScreenEvent(R.string.screen_chatroom, 
											R.string.screen_chatroom, R.string.chatroom_info_clean, 0);
						(new DataBaseManager(ChatRoomInfoActivity.this)).cleanRoom(
																	email.replace("@", "#"));
						// RESULT_OK is set only on this confirm path, so a caller can tell a
						// cleared room from a plain close.
						setResult(RESULT_OK, null);
						finish();
					}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
				});
			
		
			mDialog.show();
		}
	}


}
