/*
 * Binds a list of InterestItem records to rows of the interest_official_item layout, filling in an
 * ad image, a subject and two count labels for each row. Each row's register image gets a click
 * handler that reports the row position to the supplied ChangeListAdapterListener. It reports
 * REMOVE when the item's subject is found in the stored interests from PreferencesManager, and ADD
 * otherwise. The adapter holds the caller's list by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.InterestItem;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.ImageViewDownloadTask;

import java.util.ArrayList;

public class InterestOfficialListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<InterestItem> list;
	PreferencesManager preference;
	
	/** 가입 */
	public static final int ADD = 0;
	/** 탈퇴 */
	public static final int REMOVE = 1;
	ChangeListAdapterListener listener;
	
	Context mContext;
	
	public InterestOfficialListAdapter(Context ctx, ArrayList<InterestItem> list, 
			PreferencesManager preference, ChangeListAdapterListener listener) {
		mContext = ctx;
		this.list = list;
		this.preference = preference;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v==null) {
			v = inflater.inflate(R.layout.interest_official_item, null);
		}
		
		// The holder is stored under the id_holder key, so a recycled view already carries it and
		// the findViewById lookups in ViewHolder run once per inflated row.
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		if(holder==null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		// friendNum is hidden on every bind, so the text set on it below is never shown.
		holder.friendNum.setVisibility(View.GONE);
		
		final InterestItem interest = list.get(position);
		
		// A new download task starts on every bind that has an ad URL, including each time a row
		// scrolls back into view.
		if (interest.adImgUrl != null) {
			ImageViewDownloadTask imageTask = new ImageViewDownloadTask(mContext, interest.adImgUrl, holder.adImg, 
					0, FileManager.POS_PERM, false);
			imageTask.execute();
		}
		
		holder.subject.setText(interest.subject);
		holder.memberNum.setText(mContext.getString(R.string.not_yet) + " : " + interest.memNum);
		holder.friendNum.setText(mContext.getString(R.string.not_yet) + " : " + interest.friendNum);
		// The join or leave action is chosen at bind time, so rows must be rebound through
		// notifyDataSetChanged after the stored interests change.
		if (preference.getMyInterests().subject.contains(interest.subject)) {
			holder.regImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.itemChange(position, REMOVE);
				}
			});
		} else {
			holder.regImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.itemChange(position, ADD);
				}
			});
		}
		return v;
	}

	private class ViewHolder {
		ImageView adImg;
		TextView subject;
		TextView memberNum;
		TextView friendNum;
		ImageView regImg;
		
		public ViewHolder(View v) {
			adImg = (ImageView)v.findViewById(R.id.interest_official_item_adimg);
			subject = (TextView)v.findViewById(R.id.interest_official_item_subject);	
			memberNum = (TextView)v.findViewById(R.id.interest_official_item_member);
			friendNum = (TextView)v.findViewById(R.id.interest_official_item_friend);
			regImg = (ImageView)v.findViewById(R.id.interest_official_item_regimg);
			v.setTag(this);
		}
	}
}
