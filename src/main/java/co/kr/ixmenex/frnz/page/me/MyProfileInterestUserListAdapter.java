/*
 * Renders each user in a list shared with its caller as a viewer_list_item row. The list is read
 * at call time, so in-place changes appear after notifyDataSetChanged. getView reuses recycled
 * rows through a ViewHolder kept under a keyed tag, then fills in the picture, nickname, age,
 * distance and gender dot. Rows flagged "y" get a hidden thumbnail and a text cover instead of the
 * real picture and name.
 */
package co.kr.ixmenex.frnz.page.me;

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
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class MyProfileInterestUserListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<UserProfile> list;
	LayoutInflater inflater;

	public MyProfileInterestUserListAdapter(Context ctx,
			ArrayList<UserProfile> list) {
		super();
		this.mContext = ctx;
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
		// Row ids are just positions, so the same id can point to a different user after a reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated without a parent, so the row root's layout parameters are not resolved
			// against the ListView.
			convertView = inflater.inflate(R.layout.viewer_list_item, null);
		}

		// The holder is looked up under the R.id.id_holder key; the plain tag set in the
		// ViewHolder constructor is not read here.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.id_holder);

		if (holder == null) {
			holder = new ViewHolder(convertView);
			convertView.setTag(R.id.id_holder, holder);
		}

		UserProfile profile = list.get(position);
		holder.nickname.setText(profile.getUserName());

		if (profile.getNewInterestUser().equals("y")) {
			// Cancelling any pending load first stops an image requested earlier for this recycled
			// view from replacing the hidden thumbnail.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageBitmap(CircleBitmap.get(mContext,
					R.drawable.myprofile_thumb_hidden, false));
			holder.cover.setBackgroundResource(R.drawable.myprofile_textcover);
			holder.nickname.setVisibility(View.INVISIBLE);
		} else {
			// Both branches set the cover and nickname state, because a recycled view may still
			// carry the hidden-row state.
			holder.cover.setBackgroundColor(Color.TRANSPARENT);
			holder.nickname.setVisibility(View.VISIBLE);
			if (profile.getUserPictureUrl() != null) {
				ImageLoader.getInstance().displayImage(
						profile.getUserPictureUrl(),
						holder.image,
						((BaseApplication) mContext
								.getApplicationContext()).gSmallCircleOption);
			} else {
				// Cancels any earlier load so it cannot overwrite the placeholder shown for a user
				// without a picture.
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.feed_body_thumb_non);
			}
		}

		if (TextUtils.isEmpty(profile.getAge())) {
			holder.age.setText("");
		} else {
			int nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
			// Counts the birth year as age 1; for example, a birth year ten years before the
			// current year shows 11.
			int nAge = nCurrentYear - Integer.parseInt(profile.getAge()) + 1;
			holder.age.setText(nAge + "");
		}

		// The separator is shown only together with a distance, so no separator is left dangling
		// after the age.
		if (!TextUtils.isEmpty(profile.getDistance())) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(CommonUtils
					.getProcessedDistance(profile.getProcessedDistance()));
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(profile.getSex())) {
			// Clears the dot so a recycled row does not keep the previous user's gender.
			holder.genderdot.setImageBitmap(null);
		} else {
			// Only "m" picks the male dot; any other non-empty value shows the female dot.
			int resDot = "m".equals(profile.getSex()) ? R.drawable.person_list_gender_point_male
					: R.drawable.person_list_gender_point_female;
			holder.genderdot.setImageResource(resDot);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		View cover;
		TextView nickname;
		ImageView genderdot;
		TextView age;
		TextView distance;
		TextView separator;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.viewer_list_picture);
			cover = v.findViewById(R.id.viewer_nickname_cover);
			nickname = (TextView) v.findViewById(R.id.viewer_list_nickname);
			genderdot = (ImageView) v.findViewById(R.id.viewer_list_gender);
			age = (TextView) v.findViewById(R.id.viewer_list_age);
			distance = (TextView) v.findViewById(R.id.viewer_list_distance);
			separator = (TextView) v.findViewById(R.id.viewer_list_separator);

			v.setTag(this);
		}
		
	}
}
