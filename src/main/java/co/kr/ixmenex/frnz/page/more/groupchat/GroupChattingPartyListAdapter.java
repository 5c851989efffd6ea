/*
 * Binds group chat members to rows of the rank_row layout, showing a round profile picture,
 * nickname, age and gender dot. The rank medal and order views are hidden on every bind. The
 * adapter reads the list object it was given, so changes the caller makes to that list appear
 * after notifyDataSetChanged.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.GroupChatUserData;
import co.kr.ixmenex.frnz.manager.FileManager;

import java.util.ArrayList;
import java.util.Calendar;

public class GroupChattingPartyListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	ArrayList<GroupChatUserData> list;

	public GroupChattingPartyListAdapter(Context ctx, ArrayList<GroupChatUserData> list) {
		mContext = ctx;
		// The list is stored by reference, not copied.
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the item id.
		return position;
	}

	private class ViewHolder {
		ImageView image;
		TextView nickname;
		TextView age;
		ImageView genderdot;
		ImageView rankMedal;
		TextView textOrder;
		View textOrderLayout;

		public ViewHolder(View view) {
			image = (ImageView)view.findViewById(R.id.rank_list_picture);
			nickname = (TextView)view.findViewById(R.id.rank_list_nickname);
			genderdot = (ImageView)view.findViewById(R.id.rank_list_gender);
			age = (TextView)view.findViewById(R.id.rank_list_age);
            rankMedal = (ImageView)view.findViewById(R.id.rank_order_img);
            textOrderLayout = view.findViewById(R.id.rank_text_order);
            textOrder = (TextView)view.findViewById(R.id.rank_text_order_num);
			view.setTag(this);
		}
	}

	@Override
	public View getView(int pos, View view, ViewGroup prnt) {
		View v = view;
		ViewHolder holder;

		if (v == null) {
			v = inflater.inflate(R.layout.rank_row, null);
		}

		// The holder is read from the keyed tag; a fresh or untagged view gets a new holder, which
		// is stored under that key.
		holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		GroupChatUserData profile = list.get(pos);

		// With no URL, a placeholder image is shown.
		if (profile.profileUrl != null) {
			new CircleBitmap().getAndSetImageView(mContext, profile.profileUrl,
					holder.image, false, FileManager.POS_PERM);
		} else {
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}
		holder.nickname.setText(profile.nickname);
		int nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

        // An empty birth year, or the literal text "null", leaves the age blank.
        if (TextUtils.isEmpty(profile.birthYear) || profile.birthYear .equals("null")) {
            holder.age.setText("");
        } else {
        	// Counts the birth year as age one, e.g. a birth year 30 years before the current year
        	// shows 31.
        	int nAge = nCurrentYear - Integer.parseInt(profile.birthYear)+1;
            holder.age.setText(nAge+"");
        }


		int resDot;

		// Any value other than "m", including null, gets the female dot.
		if ("m".equals(profile.gender)) {
			resDot = R.drawable.person_list_gender_point_male;
		} else {
			resDot = R.drawable.person_list_gender_point_female;
		}

		holder.genderdot.setImageResource(resDot);

		// Rank views are hidden on every bind, so a recycled row never shows them.
		holder.rankMedal.setVisibility(View.GONE);
		holder.textOrderLayout.setVisibility(View.GONE);
		holder.textOrder.setVisibility(View.GONE);
        return v;
	}
}
