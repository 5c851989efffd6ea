/*
 * Renders ContactUser rows for the contact page from the list it is given. "frnz" entries show a
 * profile image, nickname and status message. Other entries show a placeholder image, a formatted
 * phone number, and either an invite button or the invited state, chosen by isInvited. Invite taps
 * pass the phone number to the ChangeListAdapterListener, and getFilter returns whatever Filter
 * was supplied.
 */
package co.kr.ixmenex.frnz.page.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.ContactUser;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 파일터링 가능한 어픔 유저 데이터 어댑터 (콘택트 페이지)
 */
public class FilterableContactArrayAdapter extends ArrayAdapter<ContactUser> implements Filterable {

 private Filter listfilter;
 private ArrayList<ContactUser> items;
 Context mContext;
 
 ChangeListAdapterListener listener;

 public FilterableContactArrayAdapter(Context context, int textViewResourceId, ArrayList<ContactUser> args, 
		 										Filter listfilter, ChangeListAdapterListener listener) {
     super(context, textViewResourceId, args);
     mContext = context;
     // getCount and getItem read this list directly.
     items = args;
     
     this.listfilter = listfilter;
     
     this.listener = listener;
 }

 @Override
 public int getCount() {
     return items.size();
 }
	
 @Override
 public ContactUser getItem(int position) {
     return items.get(position);
 }

 @Override
 public long getItemId(int position) {
	 // The row id is simply the position.
	 return position;
 }
	
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {

	 View v = convertView;
	 if (v == null) {
		 LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     v = vi.inflate(R.layout.contact_list_item, null);
	 }

	 // The holder is stored under the R.id.id_holder key, so a recycled view reuses its looked-up
	 // child views.
	 ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
	 final ContactUser entry = getItem(position);
	 if( holder == null ) {
		 holder = new ViewHolder(v);
		 v.setTag(R.id.id_holder, holder);
	 }

	 if( entry.type.equals("frnz") ) {
		 if( entry.profileUrl != null ) {
			 ImageLoader.getInstance().displayImage(entry.profileUrl, holder.profile, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
		 } else {
			 // Cancelling the pending load keeps an image started for a previous row from landing
			 // on this recycled view.
			 ImageLoader.getInstance().cancelDisplayTask(holder.profile);
			 holder.profile.setImageResource(R.drawable.feed_body_thumb_non);
		 }
		 
	     holder.name.setText(entry.name);
	     holder.nickname.setText(entry.nickName);
	     holder.nickname.setVisibility(View.VISIBLE);
	     holder.status.setText(entry.profileMsg);
	     
	     holder.inviteFrame.setVisibility(View.GONE);
	 } else {
		 ImageLoader.getInstance().cancelDisplayTask(holder.profile);
		 holder.profile.setImageResource(R.drawable.feed_body_thumb_non);
		 
		 holder.name.setText(entry.name);
		 holder.nickname.setVisibility(View.GONE);
		 
		 holder.status.setText(getPhoneFormat(entry.phone));
		 
		 holder.inviteFrame.setVisibility(View.VISIBLE);
		 // isInvited must be non-null; any value other than "y" shows the invite button.
		 if( entry.isInvited.equals("y") ) {
			 holder.inviteBtn.setVisibility(View.GONE);
			 holder.inviteDoneMsg.setVisibility(View.VISIBLE);
			 holder.btnCover.setVisibility(View.VISIBLE);
		 } else {
			 holder.inviteBtn.setVisibility(View.VISIBLE);
			 holder.inviteDoneMsg.setVisibility(View.GONE);
			 holder.btnCover.setVisibility(View.GONE);
			 
			 final String phone = entry.phone;
			 // The listener is set again on each bind, so a recycled button sends the current
			 // row's phone.
			 holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.objectSelect(phone);
				}
			 });
		 }
	 }
	
	 return v;
 }

 @Override
 public Filter getFilter() {
     return listfilter;
 }

 public class ViewHolder {
	 ImageView profile;
	 TextView name;
	 TextView nickname;
	 TextView status;
	 View inviteBtn, inviteFrame;
	 TextView inviteDoneMsg;
	 View btnCover;
	  
	 public ViewHolder(View v) {
		 profile = (ImageView)v.findViewById(R.id.contact_item_profile_pic);
		 name = (TextView)v.findViewById(R.id.contact_item_profile_name);
		 nickname = (TextView)v.findViewById(R.id.contact_item_profile_nickname);
		 status = (TextView)v.findViewById(R.id.contact_item_profile_status);
		 inviteBtn = (View)v.findViewById(R.id.contact_item_invite_btn);
		 inviteFrame = (View)v.findViewById(R.id.contact_item_invite_frame);
		 inviteDoneMsg = (TextView)v.findViewById(R.id.contact_item_invite_done_str);
		 btnCover = (View)v.findViewById(R.id.contact_item_invite_cover);
		 
		 // Also stores the holder as the view's plain tag, separate from the keyed tag set in
		 // getView.
		 v.setTag(this);
	 }
}
	
	/**
	 * Ten characters split 3-3-4, so "0212345678" becomes "021-234-5678". Nine or more than ten
	 * split 3-4-rest, so "01012345678" becomes "010-1234-5678". Eight or fewer are returned
	 * unchanged.
	 */
	private String getPhoneFormat( String phone ) {
		String result = phone;
		
		if( phone.length() == 10 )
			result = phone.substring(0,3) + "-" + phone.substring(3,6) + "-" + phone.substring(6);
		else if( phone.length() > 8 )
			result = phone.substring(0,3) + "-" + phone.substring(3,7) + "-" + phone.substring(7);
		
		return result;
	}
}
