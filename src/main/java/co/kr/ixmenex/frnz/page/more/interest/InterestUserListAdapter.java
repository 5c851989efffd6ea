/*
 * Shows user profiles in find_list_item rows with a picture, name, country name and an optional
 * distance. Rows are recycled, and a view holder cached under the R.id.id_holder tag keeps the
 * view lookups to one per inflated row.
 */
package co.kr.ixmenex.frnz.page.more.interest;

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
import java.util.Locale;

public class InterestUserListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<UserProfile> list;
	LayoutInflater inflater;

	public InterestUserListAdapter(Context context,
			ArrayList<UserProfile> items) {
		this.mContext = context;
		// Keeps the caller's list itself rather than a copy. The owner changes it and calls
		// notifyDataSetChanged to show the new contents.
		this.list = items;
		this.inflater = LayoutInflater.from(mContext);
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
		// The position doubles as the id, so an id follows the row position, not the profile.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.find_list_item, null);
		}

		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		UserProfile item = list.get(position);
		// When there is no picture URL, any pending load for this recycled ImageView is cancelled
		// before the placeholder is set, so a late download cannot replace it.
		if (item.getUserPictureUrl() != null) {
			ImageLoader.getInstance().displayImage(item.getUserPictureUrl(),
					holder.image,
					((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}
		
		holder.nickname.setText(item.getUserName());
		// A null country clears the previous text of a recycled row. The country value is used as
		// a region code; an empty language gives only a country name.
		if (item.getCountry() != null) {
			Locale lc = new Locale("", item.getCountry());
			holder.location.setText(lc.getDisplayCountry());
		} else {
			holder.location.setText("");
		}

		// display distance
		if (!TextUtils.isEmpty(item.getDistance())) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(item.getProcessedDistance());
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}

		return v;
	}

	private class ViewHolder {
		ImageView image;
		TextView nickname;
		TextView location;
		TextView distance;
		TextView separator;

		public ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.profile_list_picture);
			nickname = (TextView) view.findViewById(R.id.profile_list_nickname);
			location = (TextView) view.findViewById(R.id.list_location);
			distance = (TextView) view.findViewById(R.id.list_distance);
			separator = (TextView) view.findViewById(R.id.list_separator);

			// Also stores the holder as the view's plain tag, beside the keyed tag that getView
			// sets.
			view.setTag(this);
		}
	}
}
