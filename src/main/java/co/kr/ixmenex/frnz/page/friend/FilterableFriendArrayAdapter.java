/*
 * Renders FriendProfile rows over the exact list it is given, each with a picture, nickname and
 * optional status message. getCount and getItem read that list directly, and getFilter returns the
 * Filter passed in rather than ArrayAdapter's own, so filtering is whatever the caller supplies.
 */
package co.kr.ixmenex.frnz.page.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FilterableFriendArrayAdapter extends ArrayAdapter<FriendProfile> implements Filterable{

	Context mContext;
	private ArrayList<FriendProfile> items;
	private Filter listfilter;

	public FilterableFriendArrayAdapter(Context context, int textViewResourceId, ArrayList<FriendProfile> args, Filter listfilter) {
		super(context, textViewResourceId, args);
		mContext = context;
		items = args;
		this.listfilter = listfilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)  getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			v = vi.inflate(R.layout.friend_profile_item, null);
		}

		// Row views are recycled, so the holder is cached under R.id.id_holder and created only
		// the first time a view is bound.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);

		FriendProfile entry= getItem(position);

		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		if(entry.profileUrl != null) {
			ImageLoader.getInstance().displayImage(entry.profileUrl, holder.image, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			// With no picture URL, any pending load for this recycled image view is cancelled
			// first so an earlier row's picture cannot land on it, then the placeholder is set.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.feed_body_thumb_non);
		}

		holder.title.setText(entry.nickName);
		
		// A null message hides the status line; an empty one still shows it, blank.
		if( entry.profileMsg == null ) {
			holder.status.setVisibility(View.GONE);
		} else {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(entry.profileMsg);
		}

		return v;
	}


	@Override
	public int getCount(){

		return items.size();
	}

	@Override
	public Filter getFilter() {
		return this.listfilter;
	}

	@Override
	public FriendProfile getItem(int position){

		return items.get(position);
	}

	@Override
	public long getItemId(int position){	
		// Every row reports id 0; item clicks in this package use getItem instead.
		return 0L;
	}

	/**
	 * Holds the three child views found once per inflated row, so rebinding skips findViewById.
	 */
	public class ViewHolder
	{
		ImageView image;
		TextView title;
		TextView status;

		public ViewHolder(View v)
		{
			image = (ImageView) v.findViewById(R.id.friend_profile_pic);
			title = (TextView) v.findViewById(R.id.friend_profile_nickname);
			status = (TextView) v.findViewById(R.id.friend_profile_status);
			v.setTag(this);
		}
	}

}
