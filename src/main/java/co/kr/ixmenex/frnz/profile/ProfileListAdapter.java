/*
 * Shows one user's profile as a single list row: it reads each field by key from a string map and
 * fills birthday, country, language, rank, friend count, bean points and interest tags. getView
 * binds the row and stores its ViewHolder in the shared holder field. setInterestTags then writes
 * tags through that field, so it depends on getView running first. getInterests turns the row's
 * "interest" JSON into parallel lists. Tapping a real interest tag opens MainTabActivity on the
 * feed tab for that interest.
 */
package co.kr.ixmenex.frnz.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileListAdapter extends BaseAdapter
{
	protected Context mContext;
    protected PreferencesManager preference;
    protected LayoutInflater inflater;
    /**
     * Holder of the row most recently bound by getView; setInterestTags writes through it, so it
     * must only be called after getView has assigned it.
     */
    protected ViewHolder holder;
    /**
     * The caller's list itself, not a copy, so changes the caller makes show up after
     * notifyDataSetChanged; each element is one profile map.
     */
    protected ArrayList<Map<String, String>> list;
    /**
     * Interests of the last bound row; the tag click listener reads this field when the tag is
     * clicked, not when the listener is set.
     */
    protected Interests interest;
    protected ArrayAdapter<String> interestsAdapter;
	Dialog mDialog;
	private final static int ADD_INTEREST = 2;
	
	public ProfileListAdapter(Context ctx, ArrayList<Map<String, String>> listData)
	{
		mContext = ctx;
		preference = new PreferencesManager(ctx);
		list = listData;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = inflater.inflate(R.layout.profile_about_fragment, null);
		}

        // The holder is cached under the R.id.id_holder key, separate from the plain tag that the
        // ViewHolder constructor also fills.
        holder = (ViewHolder)v.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        // Every field is read by key from this map; a missing key yields null, which the "0"
        // comparisons treat as present, so null can reach the text views.
        final Map<String, String> result = (Map<String, String>) list.get(position);
        // The birthday row is hidden only when the flag is exactly "n"; any other value, including
        // a missing one, shows it.
        if("n".equals(result.get("view_my_birthday_fl"))){
        	holder.birthdayLayout.setVisibility(View.GONE);
        }else{
        	holder.birthdayLayout.setVisibility(View.VISIBLE);
        	
        }
        holder.birthdayLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
            }
        });
        // Starts from the year and appends month and day only when they are not "0", each joined
        // with ". ": year 1990, month 3, day 0 gives "1990. 3". When the year is "0" the view
        // keeps whatever text it already had.
        if(!"0".equals(result.get("birth_year"))){
        	String birth = result.get("birth_year");
        	if(!"0".equals(result.get("birth_month"))){
        		birth = birth+". "+result.get("birth_month");
        	}
        	if(!"0".equals(result.get("birth_day"))){
        		birth = birth+". "+result.get("birth_day");
        	}
        	holder.birthday.setText(birth);
        }

        holder.countryLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
            }
        });
        // The country code becomes a Locale with an empty language, and getDisplayCountry names
        // that country in the device's default locale.
        if(!TextUtils.isEmpty(result.get("country"))){
	    	Locale locale = new Locale("",result.get("country"));
	        holder.country.setText(locale.getDisplayCountry());
        }

        holder.languageLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
            }
        });
        String displayName="";
        // Scans the available locales for the first whose language code equals the lowercased
        // value; if none matches, the view is set to an empty string.
        if(result.get("language")!=null){
	        Locale[] iso = Locale.getAvailableLocales();
	        for(Locale locale : iso){
	            if(locale.getLanguage().equals(result.get("language").toLowerCase())){
	            	displayName=locale.getDisplayLanguage();
	            	break;
	            }
	        }
	        holder.language.setText(displayName);
        }

        holder.rankLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
            }
        });

        // Must come after the holder assignment above, because setInterestTags binds into
        // holder.tagsView.
        setInterestTags(result);
        // The friend count is concatenated directly in front of the not_yet string, with no
        // separator.
        holder.friend.setText(result.get("friend_cnt")+mContext.getString(R.string.not_yet));
        // An empty or "0" ranking shows the no_ranking text instead of a number.
        if(!TextUtils.isEmpty(result.get("ranking")) && !result.get("ranking").equals("0")){
        	holder.rank.setText(result.get("ranking"));
        } else {
        	holder.rank.setText(mContext.getString(R.string.no_ranking));
        }

        holder.bean.setText(result.get("bean_point"));
		return v;
	}

	@SuppressWarnings("static-access")
	 public class ViewHolder {
        public LinearLayout birthdayLayout;
        public LinearLayout countryLayout;
        public LinearLayout languageLayout;
        public LinearLayout rankLayout;
        public LinearLayout friendLayout;
        public LinearLayout beanLayout;
        public TextView birthday;
        public TextView country;
        public TextView language;
        public TextView rank;
        public TextView friend;
        public TextView bean;
        public TextView point;
        public TagsViewGroup tagsView;

        public ViewHolder(View v) {
            friend = (TextView) v.findViewById(R.id.myprofile_info_friend);
            friendLayout= (LinearLayout) v.findViewById(R.id.myprofile_friend_more);
            birthday = (TextView) v.findViewById(R.id.myprofile_info_birthday);
            birthdayLayout= (LinearLayout) v.findViewById(R.id.myprofile_birthday_more);
            country = (TextView) v.findViewById(R.id.myprofile_info_country);
            countryLayout= (LinearLayout) v.findViewById(R.id.myprofile_country_more);
            language = (TextView) v.findViewById(R.id.myprofile_info_language);
            languageLayout= (LinearLayout) v.findViewById(R.id.myprofile_language_more);
            rank = (TextView) v.findViewById(R.id.myprofile_info_rank);
            rankLayout= (LinearLayout) v.findViewById(R.id.myprofile_rank_more);
            bean = (TextView) v.findViewById(R.id.myprofile_info_bean);
            beanLayout= (LinearLayout) v.findViewById(R.id.myprofile_bean_more);
            point = (TextView) v.findViewById(R.id.myprofile_info_point);
            tagsView = (TagsViewGroup) v.findViewById(R.id.tags);
            v.setTag(this);
        }
    }


	/**
	 * Parses a JSON array of objects into four parallel lists, adding "" to commType for each
	 * entry so every list stays the same length. On a JSONException the entries parsed before the
	 * failure are kept and that partial result is returned.
	 */
	public Interests getInterests(String intersts){
    	Interests list = new Interests();
        try {
            JSONArray array = new JSONArray(intersts);

            for(int i = 0; i<array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);
                list.interestId.add(obj.getString("interest_id"));
                list.subject.add(obj.getString("item"));
                list.isCommercial.add(obj.getString("commercial_fl"));
                list.commType.add("");
            }
          }catch(JSONException e){
            e.printStackTrace();
          }
        return list;

    }

	public void setInterestTags(Map<String, String> result) {
		interest = getInterests(result.get("interest"));
		// With no interests, the adapter gets a single placeholder tag built from
		// none_registered_interest.
		if (interest.interestId.size() == 0) {
			ArrayList<String> tagStr = new ArrayList<String>();
			tagStr.add(mContext.getString(R.string.none_registered_interest));
			interestsAdapter = new ArrayAdapter<String>(mContext,R.layout.tag_text, tagStr);
		}else{
			int dips = 30;
			// Converts 30 dp to pixels for this screen, so at density 2.0 it becomes 60 px, used
			// for the left, right and bottom padding. The placeholder branch leaves the padding
			// unchanged.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, mContext.getResources().getDisplayMetrics());
			holder.tagsView.setPadding(padding, 0, padding, padding);

			interestsAdapter = new ArrayAdapter<String>(mContext,R.layout.tag_text, interest.subject);
		}
		holder.tagsView.setAdapter(interestsAdapter);
		holder.tagsView.setOnTagsViewEventListener(new TagsViewEventListener() {

			public void onTagsViewEvent(View view) {

				// The placeholder tag is ignored. Any other tag text is looked up in subject,
				// taking the first match if subjects repeat, and the same index picks the id sent
				// with the feed-tab intent.
				if(!((String)view.getTag()).equals(mContext.getString(R.string.none_registered_interest))){
					int index = interest.subject.indexOf((String)view.getTag());
					Intent i = new Intent(mContext,MainTabActivity.class);
					i.putExtra("interest_id",interest.interestId.get(index));
					i.putExtra("interest_subj",interest.subject.get(index));
					i.putExtra("tab_key",MainTabActivity.TAB_FEED);
					mContext.startActivity(i);
				}
			}


		});

	}

}
