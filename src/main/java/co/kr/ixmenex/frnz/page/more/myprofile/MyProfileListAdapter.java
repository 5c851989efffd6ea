/*
 * Binds the single "my profile" row of a list from values stored in preferences: user code, friend
 * count, ranking, beans, points and interest tags. It also sets click handlers that copy the code
 * or open the rank, purchase, interest and add-interest screens. getView fills the shared holder
 * field first and then calls setInterestTags, which reads that holder and refreshes the interest
 * field the add button checks. setTags later replaces the stored interests with a new value and
 * refills the same tag adapter. Add-interest requests go through MeViewActivity with request code
 * ADD_INTEREST, so the context must be that activity.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.more.RankActivity;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;

import java.util.ArrayList;

public class MyProfileListAdapter extends BaseAdapter
{
	protected LayoutInflater inflater; 
	protected Context mContext;
	
	/**
	 * Rows come from this list, but the values bound into the row come from preferences, not from
	 * the profile at each position.
	 */
	protected ArrayList<UserProfile> list;
	/**
	 * Holder of the most recently bound row; setInterestTags and setTags write to its tag view, so
	 * getView must run before either of them.
	 */
	protected ViewHolder holder;
	protected PreferencesManager preference;
	protected ArrayAdapter<String> interestsAdapter;
	/**
	 * Request code passed to startActivityForResult when the add-interest screen is opened.
	 */
	private static final int ADD_INTEREST = 2;
	
	Dialog mDialog;
	/**
	 * Interests loaded by setInterestTags; subject, interestId, isCommercial and commType are read
	 * with the same index.
	 */
	protected Interests interest;
	
	public MyProfileListAdapter(Context ctx, ArrayList<UserProfile> list)
    { 
		this.mContext = ctx;
        this.preference = new PreferencesManager(ctx);
        this.list = list;
        inflater = LayoutInflater.from(mContext); 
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
		UserProfile profile = null;
		if(v==null)
		{
			v = inflater.inflate(R.layout.me_about_fragment, null);
		}
		
		// The holder is kept under the R.id.id_holder key, so a recycled row reuses its looked-up
		// views instead of calling findViewById again.
		holder = (ViewHolder)v.getTag(R.id.id_holder);
		if(holder==null)
		{
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		profile = list.get(position);
		
		holder.userCodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the displayed user code to the clipboard and confirms with a short toast.
				android.text.ClipboardManager cm = (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(holder.userCode.getText());
				Toast.makeText(mContext, mContext.getString(R.string.copied), Toast.LENGTH_SHORT).show();
			}
		});
		holder.userCode.setText(preference.getMyUserCode());
		holder.friendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainTabActivity.class);
				intent.putExtra("moveto_friend", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		// The friend row gets a click handler but is hidden, so that handler cannot be reached
		// while the row stays gone.
		holder.friendLayout.setVisibility(View.GONE);
		
		holder.rankLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, RankActivity.class);
				mContext.startActivity(i);
			}
		});
		holder.beanLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PurchaseMintActivity.class);
				mContext.startActivity(intent);
			}
		});
		holder.addBtn.setVisibility(View.VISIBLE);
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Allows at most 30 interests: with 29 stored the add screen opens, and with 30
				// the limit dialog shows instead.
				if (interest.interestId.size() < 30)
				{
					((MeViewActivity)mContext).startActivityForResult(new Intent(mContext, AddInterestDialogActivity.class), ADD_INTEREST);
				}
				else
				{
					mDialog = DialogView.oneButtonDialogShow(
							mContext, 
							mContext.getString(R.string.add_interest_max),
							mContext.getString(R.string.confirm),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									DialogView.closeDialog(mDialog);
								}
							});
					mDialog.show();
				}
			}
		});
		
		//Interest Tag
		setInterestTags();
		
		//Manage profile
		holder.friend.setText(String.valueOf(preference.getMyFriendsNum())+mContext.getString(R.string.not_yet));
		// An empty ranking and "0" both mean the user has no rank, so the no-ranking text shows in
		// place of a number.
		if(TextUtils.isEmpty(preference.getMyRanking()) || preference.getMyRanking().equals("0"))
		{
			holder.rank.setText(mContext.getString(R.string.no_ranking));
		}
		else
		{
			holder.rank.setText(preference.getMyRanking());
		}
		holder.bean.setText(preference.getBeans());
		holder.point.setText(preference.getLattepoint());
			
		return v;
	}

	public class ViewHolder 
	{
		public LinearLayout userCodeLayout;
		public TextView userCode;
		public TextView friend;
		public LinearLayout friendLayout;
		public TextView rank;
		public LinearLayout rankLayout;
		public TextView bean;
		public LinearLayout beanLayout;
		public TextView point;
		public TagsViewGroup tagsView;
		public ImageView addBtn;
		
		public ViewHolder(View v)
		{
			userCodeLayout = (LinearLayout) v.findViewById(R.id.myprofile_usercode_layout);
			userCode = (TextView) v.findViewById(R.id.myprofile_info_code);
			friend =  (TextView) v.findViewById(R.id.myprofile_info_friend);
			friendLayout = (LinearLayout) v.findViewById(R.id.myprofile_friend_more);
			rank =  (TextView) v.findViewById(R.id.myprofile_info_rank);
			rankLayout = (LinearLayout) v.findViewById(R.id.myprofile_rank_more);
			bean = (TextView) v.findViewById(R.id.myprofile_info_bean);
			beanLayout = (LinearLayout) v.findViewById(R.id.myprofile_bean_more);
			point = (TextView) v.findViewById(R.id.myprofile_info_point);
			tagsView = (TagsViewGroup) v.findViewById(R.id.tags);
			addBtn = (ImageView) v.findViewById(R.id.tag_add_btn);
			v.setTag(this);
		}
	}
	
	public void setInterestTags()
	{
		// Interests are read from preferences again on every bind, so the tags and the add-button
		// limit follow the stored value.
		interest = preference.getMyInterests();
		// With no interests, one placeholder tag is shown; tapping it opens the add-interest
		// screen through the listener below.
		if (interest.interestId.size() == 0)
		{
			ArrayList<String> tagStr = new ArrayList<String>();
			tagStr.add(mContext.getString(R.string.none_registered_interest));
			interestsAdapter = new ArrayAdapter<String>(mContext, R.layout.tag_text, tagStr);
			// These paddings are raw pixels, unlike the 30dp value converted below.
			holder.tagsView.setPadding(105, 0, 0, 50);
		}
		else
		{
			// 30dp converted to pixels for the current screen density, used as left, right and
			// bottom padding.
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
			holder.tagsView.setPadding(margin, 0, margin, margin);
			interestsAdapter = new ArrayAdapter<String>(mContext, R.layout.tag_text, interest.subject);
		}

		holder.tagsView 
		.setAdapter(interestsAdapter); 
		holder.tagsView.setOnTagsViewEventListener(new TagsViewEventListener()
		{
			@Override
			public void onTagsViewEvent(View view) 
			{
				String selTag = (String)view.getTag();
				// The placeholder is recognised by comparing the tapped tag's text with the
				// placeholder string.
				if (selTag.equals(mContext.getString(R.string.none_registered_interest)))
				{
					((MeViewActivity)mContext).startActivityForResult(new Intent(mContext, AddInterestDialogActivity.class), ADD_INTEREST);
				}
				else
				{
					final Intent intent = new Intent(mContext, InterestPage.class);
					// The tapped subject is looked up in subject, and that index picks the id,
					// commercial flag and type from the parallel lists; if two subjects are equal,
					// the first match wins.
					int interestIdx = interest.subject.indexOf((String)view.getTag());
					intent.putExtra("interest_subj", (String)view.getTag());
					intent.putExtra("interest_id", interest.interestId.get(interestIdx));
					intent.putExtra("interest_commercial", interest.isCommercial.get(interestIdx));
					intent.putExtra("interest_type", interest.commType.get(interestIdx));
					mContext.startActivity(intent);
				}
			}
		}); 
	}
	
	public void setTags(String value)
	{		
		if (preference.getMyInterests().equals(""))
		{
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
			holder.tagsView.setPadding(margin, 0, margin, margin);
		}
		// Stores the new value first and then reads it back parsed, so the tags show exactly what
		// preferences now hold.
		preference.setMyInterests(value);
		interest = preference.getMyInterests();
		// Refills the existing adapter rather than creating a new one; the loop adds one subject
		// per interest id, so subject must have at least as many entries as interestId.
		interestsAdapter.clear();
		
		for (int i=0; i<interest.interestId.size(); i++)
		{
			interestsAdapter.add(interest.subject.get(i));
		}
		holder.tagsView
		.setAdapter(interestsAdapter); 
	}
}
