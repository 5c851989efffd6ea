/*
 * Binds the visitor list shared with MyProfileVisitorActivity to row views, caching view lookups
 * in a ViewHolder stored under the R.id.id_holder tag. A row whose visitor flag is "y" shows a
 * hidden thumbnail and covers the nickname; otherwise it shows the picture or a fallback image.
 * Age is derived from a stored year, and the distance and gender marks appear only when their
 * fields are non-empty.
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

public class MyProfileVisitorListAdapter extends BaseAdapter {
	
	Context mContext;
	/**
	 * The same object the activity refills, so getCount reflects its changes after
	 * notifyDataSetChanged.
	 */
	ArrayList<UserProfile> list;
	LayoutInflater inflater;
	
	public MyProfileVisitorListAdapter(Context ctx, ArrayList<UserProfile> list) {
		mContext = ctx;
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
		// The row id is just the position, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			v = inflater.inflate(R.layout.viewer_list_item, null);
		}
		
		// A recycled view already carries its holder; only newly inflated views get one.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if(holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		
		final UserProfile profile = list.get(position);
		
		holder.nickname.setText(profile.getUserName());
		
		//New visitor: profile stays hidden
		if(profile.getNewVisitor().equals("y")) {
			// Cancelling any pending load stops an earlier image request for this recycled view
			// from overwriting the hidden thumbnail.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageBitmap(CircleBitmap.get(mContext, R.drawable.myprofile_thumb_hidden, false));
			holder.cover.setBackgroundResource(R.drawable.myprofile_textcover);
			holder.nickname.setVisibility(View.INVISIBLE);
		}

		//Already identified visitor
		else {
			// Both the cover and the nickname visibility are reset here, because a recycled row
			// may still hold the hidden-visitor styling.
			holder.cover.setBackgroundColor(Color.TRANSPARENT);
			holder.nickname.setVisibility(View.VISIBLE);
			
			//Profile picture
			if(profile.getUserPictureUrl() != null)
				ImageLoader.getInstance().displayImage(profile.getUserPictureUrl(), holder.image, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
			else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.feed_body_thumb_non);
			}
		}
		
		if(TextUtils.isEmpty(profile.getAge())) {
			holder.age.setText("");
		} else {
			final Calendar calendar = Calendar.getInstance();
			// 현재 년도
			int nCurrentYear = calendar.get(Calendar.YEAR);
			// Age = current year − stored year + 1, so a stored year equal to the current year
			// gives 1, and one year earlier gives 2.
			int nAge = nCurrentYear -	Integer.parseInt(profile.getAge()) + 1;
			holder.age.setText(""+nAge);
		}
		
		// The raw distance decides visibility, while the processed form is what gets displayed;
		// the separator is shown or hidden together with it.
		if(!TextUtils.isEmpty(profile.getDistance())) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(profile.getProcessedDistance());
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}
		
		
		if(TextUtils.isEmpty(profile.getSex())) {
			holder.genderdot.setImageBitmap(null);
		} else {
			//Gender dot
			int resDot;
			// Only "m" picks the male dot; any other non-empty value picks the female dot.
			if( "m".equals(profile.getSex()) ) {
				resDot = R.drawable.person_list_gender_point_male;
			} else {
				resDot = R.drawable.person_list_gender_point_female;
			}
			holder.genderdot.setImageResource(resDot);
		}
		
		return v;
	}
	
	private class ViewHolder {
		
		View cover;
		ImageView image;
		ImageView genderdot;
		TextView	separator;
		TextView age;
		TextView distance;
		TextView nickname;
		
		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.viewer_list_picture);
			cover = (View) v.findViewById(R.id.viewer_nickname_cover);
			nickname = (TextView) v.findViewById(R.id.viewer_list_nickname);
			genderdot = (ImageView) v.findViewById(R.id.viewer_list_gender);
			age = (TextView) v.findViewById(R.id.viewer_list_age);
			distance = (TextView) v.findViewById(R.id.viewer_list_distance);
			separator = (TextView) v.findViewById(R.id.viewer_list_separator);
			
			// The holder is also stored as the view's untagged tag, alongside the keyed tag that
			// getView reads.
			v.setTag(this);
		}
	}

}
