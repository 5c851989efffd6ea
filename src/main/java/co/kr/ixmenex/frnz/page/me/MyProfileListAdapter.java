/*
 * Renders the signed-in user's own profile as list rows, filling every section from
 * PreferencesManager values and wiring each section to an action: copying the user code, opening
 * tabs or screens, starting activities for results on the hosting MeViewActivity, and toggling
 * birthday visibility through BirthdayViewTask. Interest tags live in the shared interest and
 * interestsAdapter fields. setInterestTags, called from getView, creates the adapter, and setTags
 * and refreshTags only refill it, so a row must have been bound before either is used. Task
 * listeners write server results back to preferences and then redraw the list or the tags.
 */
package co.kr.ixmenex.frnz.page.me;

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

import co.kr.ixmenex.frnz.page.people.PeopleViewActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.BirthdayViewTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemoveInterestTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class MyProfileListAdapter extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<UserProfile> list;
	protected PreferencesManager preference;
	protected LayoutInflater inflater;
	Dialog mDialog;

	/**
	 * Holder of the row most recently bound by getView; click listeners and the tag methods read
	 * this field when they run, not the holder that existed when they were set.
	 */
	protected ViewHolder holder;
	/**
	 * Interests last loaded from preferences; interestId and subject are read as parallel lists by
	 * the same index.
	 */
	protected Interests interest;
	protected ArrayAdapter<String> interestsAdapter;

	/**
	 * Request code used when MeViewActivity starts AddInterestDialogActivity for a result.
	 */
	private static final int ADD_INTEREST = 2;
	/**
	 * Visibility value requested by the last birthday tap, "y" or "n"; BirthdayViewListener stores
	 * it on success and sets it to an empty string on failure.
	 */
	private String BirthOpen;

	public MyProfileListAdapter(Context ctx, ArrayList<UserProfile> list) {
		this.mContext = ctx;
		preference = new PreferencesManager(ctx);
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.me_about_fragment, null);
		}

		// The holder is kept under the R.id.id_holder key so a recycled row reuses it instead of
		// repeating every findViewById.
		holder = (ViewHolder) v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		final UserProfile profile = list.get(position);

		holder.userCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever text holder.userCode shows at click time, which getView sets
				// from getMyUserCode.
				cm.setText(holder.userCode.getText());
				Toast.makeText(mContext,
						mContext.getString(R.string.copied),
						Toast.LENGTH_SHORT).show();
			}
		});

		holder.userCode.setText(preference.getMyUserCode());

		holder.friendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent friendIntent = new Intent(mContext, MainTabActivity.class);
				friendIntent.putExtra("moveto_friend", true);
				// CLEAR_TOP removes activities above an existing MainTabActivity in the task, so
				// the moveto_friend request reaches that instance.
				friendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(friendIntent);
			}
		});

		holder.birthdayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 생년월일 공개 설정
				if ("n".equals(preference.getMyBirthView())) {
					// A stored "n" (hidden) requests "y"; any other stored value, null included,
					// falls to the else branch and requests "n".
					BirthOpen = "y";
				} else {
					BirthOpen = "n";
				}
				// The preference is not changed here; BirthdayViewListener.onSuccess stores
				// BirthOpen and redraws, so a failed request leaves the shown setting as it was.
				new BirthdayViewTask(mContext, BirthOpen, new BirthdayViewListener()).showProgress(true).execute();
			}
		});

		// Example: year 1990, month 5, day 0 gives "1990. 5"; a month or day of "0" is left out,
		// and the closed-birthday label plus a space is prefixed when the view setting is "n".
		if (preference.getMyBirthyear() != null) {
			String birth = "";
			if ("n".equals(preference.getMyBirthView())) {
				birth = mContext.getResources().getString(R.string.my_birthday_closed) + " ";
			}
			birth += preference.getMyBirthyear();
			if(!"0".equals(preference.getMyBirthmonth())) {
				birth += ". " + preference.getMyBirthmonth();
			}
			if(!"0".equals(preference.getMyBirthday())) {
				birth += ". " + preference.getMyBirthday();
			}

			holder.birthday.setText(birth);
		}

		holder.countryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent countryIntent = new Intent(mContext,
						SetCountryActivity.class);
				((MeViewActivity) mContext).startActivityForResult(countryIntent, SetCountryActivity.SET_COUNTRY_ACTIVITY_REQUEST_CODE);
			}
		});

		if (preference.getMyCountry() != null) {
			// A Locale with an empty language and the stored code as country yields just the
			// country name through getDisplayCountry.
			Locale locale = new Locale("", preference.getMyCountry().toLowerCase());
			holder.country.setText(locale.getDisplayCountry());
		}

		holder.languageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent languageIntent = new Intent(mContext,
						SetLanguageActivity.class);
				((MeViewActivity) mContext).startActivityForResult(languageIntent, SetLanguageActivity.SET_LANGUAGE_ACTIVITY_REQUEST_CODE);
			}
		});

		if (preference.getMyLanguage() != null) {
			// Scans all installed locales for the first whose language code equals the stored code
			// in lower case; if none matches, the row shows an empty string.
			Locale[] iso = Locale.getAvailableLocales();
			String displayLanguage = "";
			for (Locale locale : iso) {
				if (locale.getLanguage().equals(preference.getMyLanguage().toLowerCase())) {
					displayLanguage = locale.getDisplayLanguage();
					break;
				}
			}

			holder.language.setText(displayLanguage);
		}

		holder.rankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when hosted by MeViewActivity; its parent activity is then cast to
				// MainTabActivity to switch to the people tab's rank indicator.
				if (mContext instanceof MeViewActivity) {
					((MainTabActivity) ((MeViewActivity) mContext).getParent())
							.setCurrentTab(MainTabActivity.TAB_PEOPLE, PeopleViewActivity.INDICATOR_RANK);
				}
			}
		});

		holder.beanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent beanIntent = new Intent(mContext,
						PurchaseMintActivity.class);
				mContext.startActivity(beanIntent);
			}
		});

		holder.addBtn.setVisibility(View.VISIBLE);
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is allowed only while fewer than 30 interests are registered, counted
				// from the interest value setInterestTags loaded; at 30 or more a one-button
				// notice is shown.
				if(interest.interestId.size() < 30) {
					Intent i = new Intent(mContext, AddInterestDialogActivity.class);
					((MeViewActivity)mContext).startActivityForResult(i, ADD_INTEREST);
				} else {
					// The dialog is kept in mDialog so its confirm listener can close it.
					mDialog = DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.add_interest_max), 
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

		// Runs on every bind so the tags follow current preferences and interestsAdapter exists
		// before setTags or refreshTags is called.
		setInterestTags();

		holder.friend.setText(preference.getMyFriendsNum() +	mContext.getString(R.string.not_yet));

		// A missing, empty or "0" ranking shows the no-ranking text instead of a number.
		if (TextUtils.isEmpty(preference.getMyRanking())
				|| preference.getMyRanking().equals("0")) {
			holder.rank.setText(mContext.getString(R.string.no_ranking));
		} else {
			holder.rank.setText(preference.getMyRanking());
		}

		holder.bean.setText(preference.getBeans());

		holder.point.setText(preference.getLattepoint());

		return v;
	}

	/**
	 * Replaces interestsAdapter with a new one: with no interests it holds one placeholder tag,
	 * otherwise it is backed by interest.subject. Tapping the placeholder opens the add-interest
	 * screen; tapping a real tag offers a feed search or removal.
	 */
	public void setInterestTags() {
		interest = preference.getMyInterests();

		if (interest.interestId.size() == 0) {
			ArrayList<String> tagStr = new ArrayList<String>();
			tagStr.add(mContext.getString(R.string.none_registered_interest));
			interestsAdapter = new ArrayAdapter<String>(mContext, R.layout.tag_text, tagStr);
		} else {
			// 30 dp converted to pixels for the screen density, e.g. 60 px at density 2.0; this
			// padding is applied only when interests exist.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
			holder.tagsView.setPadding(px, 0, px, px);
			interestsAdapter = new ArrayAdapter<String>(mContext, R.layout.tag_text, interest.subject);
		}

		holder.tagsView.setAdapter(interestsAdapter);
		holder.tagsView.setOnTagsViewEventListener(new TagsViewEventListener() {
			@Override
			public void onTagsViewEvent(View v) {
				// The placeholder is recognised by comparing the tapped view's tag with the
				// placeholder text.
				if (((String) v.getTag()).equals(mContext.getString(R.string.none_registered_interest))) {
					Intent i = new Intent(mContext, AddInterestDialogActivity.class);
					((MeViewActivity)mContext).startActivityForResult(i, ADD_INTEREST);
				} else {
					// indexOf finds the first subject equal to the tapped tag, and the same index
					// then picks the matching interestId.
					final int index = interest.subject.indexOf((String) v.getTag());
					mDialog = DialogView.SimpleTwoButtonDialog(mContext, 
							mContext.getString(R.string.text_search), 
							mContext.getString(R.string.profile_picture_delete), 
			        		new View.OnClickListener() {
			                    @Override
			                    public void onClick(View view) {
			                    	DialogView.closeDialog(mDialog);
			                    	
			                    	Intent interestIntent = new Intent(mContext, MainTabActivity.class);
			                    	interestIntent.putExtra("interest_id", interest.interestId.get(index));
			                    	interestIntent.putExtra("interest_subj", interest.subject.get(index));
			                    	// MainTabActivity receives the interest id, subject and feed
			                    	// tab key as extras to open a feed search for that interest.
			                    	interestIntent.putExtra("tab_key", MainTabActivity.TAB_FEED);
			                    	mContext.startActivity(interestIntent);
			                    }
			                }, 
			                
			                new View.OnClickListener() {
			                    @Override
			                    public void onClick(View view) {
			                    	DialogView.closeDialog(mDialog);
			                    	
			                    	// After removal succeeds, RemoveInterestListener stores the
			                    	// returned interests and refreshes the tags.
			                    	new RemoveInterestTask(mContext, interest.interestId.get(index), 
			                    			new RemoveInterestListener()).showProgress(true).execute();
			                    }
			                }, 
		                true);
					mDialog.show();
				}
			}
		});
	}

	/**
	 * Stores addedInterest in preferences, reloads it, and refills the existing interestsAdapter
	 * with every subject before reattaching it to the tags view.
	 */
	public void setTags(String addedInterest) {
		int px;
		
		if (preference.getMyInterests().equals(""))
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());

		preference.setMyInterests(addedInterest);

		interest = preference.getMyInterests();

		interestsAdapter.clear();
		for (int i = 0; i < interest.interestId.size(); ++i) {
			interestsAdapter.add(interest.subject.get(i));
		}
		holder.tagsView.setAdapter(interestsAdapter);
	}
	
	/**
	 * Refills the existing adapter from preferences and restores the single placeholder when no
	 * interests remain, so removing the last one brings back the add prompt.
	 */
	public void refreshTags() {
		interest = preference.getMyInterests();
		
		interestsAdapter.clear();
		if(interest.interestId.size() == 0) {
			interestsAdapter.add(mContext.getString(R.string.none_registered_interest));
		} else {
			for (int i = 0; i < interest.interestId.size(); ++i) {
				interestsAdapter.add(interest.subject.get(i));
			}
		}
		holder.tagsView.setAdapter(interestsAdapter);
	}

	class BirthdayViewListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			preference.setMyBirthView(BirthOpen);
			// notifyDataSetChanged rebinds the rows, so the birthday text and closed label follow
			// the new setting.
			notifyDataSetChanged();
		}
		
		@Override
		public void onException(Object obj) {
			BirthOpen = "";
		}
	}
	
	class RemoveInterestListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// The result is read as a map whose "interest" entry holds the updated interests value
			// that setMyInterests accepts.
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>)obj;
			
			preference.setMyInterests(result.get("interest"));
			refreshTags();
		}
	}
		

	/**
	 * Looks up each section's views once per inflated row.
	 */
	public class ViewHolder {
		public LinearLayout userCodeLayout;
		public TextView userCode;

		public TextView friend;
		public LinearLayout friendLayout;

		public TextView birthday;
		public LinearLayout birthdayLayout;
		
		public TextView country;
		public LinearLayout countryLayout;

		public TextView language;
		public LinearLayout languageLayout;

		public TextView rank;
		public LinearLayout rankLayout;

		public TextView bean;
		public LinearLayout beanLayout;
		
		public TextView point;

		public TagsViewGroup tagsView;
		public ImageView addBtn;

		public ViewHolder(View v) {
			userCodeLayout = (LinearLayout) v
					.findViewById(R.id.myprofile_usercode_layout);
			userCode = (TextView) v.findViewById(R.id.myprofile_info_code);

			friend = (TextView) v.findViewById(R.id.myprofile_info_friend);
			friendLayout = (LinearLayout) v.findViewById(R.id.myprofile_friend_more);

			birthday = (TextView) v.findViewById(R.id.myprofile_info_birthday);
			birthdayLayout = (LinearLayout) v.findViewById(R.id.myprofile_birthday_more);

			country = (TextView) v.findViewById(R.id.myprofile_info_country);
			countryLayout = (LinearLayout) v.findViewById(R.id.myprofile_country_more);

			language = (TextView) v.findViewById(R.id.myprofile_info_language);
			languageLayout = (LinearLayout) v.findViewById(R.id.myprofile_language_more);

			rank = (TextView) v.findViewById(R.id.myprofile_info_rank);
			rankLayout = (LinearLayout) v.findViewById(R.id.myprofile_rank_more);

			bean = (TextView) v.findViewById(R.id.myprofile_info_bean);
			beanLayout = (LinearLayout) v.findViewById(R.id.myprofile_bean_more);

			point = (TextView) v.findViewById(R.id.myprofile_info_point);

			tagsView = (TagsViewGroup) v.findViewById(R.id.tags);

			addBtn = (ImageView) v.findViewById(R.id.tag_add_btn);

			// This fills the view's default tag, separate from the R.id.id_holder keyed tag that
			// getView checks.
			v.setTag(this);
		}

	}


}
