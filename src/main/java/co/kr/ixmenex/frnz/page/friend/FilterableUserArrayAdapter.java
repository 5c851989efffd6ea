/*
 * Binds UserProfile rows into the find_list_item layout: a picture loaded through Universal Image
 * Loader, the nickname, a counted age, an optional distance and a gender dot. The caller passes in
 * both the list and the Filter. Filtering therefore happens outside this class, and the filter
 * builds a new adapter over its own result. getView reuses row views and caches their child views
 * in a ViewHolder kept as a view tag.
 */
package co.kr.ixmenex.frnz.page.friend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class FilterableUserArrayAdapter extends ArrayAdapter<UserProfile> implements Filterable {
	Context mContext;

	/**
	 * Looks up the row's child views once, so a recycled row skips findViewById. It also sets
	 * itself as the view's plain tag.
	 */
	private class ViewHolder {
		public ImageView image, genderdot;

		public TextView nickname, age, distance, separator;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.profile_list_picture);
			nickname = (TextView) v.findViewById(R.id.profile_list_nickname);
			genderdot = (ImageView) v.findViewById(R.id.rank_list_gender);
			age = (TextView) v.findViewById(R.id.rank_list_age);
			distance = (TextView) v.findViewById(R.id.list_distance);
			separator = (TextView) v.findViewById(R.id.list_separator);
			v.setTag(this);
		}
	}

	private Filter listfilter;
	private ArrayList<UserProfile> items;

	public FilterableUserArrayAdapter(Context context, int textViewResourceId, ArrayList<UserProfile> items, Filter filter) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.items = items;
		this.listfilter = filter;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.find_list_item, null);
		}

		// The holder is kept under the R.id.id_holder key. A freshly inflated view, or one without
		// that key, gets a new holder.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		UserProfile o = getItem(position);
		if (o.getUserPictureUrl() != null) {
			ImageLoader.getInstance().displayImage(o.getUserPictureUrl(), holder.image, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}
		holder.nickname.setText(o.getUserName());
		if (TextUtils.isEmpty(o.getAge())) {
			holder.age.setText("");
		} else {
			// Age is the current year minus the stored year plus one. A stored year equal to the
			// current year gives 1, and one year earlier gives 2. A non-numeric value makes
			// parseInt throw.
			Calendar cal = Calendar.getInstance();
			int nCurrentYear = cal.get(Calendar.YEAR);
			int nAge = nCurrentYear - Integer.parseInt(o.getAge()) + 1;
			holder.age.setText(nAge + "");
		}

		// The test uses the raw distance, but the text shown is the processed form. The separator
		// is shown or hidden together with the distance.
		if (!TextUtils.isEmpty(o.getDistance())) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(o.getProcessedDistance());
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(o.getSex())) {
			holder.genderdot.setImageBitmap(null);
		} else {
			int resDot;
			// Only "m" selects the male dot. Any other non-empty value gets the female dot.
			if ("m".equals(o.getSex()))
				resDot = R.drawable.person_list_gender_point_male;
			else
				resDot = R.drawable.person_list_gender_point_female;
			holder.genderdot.setImageResource(resDot);
		}

		return v;
	}

	/**
	 * Count and item lookups read the list given to the constructor, which is the same list passed
	 * to the superclass.
	 */
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return listfilter;
	}

	public UserProfile getItem(int position) {
		return items.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}
}
