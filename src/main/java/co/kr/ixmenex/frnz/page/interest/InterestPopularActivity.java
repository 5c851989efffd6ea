/*
 * Shows interests in two paged tabs, one for the active ordering and one for the member ordering,
 * plus a search result list, inside an activity whose grandparent is used as the context for tasks
 * and dialogs. Each list owns an ArrayList and an InterestListAdapter. The tab lists append pages
 * fetched from ListApi whenever their AddingScrollListener asks for more, while a search replaces
 * the search list. Join and leave requests from any adapter come back through
 * InterestPopularListUpdateListener, which resolves the row against whichever list is on screen,
 * runs AddInterestTask or RemoveInterestTask, stores the returned interests in preferences and
 * redraws all three adapters.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.InterestItem;
import co.kr.ixmenex.frnz.data.InterestItemList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;
import co.kr.ixmenex.frnz.tasks.AddInterestTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemoveInterestTask;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;
import java.util.Map;

public class InterestPopularActivity extends BaseActivity implements View.OnClickListener {
	
	private InterestListAdapter mActiveAdapter;
	private InterestListAdapter mMemberAdapter;
	private InterestListAdapter mSearchAdapter;

	private final int TAB_ACTIVE = 0;
	private final int TAB_MEMBER = 1;
	/**
	 * Hex colours for the selected and unselected tab titles, parsed with Color.parseColor on
	 * every tab switch.
	 */
	private final String TAB_TITLE_ACTIVE_COLOR = "#ffffff";
	private final String TAB_TITLE_INACTIVE_COLOR = "#71d398";
	
	private View mEmptyView;
	/**
	 * Decides which tab list comes back after a search is cleared and which list
	 * getCurrentArrayList and moveToTop use; the search list has no tab value of its own.
	 */
	private int currentTab = TAB_ACTIVE;
	
	TextView activeTab;
	TextView memberTab;
	View categoryLayout;
	View categoryBg;
	
	EditText searchEdit;
	View editorCover;
	View clearBtn;
	
	private ListView mInterestActiveList;
	private ListView mInterestMemberList;
	private ListView mInterestSearchList;
	
	private AddingScrollListener scrollerActive;
	private AddingScrollListener scrollerMember;
	
	Dialog mDialog;
	
	/**
	 * These lists are shared by reference with their adapters, so they are only changed in place
	 * with clear and add and are never reassigned.
	 */
	ArrayList<InterestItem> activeList = new ArrayList<InterestItem>();
	ArrayList<InterestItem> memberList = new ArrayList<InterestItem>();
	ArrayList<InterestItem> searchList = new ArrayList<InterestItem>();
	
	/**
	 * Number of items requested per page by both tab loaders; the page number itself is kept in
	 * each AddingScrollListener.
	 */
	private final int PAGE_LIMIT = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_popular_layout);
		
		// The cover sits over the search field until tapped; tapping hides it, focuses the field
		// and opens the keyboard.
		editorCover = findViewById(R.id.interest_popular_search_cover);
		editorCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editorCover.setVisibility(View.GONE);
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(searchEdit, 0);
			}
		});
		searchEdit = (EditText)findViewById(R.id.interest_popular_editor);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field with blank or whitespace-only text puts the cover back; if
				// there is text, the field stays uncovered.
				if (!hasFocus && searchEdit.getText().toString().trim().equals("")) {
					editorCover.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search task reads the field text when it runs and uses the grandparent
					// context for its progress and error dialog.
					trackScreenEvent(R.string.screen_interests, R.string.screen_interests, 
							R.string.track_interests_search, 0);
					(new SearchInterestTask(getParent().getParent())).showProgress(true).execute();
				}
				// Returning false lets the editor also carry out its default handling of the
				// action.
				return false;
			};
		});
		clearBtn = findViewById(R.id.interest_popular_edit_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes back to whichever tab was selected; searchList keeps its contents
				// until the next search replaces them.
				searchEdit.setText("");
				mInterestSearchList.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.GONE);
				
				if (currentTab == TAB_ACTIVE) {
					mInterestActiveList.setVisibility(View.VISIBLE);
				} else {
					mInterestMemberList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mEmptyView = findViewById(R.id.interest_empty_view);
		((TextView)findViewById(R.id.simple_empty_text)).setText(R.string.empty_desc);
		
		mInterestActiveList = (ListView)findViewById(R.id.interest_active_list);
        mInterestMemberList = (ListView)findViewById(R.id.interest_member_list);
        mInterestSearchList = (ListView)findViewById(R.id.interest_search_list);
		
		// makeList must run before loadPage, because loadPage reads the scroll listeners and its
		// tasks notify the adapters that makeList creates.
		makeList();
		loadPage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.track_interests_popular, 0);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open, for example by the search field, whenever the screen
        // resumes.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
		
		refreshList();
	}
	
	/**가입/탈퇴하는 변화가 있을 경우 새로 뿌려줌*/
	private void refreshList() {
		mActiveAdapter.notifyDataSetChanged();
		mMemberAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		//InterestActivity에서 백버튼 처리
		InterestActivity parent = (InterestActivity)getParent();
		// Back is passed to the hosting InterestActivity; the cast requires that activity to be
		// the parent.
		parent.onBackPressed();
	};
	
	@Override
	public void onClick(View v) {
		// Both tab titles sit in the one shared header, so this handler serves both lists;
		// switching tabs also hides the search list and empty view without clearing the search
		// text.
		if (v.getId() == R.id.interest_category_active) {
			trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.track_interests_popular_active, 0);
			
			currentTab = TAB_ACTIVE;
        	
        	activeTab.setTextColor(Color.parseColor(TAB_TITLE_ACTIVE_COLOR));
        	memberTab.setTextColor(Color.parseColor(TAB_TITLE_INACTIVE_COLOR));        	
        	mInterestActiveList.setVisibility(View.VISIBLE);
    		mInterestMemberList.setVisibility(View.GONE);
    		mInterestSearchList.setVisibility(View.GONE);
    		
    		mEmptyView.setVisibility(View.GONE);
		} else if (v.getId() == R.id.interest_category_member) {
			trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.track_interests_popular_member, 0);
			
        	currentTab = TAB_MEMBER;
        	
        	activeTab.setTextColor(Color.parseColor(TAB_TITLE_INACTIVE_COLOR));
        	memberTab.setTextColor(Color.parseColor(TAB_TITLE_ACTIVE_COLOR));        	
        	mInterestActiveList.setVisibility(View.GONE);
    		mInterestMemberList.setVisibility(View.VISIBLE);
    		mInterestSearchList.setVisibility(View.GONE);
    		
    		mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void makeCategoryHeader() {
		// The header is built once, and later calls reuse it.
		if (categoryLayout == null) {
			categoryLayout = ((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.interest_category_header, null);
			categoryBg = categoryLayout.findViewById(R.id.interest_category_bg);
	        activeTab = (TextView)categoryLayout.findViewById(R.id.interest_category_active);
	        activeTab.setOnClickListener(this);
	        memberTab = (TextView)categoryLayout.findViewById(R.id.interest_category_member);
	        memberTab.setOnClickListener(this);
		}
	}
	
	private void makeList() {
		makeCategoryHeader();
		
		/** 인기 리스트 셋 */
		scrollerActive = new AddingScrollListener(InterestPopularActivity.this, 
				new LoadNextActivePager());
		scrollerActive.setPageLimit(PAGE_LIMIT);
		// Paging starts at page 1 for the first request.
		scrollerActive.setCurrentPage(1);
		scrollerActive.setHasHeader();
		
		// The header is added before setAdapter and marked not selectable; the same header view is
		// also added to the member list below, so the tab titles appear at the top of both.
		mInterestActiveList.addHeaderView(categoryLayout, null, false);
        
        mActiveAdapter = new InterestListAdapter(this, activeList, preference, 
        		new InterestPopularListUpdateListener());
        mInterestActiveList.setAdapter(mActiveAdapter);
        mInterestActiveList.setOnScrollListener(scrollerActive);
        
        mInterestActiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, final View clickedView, final int position, long id) {
				trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.track_interests_active_move, 0);
				
				// Because of the header, the ListView's adapter wraps mActiveAdapter and shifts
				// positions, so position 1, the first row under the header, gives activeList item
				// 0.
				InterestItem item = (InterestItem)parentView.getAdapter().getItem(position);
				// The extras pass subject, id, commercial flag and commType to InterestPage; the
				// member and search lists send the same keys.
				Intent i = new Intent(InterestPopularActivity.this, InterestPage.class);
				i.putExtra("interest_subj", item.subject);
				i.putExtra("interest_id", item.id);
				i.putExtra("interest_commercial", item.isCommercial);
				i.putExtra("interest_type", item.commType);
				startActivity(i);
			}
		});
        
        /** 회원 리스트 셋 */
		scrollerMember = new AddingScrollListener(InterestPopularActivity.this, 
				new LoadNextMemberPager());
		scrollerMember.setPageLimit(PAGE_LIMIT);
		scrollerMember.setCurrentPage(1);
		scrollerMember.setHasHeader();
		
		mInterestMemberList.addHeaderView(categoryLayout, null, false);
        
        mMemberAdapter = new InterestListAdapter(this, memberList, preference, 
        		new InterestPopularListUpdateListener());
        mInterestMemberList.setAdapter(mMemberAdapter);
        mInterestMemberList.setOnScrollListener(scrollerMember);
        
        mInterestMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, final View clickedView, final int position, long id) {
				trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.track_interests_member_move, 0);
				
				InterestItem item = (InterestItem)parentView.getAdapter().getItem(position);
				Intent i = new Intent(InterestPopularActivity.this, InterestPage.class);
				i.putExtra("interest_subj", item.subject);
				i.putExtra("interest_id", item.id);
				i.putExtra("interest_commercial", item.isCommercial);
				i.putExtra("interest_type", item.commType);
				startActivity(i);
			}
		});
        // The member list starts hidden because the active tab is selected first.
        mInterestMemberList.setVisibility(View.GONE);
        
        /** 검색 리스트 셋 */
        mSearchAdapter = new InterestListAdapter(this, searchList, preference, 
        		new InterestPopularListUpdateListener());
        // The search list has no header and no scroll listener, so one search fills it at once and
        // its positions map straight onto searchList.
        mInterestSearchList.setAdapter(mSearchAdapter);
        
        mInterestSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, final View clickedView, final int position, long id) {
				trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.track_interests_search_move, 0);
				
				InterestItem item = (InterestItem)parentView.getAdapter().getItem(position);
				Intent i = new Intent(InterestPopularActivity.this, InterestPage.class);
				i.putExtra("interest_subj", item.subject);
				i.putExtra("interest_id", item.id);
				i.putExtra("interest_commercial", item.isCommercial);
				i.putExtra("interest_type", item.commType);
				startActivity(i);
			}
		});
        mInterestSearchList.setVisibility(View.GONE);
	}
	
	private void loadPage() {
		// Clearing before the fetch stops a reload from duplicating rows, since onSuccess only
		// appends; both loads request the current page, which makeList sets to 1.
		activeList.clear();
		mInterestActiveList.setSelection(0);
		(new LoadInterestActiveListTask(getParent().getParent())).showProgress(true).execute();
		
		memberList.clear();
		mInterestMemberList.setSelection(0);
		(new LoadInterestMemberListTask(getParent().getParent())).showProgress(false).execute();
	}
	
	private void loadNextActivePage() {
		// The page is advanced before the task starts because call() reads the page from the
		// scroller; for example, after page 1 the next request asks for page 2 with limit 100.
		scrollerActive.setCurrentPage(scrollerActive.getCurrentPage() + 1);
		(new LoadInterestActiveListTask(
				getParent().getParent())).showProgress(false).execute();
	}
	
	private void loadNextMemberPage() {
		scrollerMember.setCurrentPage(scrollerMember.getCurrentPage() + 1);
		(new LoadInterestMemberListTask(
				getParent().getParent())).showProgress(false).execute();
	}
	
	/**리스트를 최상위로 보냄 */
	public void moveToTop() {
		if (currentTab == TAB_ACTIVE) {
			// Row 0 is the header, so this scrolls to the very top of the selected tab's list.
			mInterestActiveList.setSelection(0);
		} else {
			mInterestMemberList.setSelection(0);
		}
	}
	
	/**검색한 경우와 탭에 따라 다른 어레이리스트 객체 반환*/
	private ArrayList<InterestItem> getCurrentArrayList() {
		// The visible list is worked out from visibility: if the search list or the empty view
		// (shown only for an empty search) is visible, adapter positions refer to searchList;
		// otherwise they refer to the tab list chosen by currentTab.
		if (mEmptyView.getVisibility() != View.VISIBLE && 
				mInterestSearchList.getVisibility() != View.VISIBLE) {
			if(currentTab == TAB_ACTIVE) {//인기인 경우
				return activeList;
			} else {//회원인 경우
				return memberList;
			}
		} else {
			return searchList;
		}
	}
	
	class InterestPopularListUpdateListener extends ChangeListAdapterListener {
		@Override
		public void updateList(int position) {
		}
		
		@Override
		public void itemChange(int position, int item) {
			// position comes from the adapter and indexes its data list without the header offset,
			// so it must be looked up in the same list that adapter is bound to.
			final InterestItem iItem = getCurrentArrayList().get(position);
			// Any value other than InterestListAdapter.ADD is treated as leaving.
			if(item == InterestListAdapter.ADD) { //가입
				(new AddInterestTask(getParent().getParent(), iItem.subject, new AddInterestListener())).showProgress(true).execute();
			} else {//탈퇴
				// Leaving asks for confirmation first, and its positive button closes the dialog
				// and removes by id, while joining sends the subject with no prompt; mDialog is
				// shared by every dialog in this activity.
				mDialog = DialogView.twoLineTwoButtonDialog(getParent().getParent(), 
						getString(R.string.not_yet), iItem.subject, 
						getString(R.string.undo_block), getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
								(new RemoveInterestTask(getParent().getParent(), iItem.id, new RemoveInterestListener())).showProgress(true).execute();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
							}
						});
				mDialog.show();
			}
		}
	}
	
	class LoadNextActivePager implements AddingScrollAddListener {
		@Override
		public void add() {
			// Called by the active list's scroll listener when it needs more rows.
			loadNextActivePage();
		}
	}
	
	class LoadNextMemberPager implements AddingScrollAddListener {
		@Override
		public void add() {
			// Called by the member list's scroll listener when it needs more rows.
			loadNextMemberPage();
		}
	}
	
	private class LoadInterestActiveListTask extends BaseAsyncTask<InterestItemList> {
		public LoadInterestActiveListTask(Context context) {
			super(context);
		}
		
		@Override
		public InterestItemList call() throws Exception {
			ListApi api = new ListApi(context);
			// Requests the "active" ordering with the scroller's current page and limit; a result
			// code other than SUCCESS becomes a BaseException carrying the result message.
			InterestItemList result = api.getInterestList("active", 
					scrollerActive.getCurrentPage(), scrollerActive.getPageLimit());
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(InterestItemList t) throws Exception {
			super.onSuccess(t);
			// Appends rather than replaces, so pages build up in the order they arrive.
			for (int i=0;i<t.data.size();i++) {
				activeList.add(t.data.get(i));
			}
			mActiveAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	private class LoadInterestMemberListTask extends BaseAsyncTask<InterestItemList> {
		public LoadInterestMemberListTask(Context context) {
			super(context);
		}
		
		@Override
		public InterestItemList call() throws Exception {
			ListApi api = new ListApi(context);
			// Works like the active loader but uses the "member" ordering and the member
			// scroller's page.
			InterestItemList result = api.getInterestList("member", 
					scrollerMember.getCurrentPage(), scrollerMember.getPageLimit());
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(InterestItemList t) throws Exception {
			super.onSuccess(t);
			for (int i=0;i<t.data.size();i++) {
				memberList.add(t.data.get(i));
			}
			mMemberAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	private class SearchInterestTask extends BaseAsyncTask<InterestItemList> {
		public SearchInterestTask(Context context) {
			super(context);
		}
		
		@Override
		public InterestItemList call() throws Exception {
			ListApi api = new ListApi(context);
			// Sends the field text exactly as typed, without trimming.
			InterestItemList result = api.searchInterest(searchEdit.getText().toString());
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(InterestItemList t) throws Exception {
			super.onSuccess(t);
			// New search results replace the previous search rather than adding to it.
			searchList.clear();
			for (int i=0;i<t.data.size();i++) {
				searchList.add(t.data.get(i));
			}
			
			// All lists and the empty view are hidden first, then exactly one of the empty view or
			// the search list is shown, which getCurrentArrayList relies on.
			mInterestActiveList.setVisibility(View.GONE);
			mInterestMemberList.setVisibility(View.GONE);
			mInterestSearchList.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			
			if (searchList.size() == 0) {
				//검색결과 없음
				mEmptyView.setVisibility(View.VISIBLE);
			} else {	
				mInterestSearchList.setVisibility(View.VISIBLE);
			}
			mSearchAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			
			String message;
			// A BaseException carries the result message set in call(); any other failure shows a
			// generic connection message instead.
			if (e instanceof BaseException) {
				message = e.getMessage();
			} else {
				message = context.getString(R.string.temp_connection_err);
			}
			
			mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}
	
	class AddInterestListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			@SuppressWarnings("unchecked")
			Map<String,String> result = (Map<String,String>)obj;
			// The "interest" entry of the result map replaces the stored interests, and refreshing
			// all three adapters then switches each row's button between join and leave.
			preference.setMyInterests(result.get("interest"));
			Toast.makeText(InterestPopularActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
			
			refreshList();
		}
	}
	
	class RemoveInterestListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			@SuppressWarnings("unchecked")
			Map<String,String> result = (Map<String,String>)obj;
			// Handles a removal the same way a join is handled, storing the returned interests and
			// redrawing every list.
			preference.setMyInterests(result.get("interest"));
			Toast.makeText(InterestPopularActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
			
			refreshList();
		}
	}
}
