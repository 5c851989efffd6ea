/*
 * Binds a caller-owned list of GroupChatData rows into edit_chat_item views, each showing a
 * picture, a new-message badge, a nickname, a message and a relative time. Every row starts with
 * its edit button shown and its exit view hidden. Tapping edit hides the button and slides the
 * exit view in; tapping exit hands that row's position to the listener's updateList. The adapter
 * keeps the list reference it was given, so the caller changes the list and triggers the redraw.
 * Row views are reused through a ViewHolder kept under the R.id.id_holder tag.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.FileManager;

import java.util.ArrayList;

public class EditChatListAdapter extends BaseAdapter{
	
	Context mContext;
	ArrayList<GroupChatData> list;
	LayoutInflater inflater;
	ChangeListAdapterListener listener;
	DataBaseManager db;
	
	public EditChatListAdapter(Context ctx, ArrayList<GroupChatData> list, ChangeListAdapterListener listener){
		
		mContext = ctx;
		
		this.list = list;
				
		inflater = LayoutInflater.from(mContext);
		
		this.listener = listener;
		db = new DataBaseManager(ctx);
	}

	public int getCount(){
		
		return list.size();
		
	}
	
	public Object getItem(int position){
		
		return list.get(position);
		
	}

	public long getItemId(int position){

		return position;
		
	}

	/**
	 * A recycled convertView already has its holder under R.id.id_holder, so view lookups run only
	 * once per inflated row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null){
			v = inflater.inflate(R.layout.edit_chat_item, null);
		}
		
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		if(holder == null){
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		
		GroupChatData profile;
		profile = list.get(position);
		
		// A reused row may still show the exit view from an earlier tap, so each bind puts both
		// views back to their starting state.
		holder.editBtn.setVisibility(View.VISIBLE); 
		holder.exitSlide.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(profile.profile)){			
			
			// A non-empty profile value is handed to CircleBitmap to load into the row; an empty
			// or null one gets the placeholder drawable.
			new CircleBitmap().getAndSetImageView(mContext, profile.profile, holder.image, false, FileManager.POS_PERM);
		}
		else {	
			
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}
		
		// Only the exact lowercase string "y" shows the badge. A null newMsg would throw here.
		if(profile.newMsg.equals("y")){
		 	
			holder.newChat.setVisibility(View.VISIBLE);
			holder.newChat.setText("N");
		}
		else {
		 	
			holder.newChat.setVisibility(View.GONE);
		}
		
		holder.nickname.setText(profile.nickname);
		holder.status.setText(profile.msg);
		
		
		if(TextUtils.isEmpty(profile.time)){
		 	
			holder.time.setText("");
		}
		else {
		 	// time holds epoch milliseconds as text; a non-numeric value makes parseLong throw
		 	// NumberFormatException.
		 	long time = Long.parseLong(profile.time);

			// With a 60000 ms minimum resolution the span is counted in minutes at finest, so a
			// time 90,000 ms before now counts as one minute ago.
			holder.time.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 60000L, DateUtils.FORMAT_ABBREV_ALL));
		}
		
		
		
		// Final copies let the click handler reach the views of the row it was bound with.
		final View edit = holder.editBtn;
		final TextView slide = holder.exitSlide;
		holder.editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				edit.setVisibility(View.GONE);				
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
				slide.startAnimation(animation);
				slide.setVisibility(View.VISIBLE);
			}
		});
		
		// The position is captured when the row is bound and is passed unchanged to updateList
		// when exit is tapped.
		final int removePosition = position;
		holder.exitSlide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				listener.updateList(removePosition);				
			}
		});
				
		return v;

	}
	
	/**
	 * Caches the row's child views. Its constructor also stores itself as the view's untagged tag,
	 * apart from the R.id.id_holder tag that getView sets.
	 */
	private class ViewHolder {
		
		ImageView image;		
		TextView newChat;
		TextView nickname;
		TextView status;
		TextView time;
		TextView exitSlide;
		View editBtn;
		
		public ViewHolder(View v){		
			
			editBtn = v.findViewById(R.id.edit_chat_btn);
			image = (ImageView)v.findViewById(R.id.editchat_profile_pic);
			newChat = (TextView)v.findViewById(R.id.editchat_new_chatnum);
			nickname = (TextView)v.findViewById(R.id.editchat_profile_nickname);
			status = (TextView)v.findViewById(R.id.editchat_profile_status);
			time = (TextView)v.findViewById(R.id.editchat_last_receive_time);
			exitSlide = (TextView)v.findViewById(R.id.editchat_exit_slide);
			
			v.setTag(this);
		}
	}

}
