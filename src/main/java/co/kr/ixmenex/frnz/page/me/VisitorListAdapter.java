/*
 * Binds visitor profiles to list rows and lets the user follow or unfollow from each row. getView
 * reuses rows through a ViewHolder stored under the R.id.id_holder tag, and the first row also
 * shows the total visitor count. A visitor marked new whose status CommonUtils.getVisitInTime
 * rejects is shown hidden: a placeholder thumbnail, the blind layout and no follow button. The
 * follow button changes the profile's flag and redraws at once, then sends the request. The
 * success listeners show a toast and tell the hosting activity to reload.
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
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.feed.FeedViewActivity;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.RequestUnfollowTask;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class VisitorListAdapter extends BaseAdapter {
	
	Context mContext;
	ArrayList<UserProfile> list;
	LayoutInflater inflater;
	/**
	 * Read on every bind for the location-sharing setting and the user's own id.
	 */
	protected PreferencesManager preference;
	LocationManager mLocationMgr;
	
	public VisitorListAdapter(Context ctx, ArrayList<UserProfile> list) {
		this.mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		preference = new PreferencesManager(mContext);
		// getView checks this for null before using it.
		mLocationMgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			v = inflater.inflate(R.layout.visitor_list_item, null);
		}
		
		// The holder is kept under its own key. The untagged default tag is also set inside
		// ViewHolder, but it is not read here.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		
		final UserProfile profile = list.get(position);
		
		// Hidden on every bind, because a reused row may earlier have been row 0.
		holder.viewerNum.setVisibility(View.GONE);
		
		if(position == 0) {
			// Sizes below 2 use the singular string, for example 1 gives "1 " plus
			// setting_alarm_profile_visitor, while 5 gives "5 " plus visitors.
			if(list.size() < 2){
				holder.viewerNum.setText(Integer.toString(list.size()) + " " + mContext.getResources().getString(R.string.setting_alarm_profile_visitor));
			} else {
				holder.viewerNum.setText(Integer.toString(list.size()) + " " + mContext.getResources().getString(R.string.visitors));
			}
			holder.viewerNum.setVisibility(View.VISIBLE);
		}
		holder.nickname.setText(profile.getUserName());
		// Same hidden-visitor test as the follow-button branch below; rows that pass it show no
		// name and no photo.
		if(profile.getNewVisitor().equals("y") && !CommonUtils.getVisitInTime(mContext, profile.getStatus())){
		
			holder.nicknameLayout.setVisibility(View.GONE);
			holder.blindLayout.setVisibility(View.VISIBLE);
			// Cancels any image load still running for the reused view, so an earlier visitor's
			// photo cannot replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageBitmap(CircleBitmap.get(mContext, R.drawable.myprofile_thumb_hidden, false));
			holder.cover.setBackgroundResource(R.drawable.myprofile_textcover);
			holder.nickname.setVisibility(View.INVISIBLE);
			
		} else {
			holder.nicknameLayout.setVisibility(View.VISIBLE);
			holder.blindLayout.setVisibility(View.GONE);
			// Clears the text cover that hidden rows set, since views are reused between row
			// types.
			holder.cover.setBackgroundColor(0);
			holder.nickname.setVisibility(View.VISIBLE);
			
			if(profile.getUserPictureUrl() != null){
				ImageLoader.getInstance().displayImage(profile.getUserPictureUrl(), holder.image, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.feed_body_thumb_non);
			}
		}
		
		String concatLocation = "";
		// The separator and distance views stay hidden; the distance is written into the location
		// text instead.
		holder.distance.setVisibility(View.GONE);
		holder.separator.setVisibility(View.GONE);
		if(profile.getCountry() != null){
			// Turns the country code into a name in the default locale, for example "KR" gives
			// "South Korea" in English.
			Locale locale = new Locale( "", profile.getCountry());
			concatLocation += locale.getDisplayCountry();
		}
		
		// The distance is added only when all four checks pass. For example, "South Korea" becomes
		// "South Korea | " plus the processed distance, and with no country the text starts with "
		// | ".
		if(mLocationMgr != null && !TextUtils.isEmpty(profile.getDistance()) && "y".equals(preference.getUseLocationInfo()) && mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			concatLocation += " | " + profile.getProcessedDistance();
		}
		holder.location.setText(concatLocation);
		
		if("y".equals(profile.getNewVisitor()) && !CommonUtils.getVisitInTime(mContext, profile.getStatus())){
			
			holder.followingBtn.setVisibility(View.GONE);
			
		} else if(preference.getMyUserId().equals(profile.getUserId())) {
			holder.followingBtn.setVisibility(View.GONE);
			
		} else {
			holder.followingBtn.setVisibility(View.VISIBLE);
			if("y".equals(profile.getFollow())){
				holder.followingBtn.setImageResource(R.drawable.feed_toggle_unfollow);
			} else {
				holder.followingBtn.setImageResource(R.drawable.feed_toggle_follow);
			}

			// A new listener is attached on each bind so that a reused button acts on this row's
			// profile. The flag is flipped and the list redrawn before the request runs, so the
			// button changes at once.
			holder.followingBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if("y".equals(profile.getFollow())){
						profile.setFollow("n");
						notifyDataSetChanged();
						new RequestUnfollowTask(mContext, String.valueOf(profile.getUserId()), new RequestUnfollowListener())
							.showProgress(false)
							.execute();
					} else {
						profile.setFollow("y");
						notifyDataSetChanged();
						new RequestFollowTask(mContext, String.valueOf(profile.getUserId()), new RequestFollowListener())
							.showProgress(false)
							.execute();
					}
				}
			});
		}
		
		return v;
	}
	
	/**
	 * Caches the row's views so getView does not call findViewById on every bind.
	 */
	private class ViewHolder {
		TextView viewerNum;
		ImageView image;
		View cover;
		TextView nickname;
		TextView location;
		TextView separator;
		TextView distance;
		ImageView followingBtn;
		
		View nicknameLayout;
		View blindLayout;
		
		public ViewHolder(View v) {
			viewerNum = (TextView) v.findViewById(R.id.follow_num);
			image = (ImageView) v.findViewById(R.id.list_picture);
			cover = (View) v.findViewById(R.id.nickname_cover);
			nickname = (TextView) v.findViewById(R.id.list_nickname);
			location = (TextView) v.findViewById(R.id.list_location);
			separator = (TextView) v.findViewById(R.id.list_separator);
			distance = (TextView) v.findViewById(R.id.list_distance);
			followingBtn = (ImageView) v.findViewById(R.id.following_img);
			
			nicknameLayout = (View) v.findViewById(R.id.nickname_layout);
			blindLayout = (View) v.findViewById(R.id.blind_nickname_layout);

			v.setTag(this);	
		}
	}
	
	/**
	 * Reloads the host only when it is one of the three known activity types; any other context
	 * just sees the toast. For the feed, boardList is set before its reload.
	 */
	class RequestFollowListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(mContext, mContext.getString(R.string.follow_request_finish), Toast.LENGTH_SHORT).show();
			if(mContext instanceof FeedViewActivity){
				UpdateFlags.boardList = true;
				((FeedViewActivity)mContext).loadPage();
			} else if(mContext instanceof MeViewActivity) {
				((MeViewActivity)mContext).loadPage();
			} else if(mContext instanceof ProfileViewActivity) {
				((ProfileViewActivity)mContext).loadPage();
			}
		}
	}
	
	/**
	 * Same host reload as the follow listener, after showing the unfollow message.
	 */
	class RequestUnfollowListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(mContext, mContext.getString(R.string.unfollow_request_finish), Toast.LENGTH_SHORT).show();
			if(mContext instanceof FeedViewActivity){
				UpdateFlags.boardList = true;
				((FeedViewActivity)mContext).loadPage();
			} else if(mContext instanceof MeViewActivity) {
				((MeViewActivity)mContext).loadPage();
			} else if(mContext instanceof ProfileViewActivity) {
				((ProfileViewActivity)mContext).loadPage();
			}
		}
	}

}
