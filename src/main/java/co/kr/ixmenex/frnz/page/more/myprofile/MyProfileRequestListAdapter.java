/*
 * Binds one friend-request row per UserProfile: circular photo, name, age, distance and gender
 * dot, plus accept and refuse buttons. The buttons pass the row position and an ACCEPT or REJECT
 * code to the ChangeListAdapterListener, which does the actual work, so this adapter only displays
 * rows and forwards taps.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class MyProfileRequestListAdapter extends BaseAdapter
{
	LayoutInflater inflater; 
	Context mContext;
	/**
	 * Shared with the owning activity, which refills it and calls notifyDataSetChanged.
	 */
	ArrayList<UserProfile> list;
	ChangeListAdapterListener listener;
	
	public MyProfileRequestListAdapter(Context ctx, ArrayList<UserProfile> list, ChangeListAdapterListener listener)
	{
		super();
		this.mContext = ctx;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		this.listener = listener;
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		if(v == null)
		{
			v = inflater.inflate(R.layout.request_list_item, null);
		}
		
		// Views are looked up once per inflated row and kept under the R.id.id_holder key for
		// reuse.
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);

		if(holder==null)
		{
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		
		UserProfile profile = list.get(position);

		// With a URL, the image loads using the app's small circle options. Without one, any load
		// still pending for this recycled view is cancelled so it cannot later overwrite the
		// placeholder.
		if (profile.getUserPictureUrl() != null)
		{
			ImageLoader.getInstance().displayImage(
					profile.getUserPictureUrl(), 
					holder.image, 
					((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
		}
		else
		{
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}
		
		holder.nickname.setText(profile.getUserName());
		// The age field holds a birth year, and the shown age is the current year minus it plus
		// one, so a birth year 20 below the current year shows 21; a non-numeric value makes
		// parseInt throw.
		if(TextUtils.isEmpty(profile.getAge()))
		{
			holder.age.setText("");
		}
		else
		{
			int nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
			int nAge = nCurrentYear - Integer.parseInt(profile.getAge()) + 1;
			holder.age.setText(String.valueOf(nAge));
		}
		
		// Distance and its separator are shown or hidden together, so the separator never appears
		// without a distance.
		if(!TextUtils.isEmpty(profile.getDistance()))
		{
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(profile.getProcessedDistance());
			holder.separator.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.distance.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(profile.getSex()))
		{
			holder.genderdot.setImageBitmap(null);
		}
		else
		{
			// Only "m" selects the male dot; any other non-empty value gets the female dot, and an
			// empty value clears the image.
			int resDot = "m".equals(profile.getSex()) ? R.drawable.person_list_gender_point_male : R.drawable.person_list_gender_point_female;
			holder.genderdot.setImageResource(resDot);
		}

		// Handlers are set again on every bind, so a recycled row reports its current position,
		// not the one it was first created for.
		holder.accept.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				listener.itemChange(position, MyProfileRequestActivity.ACCEPT);
			}
		});
		
		holder.refuse.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				listener.itemChange(position, MyProfileRequestActivity.REJECT);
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
		
		public ViewHolder(View v)
		{
			image = (ImageView) v.findViewById(R.id.request_list_picture);
			nickname = (TextView) v.findViewById(R.id.request_list_nickname);
			genderdot = (ImageView) v.findViewById(R.id.request_list_gender);
			age = (TextView) v.findViewById(R.id.request_list_age);
			separator = (TextView) v.findViewById(R.id.request_list_separator);
			distance = (TextView) v.findViewById(R.id.request_list_distance);
			accept = (ImageView) v.findViewById(R.id.request_accept_btn);
			refuse = (ImageView) v.findViewById(R.id.request_refuse_btn);
			v.setTag(this);
		}
	}
}
