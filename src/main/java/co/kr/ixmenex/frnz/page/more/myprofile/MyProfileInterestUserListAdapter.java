/*
 * Renders each UserProfile of a list shared with the activity as a row with picture, nickname,
 * age, distance and gender dot. Rows reuse convertView and cache their child views in a ViewHolder
 * stored under the R.id.id_holder tag. A profile whose new-interest flag is "y" gets a hidden
 * thumbnail, a text cover and an invisible nickname; other profiles load their picture through
 * ImageLoader or fall back to a placeholder.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class MyProfileInterestUserListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<UserProfile> list;
	LayoutInflater inflater;

	public MyProfileInterestUserListAdapter(Context ctx, ArrayList<UserProfile> list) {
		mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row position doubles as the item id.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = inflater.inflate(R.layout.viewer_list_item, null);
		}
		
		// The holder is read from the R.id.id_holder keyed tag; the ViewHolder constructor also
		// sets itself as the plain tag, which this method never reads.
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		
		UserProfile profile = (UserProfile)list.get(pos);
		
		// 프로필 사진
		holder.nickname.setText(profile.getUserName());
		if(profile.getNewInterestUser().equals("y")){
			// Any pending load on this recycled ImageView is cancelled first, so a download
			// started for an earlier row cannot overwrite the hidden thumbnail.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageBitmap(CircleBitmap.get(mContext, R.drawable.myprofile_thumb_hidden, false));
			holder.cover.setBackgroundResource(R.drawable.myprofile_textcover);
			holder.nickname.setVisibility(View.INVISIBLE);
		}else{
			// Both branches set the cover and nickname visibility, since a recycled row may still
			// carry a hidden profile's state.
			holder.cover.setBackgroundColor(Color.TRANSPARENT);
			holder.nickname.setVisibility(View.VISIBLE);
			// 사진
			if (profile.getUserPictureUrl() != null) {
				ImageLoader.getInstance().displayImage(
					profile.getUserPictureUrl(),
					holder.image,
					((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption
				);
			} else {
				// The pending load is cancelled here too so the placeholder stays.
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.feed_body_thumb_non);
			}
		}

		
		// 나이
		if (TextUtils.isEmpty(profile.getAge())) {
			holder.age.setText("");
		} else {
			int nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
			// The age field is treated as a birth year: current year minus that year plus 1, so a
			// year 25 before the current one shows 26; a non-numeric value throws
			// NumberFormatException.
			int nAge = nCurrentYear - Integer.parseInt(profile.getAge()) + 1;
			holder.age.setText(nAge + "");
		}
		
		// 거리
		if (!TextUtils.isEmpty(profile.getDistance())) {
			// The separator appears only together with a distance.
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(profile.getProcessedDistance());
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}
		
		// 성별
		if (TextUtils.isEmpty(profile.getSex())) {
			// An empty sex clears the dot so a recycled row does not keep the previous one.
			holder.genderdot.setImageBitmap(null);
		} else {
			int resDot;
			// Only "m" gets the male dot; any other non-empty value gets the female dot.
			if ("m".equals(profile.getSex())) {
				resDot = R.drawable.person_list_gender_point_male;
			} else {
				resDot = R.drawable.person_list_gender_point_female;
			}
			holder.genderdot.setImageResource(resDot);
		}
		
		return v;
	}
	
	private class ViewHolder {
		ImageView image;
		TextView nickname;
		ImageView genderdot;
		TextView age;
		TextView distance;
		TextView separator;
		View cover;

		public ViewHolder(View v) {
			image = (ImageView)v.findViewById(R.id.viewer_list_picture);
			cover = v.findViewById(R.id.viewer_nickname_cover);
			nickname = (TextView)v.findViewById(R.id.viewer_list_nickname);
			genderdot = (ImageView)v.findViewById(R.id.viewer_list_gender);
			age = (TextView)v.findViewById(R.id.viewer_list_age);
			distance = (TextView)v.findViewById(R.id.viewer_list_distance);
			separator = (TextView)v.findViewById(R.id.viewer_list_separator);
			v.setTag(this);
		}
	}
}
