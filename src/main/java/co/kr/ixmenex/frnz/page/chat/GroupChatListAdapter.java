/*
 * Binds a caller-owned list of GroupChatListData rows into groupchat_list_item views, each with a
 * new-message badge, the interest name, a relative last-message time and a bell icon. Row views
 * are reused through a ViewHolder kept under the R.id.id_holder tag.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.GroupChatListData;

import java.util.ArrayList;

public class GroupChatListAdapter extends BaseAdapter{
	
	Context mContext;
	ArrayList<GroupChatListData> list;
	LayoutInflater inflater;
	
	
	public GroupChatListAdapter(Context ctx, ArrayList<GroupChatListData> list){
		
		mContext = ctx;
		
		this.list = list;
				
		inflater = LayoutInflater.from(mContext);
		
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

	public View getView(final int position, View v, ViewGroup parent) {
		
		if(v == null){
			v = inflater.inflate(R.layout.groupchat_list_item, null);
		}
		
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		
		if(holder == null){			
			holder = new ViewHolder(v);			
			v.setTag(R.id.id_holder, holder);
		}
		
		GroupChatListData profile;
		
		profile = list.get(position);
		
		// Only the exact string "y" shows the badge; a null existNew would throw.
		if(profile.existNew.equals("y")){
		 	
			holder.newChat.setVisibility(View.VISIBLE);
		}
		else {
		 	
			holder.newChat.setVisibility(View.GONE);
		}
		
		holder.subject.setText(profile.interestName);
		
		
		if(TextUtils.isEmpty(profile.lastTime)){
		 	
			holder.time.setText("");
		}
		else {
		 	// lastTime holds epoch milliseconds as text; a non-numeric value makes parseLong
		 	// throw.
		 	long time = Long.parseLong(profile.lastTime);
			holder.time.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 60000L, DateUtils.FORMAT_ABBREV_ALL));
		}

		
		// "y" shows the green bell and any other value the grey one. This matches the "n" check
		// the list activity makes before offering a toggle.
		if(profile.allowNoti.equals("y")){
			holder.noti.setImageResource(R.drawable.chat_group_icon_bell_green);			
		}
		else {
			holder.noti.setImageResource(R.drawable.chat_group_icon_bell_grey);
		}
		
		return v;
		
	}
	
	private class ViewHolder {
		
		ImageView noti;
		TextView newChat;
		TextView subject;		
		TextView time;
		
		public ViewHolder(View v){		
			
			newChat = (TextView)v.findViewById(R.id.groupchat_list_new);
			subject = (TextView)v.findViewById(R.id.groupchat_list_subject);
			time = (TextView)v.findViewById(R.id.groupchat_list_time);
			noti = (ImageView)v.findViewById(R.id.groupchat_list_noti);
			
			v.setTag(this);
		}
	}

}
