/*
 * Binds a list of UserProfile requests to rows of request_list_item, showing picture, name, age,
 * distance and a gender dot. Taps on each row's accept and refuse buttons go to the
 * ChangeListAdapterListener given at construction. The adapter reads the caller's list directly,
 * so the caller changes that list and then notifies the adapter. getView reuses recycled rows
 * through a ViewHolder kept as a view tag.
 */
package co.kr.ixmenex.frnz.page.me;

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
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class MyProfileRequestListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context mContext;
	ArrayList<UserProfile> list;
	ChangeListAdapterListener listener;
	
	public MyProfileRequestListAdapter(Context ctx, ArrayList<UserProfile> list , ChangeListAdapterListener listener) {
		mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		this.listener = listener;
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
		// The row position doubles as the id, so an id names a different profile once the list
		// changes.
		return position;
	}
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		
		if (v == null) {
			v = inflater.inflate(R.layout.request_list_item, null);
		}
		// The holder is stored under the R.id.id_holder key. A recycled row returns its existing
		// holder and skips the findViewById lookups, while a newly inflated row gets null and
		// builds one below.
		holder = (ViewHolder) v.getTag(R.id.id_holder);
		
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		UserProfile profile = list.get(position);
		
		if (profile.getUserPictureUrl() != null)
			ImageLoader.getInstance().displayImage(profile.getUserPictureUrl(),
					holder.image, ((BaseApplication) mContext
							.getApplicationContext()).gSmallCircleOption);
		else {
			// Cancelling any pending load for this ImageView matters on a recycled row, where a
			// load started for an earlier profile could otherwise replace the placeholder when it
			// finishes.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}

		holder.nickname.setText(profile.getUserName());
		
		if (TextUtils.isEmpty(profile.getAge())) {
			holder.age.setText("");
		} else {
			int nAge, nCurrentYear;
			
			Calendar cal = Calendar.getInstance();
			// getAge is parsed as a birth year, so a non-numeric value throws
			// NumberFormatException. The current year is counted as well, so a birth year 25 years
			// back gives 26.
			nCurrentYear = cal.get(Calendar.YEAR);
			// 한국나이 생성 .
			nAge = (nCurrentYear - Integer.parseInt(profile.getAge())) + 1;
			holder.age.setText(nAge + "");
		}
		
		// Visibility follows getDistance, while the text comes from getProcessedDistance formatted
		// by CommonUtils. The separator is shown or hidden together with the distance.
		if (!TextUtils.isEmpty(profile.getDistance())) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(CommonUtils.getProcessedDistance(profile
					.getProcessedDistance()));
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(profile.getSex())) {
			holder.genderdot.setImageBitmap(null);
		} else {
			int resDot;
			// Only the exact value "m" picks the male dot; any other non-empty value shows the
			// female dot.
			if ("m".equals(profile.getSex())) {
				resDot = R.drawable.person_list_gender_point_male;
			} else {
				resDot = R.drawable.person_list_gender_point_female;
			}
			holder.genderdot.setImageResource(resDot);
		}
		final int finalPosition = position;
		// Listeners are replaced on every bind so that a recycled row reports its current
		// position. The second argument to itemChange is 0 for accept and 1 for refuse.
		holder.accept.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.itemChange(finalPosition , 0);
			}
		});
		
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.itemChange(finalPosition , 1);
				
			}
		});

		return v;
	}
	
	private class ViewHolder {
		ImageView image;
		TextView nickname;
		ImageView genderdot;
		TextView age;
		TextView separator;
		TextView distance;
		
		ImageView accept;
		ImageView refuse;
		
		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.request_list_picture);
			nickname = (TextView) v.findViewById(R.id.request_list_nickname);
			genderdot = (ImageView) v.findViewById(R.id.request_list_gender);
			age = (TextView) v.findViewById(R.id.request_list_age);
			separator = (TextView) v.findViewById(R.id.request_list_separator);
			distance = (TextView) v.findViewById(R.id.request_list_distance);
			accept = (ImageView) v.findViewById(R.id.request_accept_btn);
			refuse = (ImageView) v.findViewById(R.id.request_refuse_btn);
			// The holder is also set as the view's plain tag, alongside the keyed tag set in
			// getView.
			v.setTag(this);
		}
	}
}
