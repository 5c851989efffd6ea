/*
 * Builds the friend tab of the people screen and keeps it in step with the server's friend list.
 * get() inflates the layout once and wires the search box, the user's own profile row (as a list
 * header and as a separate empty-state row) and the list clicks, then starts LoadFriendListTask.
 * That task refills the shared list, sorts it, moves favorites to the top and installs a
 * filterable adapter wrapped in a section adapter. Typing in the search box runs MyFilter over the
 * same list, and publishResults swaps in fresh adapters. get() must run before onResume or
 * moveToTop, because both use views that only get() creates.
 */
package co.kr.ixmenex.frnz.page.people;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.SectionListView;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.FriendProfileList;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.friend.CharacterSectionListAdapter;
import co.kr.ixmenex.frnz.page.friend.FilterSortList;
import co.kr.ixmenex.frnz.page.friend.FilterableFriendArrayAdapter;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class FriendPageView implements PeoplePage{
	Context mContext;
	/**
	 * Only stores the context and preferences; no view is built here. The context must be a
	 * PeopleActivity, because the click handlers and the load task cast it to one.
	 */
	public FriendPageView(Context context, PreferencesManager pref){
		mContext = context;
		preference = pref;
		view = null;
	}
	
	/**
	 * Stays null until the first get(), which makes inflation, listener wiring and the first
	 * network load happen once per instance.
	 */
	View view = null;
	
	// 기존 친구들 View, Layout
	EditText searchEdit;
	/**
	 * Overlay on top of the search editor: tapping it hides it and opens the keyboard, and it
	 * comes back when the editor loses focus while holding only blank text.
	 */
	View editorCover;
	private View editLayout;
	View clearBtn;
	private View mEmptyView;
	/**
	 * Shown when a search matches nobody, unlike mEmptyView, which is shown when the user has no
	 * friends at all.
	 */
	private View mEmptyResultView;
	private SectionListView mExistingFriendList;
	/**
	 * Both adapters are rebuilt, never updated, after every load and every filter result.
	 */
	private FilterableFriendArrayAdapter arrayAdapter;
	private CharacterSectionListAdapter sectionAdapter;
	PreferencesManager preference;
	
	// 내 프로필 View, Layout
	LinearLayout myProfileLayout;
	ImageView myProfilePic;
	TextView myProfileName;
	TextView myProfileStatus;
	View myProfileUnderline;
	
	// Friend가 없는 경우, 보여줄 화면들
	View emptyMyProfileLayout;
	ImageView emptyMyProfilePic;
	TextView emptyMyProfileName;
	TextView emptyMyProfileStatus;
	
	/**
	 * Single list instance shared by the load task, the filter and the text watcher. It is cleared
	 * and refilled in place rather than replaced, so an empty search can return this exact object
	 * and publishResults can recognise it by reference.
	 */
	ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
	/**
	 * Count returned by makeFriendListAddFavorite on the last load; reused when the unfiltered
	 * list is shown again after a search.
	 */
	private int favoriteNums = 0;
	/**
	 * Hidden while the search box holds non-blank text and shown again when it is cleared.
	 */
	LinearLayout myProfileFakeLayoutToHide;
	
	/**
	 * The first call builds everything and starts the friend load; later calls return the same
	 * view with no further work.
	 */
	public View get(){
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.existing_friend, null);

			editorCover = view.findViewById(R.id.existing_friend_search_cover);
			searchEdit = (EditText) view.findViewById(R.id.existing_friend_search_editor);
			clearBtn = view.findViewById(R.id.existing_friend_edit_clear);

			editorCover.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend_nickname, 0);

					// Order matters: the cover is removed and the editor focused before
					// showSoftInput, which acts on the focused editor.
					editorCover.setVisibility(View.GONE);
					searchEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
				}
			});
			
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only a blank field (after trimming) brings the cover back, so a query in
					// progress stays visible when focus moves away.
					if(!hasFocus && searchEdit.getText().toString().trim().equals(""))
						editorCover.setVisibility(View.VISIBLE);
				}
			});
			
			searchEdit.addTextChangedListener(filterTextWatcher);
			clearBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Setting empty text fires filterTextWatcher, which runs the filter with an
					// empty query and so restores the full list.
					searchEdit.setText("");
				}
			});
			

			// Cleared because a fresh load is about to start; left set, the next onResume would
			// load the list a second time.
			UpdateFlags.existingFriendsList = false;
			editLayout = view.findViewById(R.id.friend_edit_layout);
			mEmptyView = view.findViewById(R.id.friendsimple_empty_view);
			((TextView)view.findViewById(R.id.simple_empty_text)).setText(R.string.not_yet);
			mEmptyResultView = view.findViewById(R.id.friend_empty_view);
			mExistingFriendList = (SectionListView)view.findViewById(R.id.existing_friend_list);
			
			// 내 프로필
			myProfileLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.my_profile_row, null);
			myProfileLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend_myprofile, 0);

					// My Profile
					Intent i = new Intent(mContext, MyProfileTabActivity.class);
			        // The own profile screen gets the stored user id under the same extra key that
			        // friend rows use for their id.
			        i.putExtra("userid_profile", preference.getMyUserId());
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        mContext.startActivity(i);				
				}
			});
			
			myProfileFakeLayoutToHide = (LinearLayout)myProfileLayout.findViewById(R.id.my_profile_fake_layout);
			
			myProfilePic = (ImageView) myProfileLayout.findViewById(R.id.my_profile_pic);
			myProfileName = (TextView) myProfileLayout.findViewById(R.id.my_profile_nickname);
			myProfileStatus = (TextView) myProfileLayout.findViewById(R.id.my_profile_status);
			myProfileUnderline = (View) myProfileLayout.findViewById(R.id.my_profile_underline);
			
			
			myProfileName.setText(preference.getMyNickname());
			myProfileStatus.setText(preference.getMyProfileMsg());
			if(!TextUtils.isEmpty(preference.getMyProfilePictureUrl()))
				ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), myProfilePic, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
			

			// The own profile row becomes the first row of the list, so it scrolls together with
			// the friends.
			mExistingFriendList.addHeaderView(myProfileLayout);

			// List들 설정
	        mExistingFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
					// Adapter rows can also be the header, section rows or dummy favorite rows;
					// only FriendProfile items open a profile.
					if(((Adapter)parentView.getAdapter()).getItem(position) instanceof FriendProfile){
						((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend_profile, 0);

						FriendProfile entry = (FriendProfile)((Adapter)parentView.getAdapter()).getItem(position);							
						// 프로필로 Intent해야됨
						Intent i = new Intent(mContext, ProfileActivity.class);
				        i.putExtra("userid_profile", entry.id);
				        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        mContext.startActivity(i);
					}				
				}
		    });
	        
	        // Empty View일 때 처리 해야되는 것들
	        emptyMyProfileLayout = view.findViewById(R.id.friend_empty_myprofile_layout);
	        // Same destination as the header row, but this empty-state row sends no tracking
	        // event.
	        emptyMyProfileLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// My Profile
					Intent i = new Intent(mContext, MyProfileTabActivity.class);
			        i.putExtra("userid_profile", preference.getMyUserId());
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        mContext.startActivity(i);
				}});
	        
	        emptyMyProfilePic = (ImageView)view.findViewById(R.id.friend_empty_myprofile_pic);
	        emptyMyProfileName = (TextView)view.findViewById(R.id.friend_empty_myprofile_nickname);
	        emptyMyProfileStatus = (TextView)view.findViewById(R.id.friend_empty_myprofile_status);
	        
	        emptyMyProfileName.setText(preference.getMyNickname());
	        emptyMyProfileStatus.setText(preference.getMyProfileMsg());
	        if(!TextUtils.isEmpty(preference.getMyProfilePictureUrl()))
	        	ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), emptyMyProfilePic, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);

			
	        // 정보 받아오기;
	     	loadPage();
		}
		
		return view;
	}
	
	/**
	 * Hides the keyboard on every resume, and reloads both profile rows and the list only when
	 * another screen has set UpdateFlags.existingFriendsList.
	 */
	public void onResume(){
	    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		
		if(UpdateFlags.existingFriendsList){
			UpdateFlags.existingFriendsList = false;
			refreshInfo();
			loadPage();
		}
	}
	
	/**
	 * Re-reads nickname, status and picture into both the header row and the empty-state row. A
	 * picture is only loaded when the URL is non-empty, so an empty URL leaves the earlier image
	 * in place.
	 */
	private void refreshInfo(){
		myProfileName.setText(preference.getMyNickname());
		myProfileStatus.setText(preference.getMyProfileMsg());
		if(!TextUtils.isEmpty(preference.getMyProfilePictureUrl()))
			ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), myProfilePic, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
		emptyMyProfileName.setText(preference.getMyNickname());
		emptyMyProfileStatus.setText(preference.getMyProfileMsg());
        if(!TextUtils.isEmpty(preference.getMyProfilePictureUrl()))
        	ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), emptyMyProfilePic, ((BaseApplication)mContext.getApplicationContext()).gSmallCircleOption);
	}

	/**
	 * Layout관련 함수들
	 */
	public void moveToTop(){
		// Scrolls back to position 0, the own profile header.
		mExistingFriendList.setSelection(0);
	}
	
	
	// 서버에 정보 받아오기
	private void loadPage(){
		LoadFriendListTask task = new LoadFriendListTask(mContext);
		task.showProgress(false).execute();
	}

	
	//LIST에 정보 셋팅
	private class LoadFriendListTask extends BaseAsyncTask<FriendProfileList> {
		LayoutInflater inflater;
		public LoadFriendListTask(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public FriendProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			FriendProfileList result = api.getFriendList();
			
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
                throw new BaseException(result.message);
            }
			
			return result;
		}
		
		@Override
		protected void onSuccess(FriendProfileList result) throws Exception {
			super.onSuccess(result);
			
			// The list is emptied and refilled element by element instead of reassigned, so the
			// filter and the text watcher keep seeing the same object.
			list.clear();
			for(int i=0; i<result.profiles.size(); i++)
				list.add(result.profiles.get(i));
			
			mEmptyResultView.setVisibility(View.GONE);
			mExistingFriendList.setVisibility(View.VISIBLE);
			
			// The underline under the profile row is hidden when friends follow it and shown when
			// the list is empty.
			if(list.size() > 0)
				myProfileUnderline.setVisibility(View.GONE);
			else
				myProfileUnderline.setVisibility(View.VISIBLE);
			
            // With at least one friend, the search bar and list show; with none, the no-friends
            // view replaces both the search bar and the list.
            if (list.size() > 0) {
                // 처음에 친구가 하나라도 있는 경우, EditText보이게 하고, EmptyView를 숨긴다.
                editLayout.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mEmptyResultView.setVisibility(View.GONE);
                mExistingFriendList.setVisibility(View.VISIBLE);
            }else{
                editLayout.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyResultView.setVisibility(View.GONE);
                mExistingFriendList.setVisibility(View.GONE);
            }
            ((PeopleActivity)mContext).setFriendNum(list.size()+"");
            // 친구들 리스트. 일단, 모든 친구들이 리스트에 있는 것.
            
            FilterSortList sort = new FilterSortList();
            // Sorting runs first, and the favorites step then works on the already sorted list.
            Collections.sort(list, sort.getDefaultComparator());		// 가나다순으로 list에 정렬
            int addNums = sort.makeFriendListAddFavorite(list);		// 즐겨찾기 설정한 친구가 있으면, 상단에 붙여, dummy item을 넣고, 액수만큼 return;
            favoriteNums = addNums;
            
            arrayAdapter = new FilterableFriendArrayAdapter(context, 0, list, new MyFilter(context));
            sectionAdapter = new CharacterSectionListAdapter(inflater, arrayAdapter, addNums);
            
            mExistingFriendList.setAdapter(sectionAdapter);
            // Each reload starts again at the top, on the profile header.
            mExistingFriendList.setSelection(0);
		}
		
		@Override
		protected void onException(Exception ex) throws RuntimeException {
			super.onException(ex);
			myProfileUnderline.setVisibility(View.VISIBLE);
		}
		
	};
	
	/*
     * Filter 관련
     */
    private class MyFilter extends Filter {
    	FilterSortList sort;
    	Context mContext;
    	LayoutInflater inflater;
    	
		public MyFilter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			sort = new FilterSortList();
		}
    	
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matches against the editor's current text, not the constraint passed to filter().
            CharSequence filterString = searchEdit.getText().toString();

            FilterResults results = new FilterResults();

            // if the filter string is empty return the original data
            if ((filterString == null) || (filterString.toString().length() <= 0)) {
                synchronized (this) {
                    results.count = list.size();
                    results.values = list;
                }
            } else {
            	ArrayList<FriendProfile> allItems = new ArrayList<FriendProfile>();	// 모든 친구가 들어간 리스트;
                ArrayList<FriendProfile> filterList = new ArrayList<FriendProfile>(); // 필터에 부합하는 친구가 들어간 리스트;
                
                // allItems points at the shared list; no copy is made, so the loop walks the live
                // list.
                synchronized (this){
                	allItems = list;
                }
                
                FriendProfile item;
                
                for (int i = 0; i < allItems.size(); i++) {
                    item = allItems.get(i);
                    // Both nickname and query are lowercased, so matching ignores case.
                    if (sort.matchString(item.nickName.toLowerCase(), filterString.toString().toLowerCase())) {
                        // A profile already in the result is not added again.
                        if (!filterList.contains(item))
                            filterList.add(item);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
        	ArrayList<FriendProfile> filterList = (ArrayList<FriendProfile>)results.values;
        	
        	arrayAdapter = new FilterableFriendArrayAdapter(mContext, 0, filterList, new MyFilter(mContext));
        	sectionAdapter = new CharacterSectionListAdapter(inflater, arrayAdapter, filterList == list ? favoriteNums : 0);
        	
        	mExistingFriendList.setAdapter(sectionAdapter);

        	// An empty match hides the list, including the profile header, and shows the
        	// no-results view.
        	if(filterList.size() > 0){
            	mEmptyResultView.setVisibility(View.GONE);
        		mExistingFriendList.setVisibility(View.VISIBLE);
        	}
        	else{
        		mEmptyResultView.setVisibility(View.VISIBLE);
        		mExistingFriendList.setVisibility(View.GONE);
        	}
        }

    }
    
    
	
	/**
	 * On every edit, toggles the profile row's fake layout, then builds a throwaway adapter only
	 * to reach a MyFilter. Android's Filter runs performFiltering off the UI thread and
	 * publishResults on it, and publishResults puts the new adapters in place.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher(){
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty here, so the fake layout stays visible, while
			// the untrimmed text is what gets filtered.
			if(!s.toString().trim().equals(""))
				myProfileFakeLayoutToHide.setVisibility(View.GONE);
			else
				myProfileFakeLayoutToHide.setVisibility(View.VISIBLE);

			FilterableFriendArrayAdapter newAdapter = new FilterableFriendArrayAdapter(mContext, 0, list, new MyFilter(mContext));
	        newAdapter.getFilter().filter(s.toString());
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}   
	};

}
