/*
 * Binds a list of interest items to rows showing subject, member count and a registration button,
 * tinting rows whose commercial flag is "y". Each row's button asks the listener to add or remove
 * that position, choosing REMOVE when the subject is already in the user's stored interests and
 * ADD otherwise. Rows are recycled, and their child views are cached in a holder stored under a
 * tag key.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.InterestItem;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

import java.util.ArrayList;

public class InterestListAdapter extends BaseAdapter {

	/**
	 * Action codes passed to ChangeListAdapterListener.itemChange with the row position.
	 */
	public static final int ADD = 0;
	public static final int REMOVE = 1;
	
	Context mContext;
	ArrayList<InterestItem> list;
	LayoutInflater inflater;
	PreferencesManager preference;
	
	ChangeListAdapterListener listener;
	
	public InterestListAdapter(Context context, ArrayList<InterestItem> list, PreferencesManager pref, ChangeListAdapterListener listener) {
		mContext = context;
		this.list = list;
		this.preference = pref;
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
		// Uses the position as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view = v;
		
		if(view == null) {
			view = inflater.inflate(R.layout.interest_list_item, null);
		}
		
		// The holder is kept under the R.id.id_holder key, so a recycled row skips the
		// findViewById lookups.
		ViewHolder holder = (ViewHolder)view.getTag(R.id.id_holder);
		if(holder == null) {
			holder = new ViewHolder(view);
			view.setTag(R.id.id_holder, holder);
		}
		
		// The friend count is always hidden, though its text is still set below.
		holder.friendNum.setVisibility(View.GONE);
		
		InterestItem item = list.get(position);
		holder.subject.setText(item.subject);
		holder.memberNum.setText(mContext.getString(R.string.not_yet)+" : "+item.memNum);
		holder.friendNum.setText(mContext.getString(R.string.not_yet)+" : "+item.friendNum);
		
		if(item.isCommercial.equals("y")) {
			holder.layout.setBackgroundColor(Color.parseColor("#effff5"));
		}
		else {
			holder.layout.setBackgroundResource(R.drawable.list_item_bg);
		}
		
		// Registration is matched by subject text against the stored interests, not by id.
		if(preference.getMyInterests().subject.contains(item.subject)) {
			// 관심사 등록 한 경우
			holder.regImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click captures this row's position, so the listener gets the index into
					// the adapter's list.
					listener.itemChange(position, REMOVE);
				}
			});
		}
		else {
			// 관심사 등록 안 한 경우
			holder.regImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.itemChange(position, ADD);
				}
			});
		}
		
		return view;
	}

	private class ViewHolder {
		View layout;
		TextView subject;
		TextView memberNum;
		TextView friendNum;
		ImageView regImg;
		
		public ViewHolder(View v) {
			layout = v.findViewById(R.id.interest_item_layout);
			subject = (TextView) v.findViewById(R.id.interest_item_subject);
			memberNum = (TextView) v.findViewById(R.id.interest_item_member);
			friendNum = (TextView) v.findViewById(R.id.interest_item_friend);
			regImg = (ImageView) v.findViewById(R.id.interest_item_regimg);
			// Also stores the holder as the view's plain tag, besides the keyed tag set in
			// getView.
			v.setTag(this);
		}
	}
}
