/*
 * Turns a list of UserProfile into rank_row rows showing picture, name, age, gender dot and a rank
 * marker. Rows are recycled through a ViewHolder kept under a keyed tag. Because of that, every
 * holder field is set or reset on each getView, so data from the row's previous use never lingers.
 * The type given at construction decides whether rank numbers come from each profile's ranking or
 * from the row position. The list is kept by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package co.kr.ixmenex.frnz.page.more;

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
	ArrayList<UserProfile> list;
	LayoutInflater inflater;
	/**
	 * A value of 3 shows each profile's own ranking; any other value ranks by position, shown as
	 * position + 1.
	 */
	private int type;

	public RankListAdapter(Context ctx, ArrayList<UserProfile> list, int type) {
		this.mContext = ctx;
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.rank_row, null);
		}

		// The holder is kept under the R.id.id_holder key so it survives recycling; a null result
		// means a freshly inflated row.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		UserProfile profile = list.get(position);

		// For a null URL, any pending load for this recycled ImageView is cancelled first, so a
		// late image from an earlier row cannot overwrite the placeholder.
		if (profile.getUserPictureUrl() != null) {
			ImageLoader.getInstance().displayImage(profile.getUserPictureUrl(), holder.image, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}

		holder.nickname.setText(profile.getUserName());

		// Age is stored as a birth year and counted inclusively: current year Y with birth year
		// "Y-20" shows 21. A non-empty, non-numeric value makes parseInt throw
		// NumberFormatException.
		if (TextUtils.isEmpty(profile.getAge())) {
			holder.age.setText("");
		} else {
			Calendar cal = Calendar.getInstance();
			int nCurrentYear = cal.get(Calendar.YEAR);
			int nAge = nCurrentYear - Integer.parseInt(profile.getAge()) + 1;
			holder.age.setText(nAge + "");// 나이 출력
		}

		if (!TextUtils.isEmpty(profile.getSex())) {
			int resDot;
			// Any non-empty value other than "m" gets the female dot.
			if ("m".equals(profile.getSex())) {
				resDot = R.drawable.person_list_gender_point_male;
			} else {
				resDot = R.drawable.person_list_gender_point_female;
			}
			holder.genderdot.setImageResource(resDot);
		} else {
			// Clearing the dot stops a recycled row from keeping the previous person's gender.
			holder.genderdot.setImageBitmap(null);
		}

		// Ranks 1 to 3 get medal images and hide the text layout; any other rank shows its number
		// instead. For example, a ranking of 7 shows "7".
		if (type == 3) {
			// ranking taken from the profile
			if (profile.getRanking() == 1) {
				holder.rankMedal.setImageResource(R.drawable.rank_list_medal_1);
				holder.rankMedal.setVisibility(View.VISIBLE);
				holder.textOrderLayout.setVisibility(View.GONE);
			} else if (profile.getRanking() == 2) {
				holder.rankMedal.setImageResource(R.drawable.rank_list_medal_2);
				holder.rankMedal.setVisibility(View.VISIBLE);
				holder.textOrderLayout.setVisibility(View.GONE);
			} else if (profile.getRanking() == 3) {
				holder.rankMedal.setImageResource(R.drawable.rank_list_medal_3);
				holder.rankMedal.setVisibility(View.VISIBLE);
				holder.textOrderLayout.setVisibility(View.GONE);
			} else {
				holder.rankMedal.setVisibility(View.GONE);
				holder.textOrderLayout.setVisibility(View.VISIBLE);
				holder.textOrder.setText("" + profile.getRanking());
			}
		} else {
			// ranking taken from the list position
			if (position == 0) {
				holder.rankMedal.setImageResource(R.drawable.rank_list_medal_1);
				holder.rankMedal.setVisibility(View.VISIBLE);
				holder.textOrderLayout.setVisibility(View.GONE);
			} else if (position == 1) {
				holder.rankMedal.setImageResource(R.drawable.rank_list_medal_2);
				holder.rankMedal.setVisibility(View.VISIBLE);
				holder.textOrderLayout.setVisibility(View.GONE);
			} else if (position == 2) {
				holder.rankMedal.setImageResource(R.drawable.rank_list_medal_3);
				holder.rankMedal.setVisibility(View.VISIBLE);
				holder.textOrderLayout.setVisibility(View.GONE);
			} else {
				holder.rankMedal.setVisibility(View.GONE);
				holder.textOrderLayout.setVisibility(View.VISIBLE);
				holder.textOrder.setText("" + (position + 1));
			}
		}

		return v;
	}

	private class ViewHolder {

		ImageView image;
		TextView nickname;
		ImageView genderdot;
		TextView age;
		ImageView rankMedal;
		View textOrderLayout;
		TextView textOrder;

		public ViewHolder(View v) {
			this.image = (ImageView) v.findViewById(R.id.rank_list_picture);
			this.nickname = (TextView) v.findViewById(R.id.rank_list_nickname);
			this.genderdot = (ImageView) v.findViewById(R.id.rank_list_gender);
			this.age = (TextView) v.findViewById(R.id.rank_list_age);
			rankMedal = (ImageView) v.findViewById(R.id.rank_order_img);
			textOrderLayout = v.findViewById(R.id.rank_text_order);
			textOrder = (TextView) v.findViewById(R.id.rank_text_order_num);

			// Also stores the holder as the untagged view tag; getView reads only the keyed tag.
			v.setTag(this);
		}

	}

}
