/*
 * An in-room version of the chat-info panel, hosted by ChattingRoom. get() inflates chat_info
 * once, caches it in the inherited view field and wires the cover, editor, notification switch and
 * delete button. The switch is keyed by userId in a separate alarm-off preference list. Closing
 * the panel or confirming a delete hides it instead of finishing an activity, and a delete asks
 * the host to destroy the room. onClick casts the context to ChattingRoom, so the panel must be
 * built with that activity as its context.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.chat.ChattingInfoView;
import co.kr.ixmenex.frnz.page.chat.ChattingRoom;

public class SingleChattingInfoView extends ChattingInfoView {

	EditText searchEdit;
	View clearBtn, editorCover;
	ImageView switchImg;
	boolean switchOn = true;
	
	String nickname;
	String userId;
	
	Context mContext;
	PreferencesManager preference;
	Dialog mDialog;
	public SingleChattingInfoView(Context context, String nickname, String userId){
		mContext = context;
		// The view starts as null so that the first get() builds it.
		view = null;
		this.nickname = nickname;
		this.userId = userId;
		preference = new PreferencesManager(context);
	}
	
	@Override
	public View get() {
		// Later calls return the same view with its current state, so the switch is read from
		// preferences only on the first build.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_info, null);
			
			ActionTitle titleBar = new ActionTitle(mContext, 
					view.findViewById(R.id.chatinfo_title), ActionTitle.TITLE_THEME_GREEN);
			
			titleBar.setTitleText(mContext.getString(R.string.not_yet));
			titleBar.setRightAction(R.drawable.close_btn, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closing only hides the panel. The cached view and its switch state survive
					// for the next get().
					view.setVisibility(View.GONE);
				}
			});
			
			editorCover = view.findViewById(R.id.chat_info_cover);
			// Swallows clicks on the cover so they do not reach the views below
			editorCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			
			searchEdit = (EditText) view.findViewById(R.id.chat_info_editor);
			searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The emptiness test runs only on focus loss. Blank or whitespace-only text
					// brings the cover back, while typed text leaves it hidden.
					if(hasFocus == false)
					if(searchEdit.getText().toString().trim().equals(""))
					{	
						editorCover.setVisibility(View.VISIBLE);
					}
				}
			});
			
			clearBtn = view.findViewById(R.id.chat_info_editor_clear);
			clearBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					searchEdit.setText("");
				}
			});
			
			// The nickname goes onto the cover view itself, so the layout must make
			// chat_info_cover a TextView.
			TextView tTxt = (TextView) view.findViewById(R.id.chat_info_cover);
			tTxt.setText(nickname);
			
			switchImg = (ImageView) view.findViewById(R.id.chat_noti_switch);
			switchImg.setOnClickListener(this);
			
			// A userId on the alarm-off list means notifications are off, so the switch starts off
			// with switchOn false.
			if(preference.getSingleChattingAlarmOffList().contains(userId))
			{
				switchImg.setImageResource(R.drawable.settings_toggle_off);
				switchOn = false;
			}
			else
			{
				switchImg.setImageResource(R.drawable.settings_toggle_on);
				switchOn = true;
			}
			
			tTxt = (TextView) view.findViewById(R.id.delete_message_btn);
			tTxt.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void loadList() {
	}

	@Override
	public void onClick(View v) {
		
		// Clicks arrive only after get() has wired the listeners, so switchImg is already set
		// here.
		if(v.getId() == R.id.chat_noti_switch)
		{
			// The flag is inverted first. Its new value then selects the tracking event, the
			// image, and whether userId is removed from or added to the alarm-off list.
			switchOn = !switchOn;
			
			if(switchOn)
			{
				((ChattingRoom)mContext).sendTrackEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_info_noti_on);
				switchImg.setImageResource(R.drawable.settings_toggle_on);
				preference.removeSingleChattingAlarmOffList(userId);
			}
			else
			{
				((ChattingRoom)mContext).sendTrackEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_info_noti_off);
				switchImg.setImageResource(R.drawable.settings_toggle_off);
				preference.addSingleChattingAlarmOffList(userId);
			}
		}
		else if(v.getId() == R.id.delete_message_btn)
		{
			// The dialog is kept in mDialog so that both buttons can close it first.
			mDialog = DialogView.twoLineTwoButtonDialog(mContext, mContext.getString(R.string.not_yet), "", 
					mContext.getString(R.string.confirm), mContext.getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
						((ChattingRoom)mContext).sendTrackEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_info_clean);
						((ChattingRoom)mContext).destroyRoom();
						// The panel is hidden after the host has destroyed the room, leaving the
						// host screen showing.
						view.setVisibility(View.GONE);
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
