/*
 * Binds a list of UserProfile rows to people_rank_row views, showing a picture, a name, a country
 * name, a follow count and a 1-based place number. getView reuses convertView and caches child
 * lookups in a ViewHolder kept under the R.id.id_holder tag key. Every field is set on every bind
 * so a recycled row never keeps the previous row's content. The list is held by reference, so the
 * adapter reads whatever the caller's list holds at bind time.
 */
package co.kr.ixmenex.frnz.page.people;

import android.content.Context;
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

public class PeopleRankListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	ArrayList<UserProfile> list;
	private class ViewHolder {
		public ImageView image;
		public TextView nickname;
		public TextView location;
		public TextView separator;
		public TextView followers;
		public TextView order;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.list_picture);
			nickname = (TextView) v.findViewById(R.id.list_nickname);
			location = (TextView) v.findViewById(R.id.list_location);
			separator = (TextView) v.findViewById(R.id.list_separator);
			followers = (TextView) v.findViewById(R.id.list_followers);
			order = (TextView) v.findViewById(R.id.text_order_num);
			
			// Also stores the holder as the view's plain tag, but getView reads only the keyed tag
			// under R.id.id_holder.
			v.setTag(this);
		}

	}

	private int type;
	public PeopleRankListAdapter(Context ctx, ArrayList<UserProfile> list, int type) {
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
			v = inflater.inflate(R.layout.people_rank_row, null);
		}
		// A recycled row already carries its holder under this key, so the findViewById calls are
		// skipped; a freshly inflated row has none and gets one here.
		holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		UserProfile row = (UserProfile) list.get(position);

		// With no URL, any pending load for this recycled ImageView is cancelled so an image
		// arriving later for the earlier row cannot replace the placeholder.
		if (row.getUserPictureUrl() != null) {
			ImageLoader.getInstance().displayImage(row.getUserPictureUrl(), holder.image, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.userprofile_thumb_non);
		}

		holder.nickname.setText(row.getUserName());

		// With no country the location view is cleared so the recycled row's old text is not shown.
		if (row.getCountry() != null) {
			// The stored country is used as a region code with an empty language; for example "KR"
			// gives that country's name in the device's default locale.
			Locale locale = new Locale("", row.getCountry());
			holder.location.setText(locale.getDisplayCountry());
		} else {
			holder.location.setText("");
		}
		// A null follow count is shown as "0" rather than left blank.
		if (row.getFollow() != null) {
			holder.followers.setText(row.getFollow());
		} else {
			holder.followers.setText("0");
		}

		// Places 1 to 3 (positions 0 to 2) get the theme color and the rest grey; both branches
		// set the color because recycled rows keep their old color.
		if(position+1 < 4){
			holder.order.setTextColor(mContext.getResources().getColor(R.color.theme_green));
		} else {
			holder.order.setTextColor(mContext.getResources().getColor(R.color.text_lightgrey));
		}
		
		// Position 0 shows "1", position 9 shows "10".
		holder.order.setText(""+(position+1));

		return v;
	}
}
