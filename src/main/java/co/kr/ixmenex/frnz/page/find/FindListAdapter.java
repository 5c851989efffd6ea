/*
 * Binds user profiles to list rows showing a photo, a name, a line with country and optional
 * distance, and a status time. Rows reuse recycled views, with a ViewHolder stored under a keyed
 * tag so lookups happen once per inflated view. The distance is added only when the profile has
 * one, location use is enabled in preferences, and GPS is on.
 */
package co.kr.ixmenex.frnz.page.find;

import android.content.Context;
import android.location.LocationManager;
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
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class FindListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<UserProfile> list;
	LayoutInflater inflater;
	protected PreferencesManager preference;
	LocationManager mLocationMgr ;
	
	public FindListAdapter(Context ctx, ArrayList<UserProfile> list) {

		mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		preference = new PreferencesManager(ctx);
		// getView checks this for null before asking about the GPS provider.
		mLocationMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.find_list_item, null);
		}

		// A recycled row already holds its ViewHolder under this key, so the view lookups in the
		// constructor run only for newly inflated rows.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		UserProfile item = list.get(position);

		if (item.getUserPictureUrl() != null)
			ImageLoader.getInstance().displayImage(
					item.getUserPictureUrl(),
					holder.image,
					((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		else {
			// Cancelling matters for recycled rows: a load still pending for an earlier profile
			// could otherwise replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}

		holder.nickname.setText(item.getUserName());
		
		// country name, followed by the distance when location info is usable
		String distanceInfo = "";
		
		// These two views stay hidden; country and distance are both written into the single
		// location text instead.
		holder.distance.setVisibility(View.GONE);
		holder.separator.setVisibility(View.GONE);
		// With no country the text starts empty, so if the distance still qualifies the line reads
		// " | " followed by the distance.
		if (item.getCountry() != null) {
			
			Locale localeIt = new Locale("", item.getCountry());
			distanceInfo += localeIt.getDisplayCountry();
		}
			
		
		// All four must hold: a location service, a non-empty distance, the location preference
		// set to "y", and the GPS provider enabled.
		if ( mLocationMgr!= null && !TextUtils.isEmpty(item.getDistance()) && "y".equals(preference.getUseLocationInfo()) && mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			distanceInfo += " | ";
			distanceInfo += item.getProcessedDistance();
		}
		
		holder.location.setText(distanceInfo);
		
		holder.time.setText(CommonUtils.getPeopleTime(mContext, item.getStatus()));
		return v;
	}

	private class ViewHolder {
		ImageView image, genderdot;
		TextView nickname;
		TextView age;
		TextView location;
		TextView separator;
		TextView distance;
		TextView time;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.profile_list_picture);
			nickname = (TextView) v.findViewById(R.id.profile_list_nickname);
			distance = (TextView) v.findViewById(R.id.list_distance);
			location = (TextView) v.findViewById(R.id.list_location);
			separator = (TextView) v.findViewById(R.id.list_separator);
			time = (TextView) v.findViewById(R.id.profile_list_time);
			// Also sets the view's plain tag; getView reads only the keyed tag.
			v.setTag(this);
		}
	}
}
