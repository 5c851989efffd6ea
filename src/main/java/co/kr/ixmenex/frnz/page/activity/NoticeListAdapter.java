package co.kr.ixmenex.frnz.page.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.NoticeData;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

import java.util.ArrayList;

/**
 * Builds one row per NoticeData. The list is shared with NoticeFragment, which clears and refills
 * it before notifying.
 */
public class NoticeListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<String> readList;
	PreferencesManager preference;
	ArrayList<NoticeData> list;
	LayoutInflater inflater;

	public NoticeListAdapter(Context ctx, ArrayList<NoticeData> list, PreferencesManager preference){
		mContext = ctx;
		this.list = list;
		this.preference = preference;
		this.readList = preference.getNotiReadList();
		inflater = LayoutInflater.from(mContext);
	}

	public void refreshReadList() {
		this.readList = preference.getNotiReadList();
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

	private class ViewHolder {
		ImageView typeImg;
		TextView title;
		TextView info;
		View readCover;

		public ViewHolder(View v) {
			typeImg = (ImageView) v.findViewById(R.id.notice_type_img);
			title = (TextView) v.findViewById(R.id.news_title);
			info = (TextView) v.findViewById(R.id.news_info);
			readCover = v.findViewById(R.id.noti_readcover);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.notice_item, null);
		}

		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		if(holder == null){
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		NoticeData data = list.get(position);

		// "y" in is_notice marks an important notice.
		if("y".equals(data.is_notice))
			holder.typeImg.setImageResource(R.drawable.activity_notice_icon_important);
		else
			holder.typeImg.setImageResource(R.drawable.more_list_btn_notice);
		holder.title.setText(data.title);
		holder.info.setText(data.lastDate);

		// Read on the server (read_fl) or in the stored read list.
		if("y".equals(data.readFlag) || readList.contains(data.nid))
			holder.readCover.setVisibility(View.VISIBLE);
		else
			holder.readCover.setVisibility(View.GONE);

		return v;
	}
}
