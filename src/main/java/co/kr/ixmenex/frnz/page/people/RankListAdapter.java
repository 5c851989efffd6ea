/*
 * Binds UserProfile rows to rank_row views for the ranking list, showing a picture, a name, an age
 * computed from a stored year, a gender dot, and either a medal for the first three places or a
 * numeric place for the rest. As in PeopleRankListAdapter, rows are recycled with a ViewHolder
 * kept under the R.id.id_holder tag key. Each field is set in both branches of its condition so a
 * reused row never shows stale content. The list is held by reference and read at bind time.
 */
package co.kr.ixmenex.frnz.page.people;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class RankListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	ArrayList<UserProfile> list;

	private class ViewHolder {
		public ImageView image;
		public TextView nickname;
		public ImageView genderdot;
		public TextView age;
		public ImageView rankMedal;
		public View textOrderLayout;
		public TextView textOrder;
		

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.rank_list_picture);
			nickname = (TextView) v.findViewById(R.id.rank_list_nickname);
			genderdot = (ImageView) v.findViewById(R.id.rank_list_gender);
			age = (TextView) v.findViewById(R.id.rank_list_age);
			rankMedal = (ImageView) v.findViewById(R.id.rank_order_img);
			textOrderLayout = (View) v.findViewById(R.id.rank_text_order);
			textOrder = (TextView) v.findViewById(R.id.rank_text_order_num);
			
			// Also stores the holder as the plain tag; getView reads only the keyed tag.
			v.setTag(this);
		}

	}

	private int type;
	public RankListAdapter(Context ctx, ArrayList<UserProfile> list, int type) {
		mContext = ctx;
		this.list = list;
		this.type = type;

		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.rank_row, null);
		}
		// Recycled rows reuse the holder found under this key; freshly inflated rows get a new
		// one.
		holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		UserProfile row = (UserProfile) list.get(position);

		// With no URL, the pending load for this recycled ImageView is cancelled before the
		// placeholder is set, so a late image cannot replace it.
		if (row.getUserPictureUrl() != null) {
			ImageLoader.getInstance().displayImage(row.getUserPictureUrl(), holder.image, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}

		holder.nickname.setText(row.getUserName());
		
		
		
		// the age field holds the birth year
		if (TextUtils.isEmpty(row.getAge())) {
			holder.age.setText("");
		} else {
			int nCurrentYear = (Calendar.getInstance()).get(Calendar.YEAR);
			// Counts the year of birth as age 1: a year 10 below the current year gives 11.
			// Integer.parseInt throws NumberFormatException if the text is not a whole number.
			int nAge = nCurrentYear - Integer.parseInt(row.getAge()) + 1;
			
			holder.age.setText(nAge + "");
		}
		

		// Empty sex clears the dot. The check is case-sensitive: only "m" gives the male dot, and
		// any other non-empty value, including "M", gives the female dot.
		if (TextUtils.isEmpty(row.getSex())) {
			holder.genderdot.setImageBitmap(null);
		} else {
			int resDot;
			if("m".equals(row.getSex())){
				resDot = R.drawable.person_list_gender_point_male;
			} else {
				resDot = R.drawable.person_list_gender_point_female;
			}
			
			holder.genderdot.setImageResource(resDot);
		}
		
		// Positions 0 to 2 show their medal image instead of a number.
		if(position == 0){
			// Each medal branch also hides the number layout, which a recycled row may have left
			// visible.
			holder.rankMedal.setImageResource(R.drawable.rank_list_medal_1);
			holder.rankMedal.setVisibility(View.VISIBLE);
			holder.textOrderLayout.setVisibility(View.GONE);
		} else if(position == 1){
			holder.rankMedal.setImageResource(R.drawable.rank_list_medal_2);
			holder.rankMedal.setVisibility(View.VISIBLE);
			holder.textOrderLayout.setVisibility(View.GONE);
		} else if(position == 2){
			holder.rankMedal.setImageResource(R.drawable.rank_list_medal_3);
			holder.rankMedal.setVisibility(View.VISIBLE);
			holder.textOrderLayout.setVisibility(View.GONE);
		} else {
			// From position 3 on, the medal is hidden and the place is position + 1; position 3
			// shows "4".
			holder.rankMedal.setVisibility(View.GONE);
			holder.textOrderLayout.setVisibility(View.VISIBLE);
			holder.textOrder.setText(""+(position+1));
		}
		
		

		return v;
	}
}
