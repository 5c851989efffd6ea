/*
 * Turns each NewsData in the list it shares with NewsFragment into a row with an icon, a title, an
 * optional message, an info line and a read cover. The title is a string resource chosen by
 * contentType, with a "+count" suffix for visit and request items. The info line joins the
 * nickname and the formatted time. Rows are recycled through a ViewHolder stored as a keyed tag on
 * the view.
 */
package co.kr.ixmenex.frnz.page.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.NewsData;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    Context mContext;
	ArrayList<String> readList;
	PreferencesManager preference;
	ArrayList<NewsData> list;
	LayoutInflater inflater;

    /**
     * The list is held by reference, so changes the fragment makes appear after
     * notifyDataSetChanged.
     */
    public NewsListAdapter(Context ctx, ArrayList<NewsData> list, PreferencesManager preference){
		mContext = ctx;
		this.list = list;
		this.preference = preference;
		this.readList = preference.getNotiReadList();
		inflater = LayoutInflater.from(mContext);
	}
    
    /**
     * NewsFragment calls this after each non-empty load so the read list is fetched again from
     * preferences.
     */
    public void refreshReadList() {
    	this.readList.clear();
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
		// Ids are positions, so they do not follow an item across reloads.
		return position;
	}

	private class ViewHolder {
		ImageView typeImg;
		TextView title;
		TextView message;
		TextView info;
		View readCover;
	    
	    public ViewHolder(View v) {
	    	typeImg = (ImageView) v.findViewById(R.id.news_type_img);
	    	title = (TextView) v.findViewById(R.id.news_title);
	    	message = (TextView) v.findViewById(R.id.news_message);
	    	info = (TextView) v.findViewById(R.id.news_info);
	    	
	    	readCover = v.findViewById(R.id.noti_readcover);
	    	// This sets the plain tag; getView looks the holder up under the R.id.id_holder key
	    	// instead.
	    	v.setTag(this);
	    }
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView; 
		// A recycled convertView already carries its holder, so only new rows are inflated and
		// given a fresh ViewHolder.
		if (v == null) {
			v = inflater.inflate(R.layout.news_item, null);
		}
		
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		if(holder == null){
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		NewsData data = list.get(position);
		
		// For a contentType outside "0" to "5" these defaults remain: icon 0, and null title and
		// info, so the row shows empty text.
		int imgId = 0;
		String title = null;
        String info = null;
        if(data.contentType.equals("5")){
        	imgId = R.drawable.feed_body_thumb_non;
        	// count must parse as an int, or getView throws NumberFormatException. With count "3"
        	// the title becomes the visitor text followed by " +3"; "1" or "0" give the bare text.
        	if(Integer.parseInt(data.count) > 1){
        		title = mContext.getString(R.string.push_message_visitor) + " +" + data.count;
        	}else{
        		title = mContext.getString(R.string.push_message_visitor);
        	}
        	// With nickname "abc" the info reads "abc | " followed by the formatted time. An empty
        	// or null nickname leaves just the time.
        	String regDate = CommonUtils.getFeedWrittenTime(mContext, (data.regDate));
			if("".equals(data.nickname) || data.nickname == null){
				info = regDate;
			}else{
				info = data.nickname + " | " + regDate;
			}
        }else if(data.contentType.equals("4")){
        	imgId = R.drawable.feed_body_thumb_non;
        	if(Integer.parseInt(data.count) > 1){
        		title = mContext.getString(R.string.push_message_interest) + " +" + data.count;
        	}else{
        		title = mContext.getString(R.string.push_message_interest);
        	}
        	String regDate = CommonUtils.getFeedWrittenTime(mContext, (data.regDate));
			if("".equals(data.nickname) || data.nickname == null){
				info = regDate;
			}else{
				info = data.nickname + " | " + regDate;
			}
        }else if(data.contentType.equals("2")){
        	imgId = R.drawable.feed_body_thumb_non;
        	title = mContext.getString(R.string.push_message_comment);
        	String regDate = CommonUtils.getFeedWrittenTime(mContext, (data.regDate));
			if("".equals(data.nickname) || data.nickname == null){
				info = regDate;
			}else{
				info = data.nickname + " | " + regDate;
			}
        }else if(data.contentType.equals("3")){
        	imgId = R.drawable.feed_body_thumb_non;
        	title = mContext.getString(R.string.push_message_comment_of_comment);
        	String regDate = CommonUtils.getFeedWrittenTime(mContext, (data.regDate));
			if("".equals(data.nickname) || data.nickname == null){
				info = regDate;
			}else{
				info = data.nickname + " | " + regDate;
			}
        }else if(data.contentType.equals("0")){
        	imgId = R.drawable.feed_body_thumb_non;
        	title = mContext.getString(R.string.push_message_follow_write);
        	String regDate = CommonUtils.getFeedWrittenTime(mContext, (data.regDate));
			if("".equals(data.nickname) || data.nickname == null){
				info = regDate;
			}else{
				info = data.nickname + " | " + regDate;
			}
        }else if(data.contentType.equals("1")){
        	imgId = R.drawable.feed_body_thumb_non;
        	title = mContext.getString(R.string.push_message_like);
        	String regDate = CommonUtils.getFeedWrittenTime(mContext, (data.regDate));
			if("".equals(data.nickname) || data.nickname == null){
				info = regDate;
			}else{
				info = data.nickname + " | " + regDate;
			}
        }
		    	
		String msg = data.desc;

	    // The type drawable set here is only a placeholder: the ImageLoader call below loads the
	    // profile image into the same view, using the application's small circle option.
	    holder.typeImg.setImageResource(imgId);
	    holder.title.setText(title);

		holder.message.setText(msg);
		// The text is set first and the view then hidden when desc is empty or null, so a recycled
		// row never keeps an old message visible.
		if("".equals(msg) || msg == null){
			holder.message.setVisibility(View.GONE);
		}else{
			holder.message.setVisibility(View.VISIBLE);
		} 
		
		holder.info.setText(info);
		// "y" is the value ReadActivityListener in NewsFragment writes after a tap, so a tapped
		// row gets the cover on the next redraw.
		if("y".equals(data.readFlag))
			holder.readCover.setVisibility(View.VISIBLE);
		else
			holder.readCover.setVisibility(View.GONE);
		
		//이미지 다운로드
		ImageLoader.getInstance().displayImage(data.profileImageUrl, holder.typeImg, ((BaseApplication)(mContext.getApplicationContext())).gSmallCircleOption);	

		return v;
	}
}
