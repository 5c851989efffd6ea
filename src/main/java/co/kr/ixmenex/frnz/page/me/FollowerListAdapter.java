/*
 * Binds a list of FriendProfile entries to rows showing a picture, nickname, location line and
 * follow toggle, with a heading on the first row giving the list's total count under the follower
 * labels. Rows are recycled through a ViewHolder kept as a keyed view tag. Tapping the toggle
 * flips the profile's follow flag at once and redraws the list, then sends a follow or unfollow
 * request whose success only shows a toast. The location line depends on the stored location
 * setting and on the GPS provider being enabled, checked through the LocationManager obtained in
 * the constructor.
 */
package co.kr.ixmenex.frnz.page.me;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.RequestUnfollowTask;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class FollowerListAdapter extends BaseAdapter{
	ArrayList<FriendProfile> list;
	Context mContext;
	LayoutInflater inflater;
	LocationManager mLocationMgr;
	protected PreferencesManager preference;

	public FollowerListAdapter(Context ctx,ArrayList<FriendProfile> list) {
		mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		preference = new PreferencesManager(ctx);
		// May be null, so getView checks it before use.
		mLocationMgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override public int getCount() {
		return list.size();
	}

	@Override public Object getItem(int position) {
		return list.get(position);
	}

	@Override public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.following_list_item, null);
		}

		// Looked up by the id_holder key: a recycled row already carries its holder, while a new
		// row gets one created and stored.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		final FriendProfile profile = list.get(position);

		//처음에 팔로워 갯수 붙여주기
		holder.followNum.setVisibility(View.GONE);
		// Only the first row shows the count, and the label is hidden just above because a
		// recycled view may come from row 0. Zero or one profile uses the singular label, so 1
		// gives "1 " plus the follower string, and 5 gives "5 " plus the followers string.
		if (position == 0){
			if (list.size() <2)
				holder.followNum.setText(Integer.toString(list.size())+" "+mContext.getResources().getString(R.string.follower));
			else 
				holder.followNum.setText(Integer.toString(list.size())+" "+mContext.getResources().getString(R.string.followers));
			
			holder.followNum.setVisibility(View.VISIBLE);
		}

		if (profile.profileUrl != null)
			ImageLoader.getInstance().displayImage(profile.profileUrl, holder.image, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
		else {
			// Cancels any load still pending for this recycled ImageView so it cannot overwrite
			// the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}
		holder.nickname.setText(profile.nickName);

		String total = "";
		// The separate distance and separator views stay hidden, and all location text goes into
		// the single location view.
		holder.distance.setVisibility(View.GONE);
		holder.separator.setVisibility(View.GONE);
		if (profile.country != null) {
			// The country value is used as a region code with no language, and its display name
			// comes out in the device's default locale.
			Locale locale = new Locale("", profile.country);
			total = total+locale.getDisplayCountry();
		}
		// Distance is appended after " | " only when the location manager exists, the profile has
		// a distance, the stored setting is "y" and GPS is on. Otherwise the line holds only the
		// country name, or is empty when there is no country.
		if (mLocationMgr != null && !TextUtils.isEmpty(profile.distance) && "y".equals(preference.getUseLocationInfo()) && mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
			total = total+" | " + CommonUtils.getProcessedDistance(profile.distance);
		holder.location.setText(total);

		// The user's own row gets no toggle.
		if (preference.getMyUserId().equals(profile.id)){
			holder.followingBtn.setVisibility(View.GONE);
		} else {
			holder.followingBtn.setVisibility(View.VISIBLE);

			if ("y".equals(profile.follow))
				holder.followingBtn.setImageResource(R.drawable.feed_toggle_unfollow);
			else
				holder.followingBtn.setImageResource(R.drawable.feed_toggle_follow);

			holder.followingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag flips and notifyDataSetChanged redraws the icon before the request
					// is sent, so the toggle responds without waiting for the server.
					if ("y".equals(profile.follow)){
						profile.follow = "n";
						notifyDataSetChanged();
						new RequestUnfollowTask(mContext, String.valueOf(profile.id), new RequestUnfollowListener()).showProgress(false).execute();
					} else {
						profile.follow = "y";
						notifyDataSetChanged();
						new RequestFollowTask(mContext, String.valueOf(profile.id), new RequestFollowListener()).showProgress(false).execute();
					}


				}
			});
		}

		return v;
	}

	private class ViewHolder {
		public ViewHolder(View v) {
			followNum = (TextView) v.findViewById(R.id.follow_num);
			image = (ImageView) v.findViewById(R.id.list_picture);
			nickname = (TextView) v.findViewById(R.id.list_nickname);
			location = (TextView) v.findViewById(R.id.list_location);
			separator = (TextView) v.findViewById(R.id.list_separator);
			distance = (TextView) v.findViewById(R.id.list_distance);
			followingBtn = (ImageView) v.findViewById(R.id.following_img);
			// Also stores the holder as the view's plain tag, in addition to the keyed tag set in
			// getView.
			v.setTag(this);
		}

		TextView followNum;
		ImageView image;
		TextView nickname;
		TextView location,separator,distance;
		ImageView followingBtn;
	}

	/**
	 * Only confirms success with a toast, since the list already shows the new state.
	 */
	class RequestFollowListener extends PostTaskListener {
		@Override public void onSuccess(Object result) {
			Toast.makeText(mContext, mContext.getString(R.string.follow_request_finish), Toast.LENGTH_SHORT).show();
		}
	}

	class RequestUnfollowListener extends PostTaskListener {
		@Override public void onSuccess(Object result) {
			Toast.makeText(mContext, mContext.getString(R.string.unfollow_request_finish), Toast.LENGTH_SHORT).show();
		}
	}

}
