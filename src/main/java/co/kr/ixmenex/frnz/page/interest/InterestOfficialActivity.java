/*
 * Shows the official interest list under a search box, letting the user add an interest directly
 * or remove one after confirmation. Two list views share the screen: the official list, filled by
 * loadPage, and a search result list that SearchInterestTask fills and shows in its place; the
 * clear button switches back. Both adapters use the same update listener class, which resolves a
 * row against whichever list is visible. Add and remove do not reload: they save the returned
 * "interest" value in preference and redraw both adapters. Tasks and dialogs use the grandparent
 * activity as context, and back presses go to the parent InterestActivity.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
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

public class InterestOfficialActivity extends BaseActivity {

	/**
	 * Backing list of the official adapter; it is appended to by the load task and cleared only in
	 * loadPage.
	 */
	ArrayList<InterestItem> officialList = new ArrayList<InterestItem>();
	/**
	 * Backing list of the search adapter; each search replaces its contents.
	 */
	ArrayList<InterestItem> searchList = new ArrayList<InterestItem>();
	private InterestOfficialListAdapter mOfficialAdapter;
	private InterestOfficialListAdapter mSearchAdapter;
	private View mSearchBox;
	private ListView mInterestOfficialList;
	private ListView mInterestSearchList;
	private View mEmptyView;
	/**
	 * Overlay on the search field; it hides on tap and returns when the field loses focus while
	 * blank.
	 */
	View editorCover;
	EditText searchEdit;
	View clearBtn;
   	Dialog mDialog;
   	TextView emptyMsg;
	// Paging
	private AddingScrollListener scroller;
   	/**
   	 * Passed to the scroller as its page limit.
   	 */
   	private final int PAGE_LIMIT = 1000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_official_layout);

		// Search
		mSearchBox = (View)findViewById(R.id.interest_official_search);
		editorCover = (View)findViewById(R.id.interest_official_search_cover);
		// Removing the cover, focusing the field and then opening the keyboard lets a single tap
		// start typing.
		editorCover.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				editorCover.setVisibility(View.GONE);
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
		});
		searchEdit = (EditText)findViewById(R.id.interest_official_editor);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// The cover comes back only when the field lost focus with nothing but whitespace
				// in it.
				if(!hasFocus && searchEdit.getText().toString().trim().equals("")) {
					editorCover.setVisibility(View.VISIBLE);
				} 
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false leaves the
				// action to the system as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_official_search, 0);
		        	new SearchInterestTask(getParent().getParent()).showProgress(true).execute();
		        }
		        return false;				
			}
		});
		clearBtn = (View)findViewById(R.id.interest_official_edit_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Clearing restores the official list and hides the search results and empty view;
				// searchList keeps its old contents until the next search.
				searchEdit.setText("");
				mInterestSearchList.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.GONE);
				mInterestOfficialList.setVisibility(View.VISIBLE);
			}
		});
		

		mEmptyView = (View)findViewById(R.id.interest_official_empty_view);
		emptyMsg = (TextView)findViewById(R.id.simple_empty_text);

		mInterestOfficialList = (ListView)findViewById(R.id.interest_official_list);
		mInterestSearchList = (ListView)findViewById(R.id.interest_official_search_list);
		
		makeList();
		loadPage();
	}

	protected void onResume() {
		super.onResume();
		
		trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_official, 0);
		
		// The keyboard is hidden on every resume, then both lists are redrawn.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);		
		
		refreshList();
	}

	private void refreshList() {
		mOfficialAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// The cast throws ClassCastException if the parent is not an InterestActivity.
		InterestActivity parent = (InterestActivity)getParent();
		parent.onBackPressed();
	}

	private void makeList() {
		// Official list
		scroller = new AddingScrollListener(this, new LoadNextPager());
		scroller.setPageLimit(PAGE_LIMIT);
		scroller.setCurrentPage(1);
		mOfficialAdapter = new InterestOfficialListAdapter(this, officialList, preference, new InterestOfficialListUpdateListener());
		mInterestOfficialList.setAdapter(mOfficialAdapter);
		mInterestOfficialList.setOnScrollListener(scroller);
		mInterestOfficialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
	        	trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_official_move, 0);
				// Open the interest page
				InterestItem item = ((InterestItem)((Adapter)parentView.getAdapter()).getItem(position));
				Intent i = new Intent(InterestOfficialActivity.this, InterestPage.class);
				i.putExtra("interest_subj", item.subject);
				i.putExtra("interest_id", item.id);
				i.putExtra("interest_commercial", item.isCommercial);
				i.putExtra("interest_type", item.commType);
				startActivity(i);	
			}
		});

		// Search result list
		mSearchAdapter = new InterestOfficialListAdapter(this, searchList, preference, new InterestOfficialListUpdateListener());
		mInterestSearchList.setAdapter(mSearchAdapter);
		mInterestSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
	        	trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_official_search_move, 0);
				// Open the interest page
				InterestItem item = ((InterestItem)((Adapter)parentView.getAdapter()).getItem(position));
				Intent i = new Intent(InterestOfficialActivity.this, InterestPage.class);
				i.putExtra("interest_subj", item.subject);
				i.putExtra("interest_id", item.id);
				i.putExtra("interest_commercial", item.isCommercial);
				i.putExtra("interest_type", item.commType);
				startActivity(i);		
			}
		});
		// The search list starts hidden, so getCurrentArrayList resolves to officialList until a
		// search returns results.
		mInterestSearchList.setVisibility(View.GONE);
	}

	/**
	 * Loads the first page.
	 */
	private void loadPage() {
		// The load task appends to officialList, so it is emptied first to avoid doubled rows.
		officialList.clear();
		mInterestOfficialList.setSelection(0);
		new LoadInterestOfficialListTask(getParent().getParent()).showProgress(true).execute();		
	}

	/**
	 * Loads the next page.
	 */
	private void loadNextPage() {
		// The fetch requests the whole official list with no page argument, so once it is loaded
		// there is no further page to fetch. Otherwise the page number is advanced before the request.
		if (!officialList.isEmpty()) {
			return;
		}
		// For example, a scroller on page 1 moves to page 2 before the request is sent.
		int nextPage = scroller.getCurrentPage()+1;
		scroller.setCurrentPage(nextPage);
		new LoadInterestOfficialListTask(getParent().getParent()).showProgress(false).execute(); 
	}

	public void moveToTop() {
		mInterestOfficialList.setSelection(0);
	}

	class LoadNextPager implements AddingScrollAddListener {		
		public void add() {
			loadNextPage();
		}
	};

	private ArrayList<InterestItem> getCurrentArrayList() {
		// The row list is chosen by which view is visible: searchList while search results show,
		// officialList otherwise.
		return mInterestSearchList.getVisibility() == View.VISIBLE ? searchList : officialList;
	}

	class AddInterestListener extends PostTaskListener {
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>)obj;
			// The list is not reloaded; refreshList only redraws both adapters.
			preference.setMyInterests(result.get("interest"));
			Toast.makeText(InterestOfficialActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
			
			refreshList();
		}   	
	}

	class RemoveInterestListener extends PostTaskListener {
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>)obj;
			preference.setMyInterests(result.get("interest"));
			Toast.makeText(InterestOfficialActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
			
			refreshList();
		}   	
	}

	private class LoadInterestOfficialListTask extends BaseAsyncTask<InterestItemList> {
		public LoadInterestOfficialListTask(Context context) {
			super(context);
		}

		@Override
		public InterestItemList call() throws Exception {
			ListApi api = new ListApi(context);
			// One request fetches the whole official list, with no page argument.
			InterestItemList result = api.getInterestOfficialList();
			if(result.resultCode.equals(RequestResult.SUCCESS)) {
				return result;				
			} else {
				throw new BaseException(result.message);
			}
		}

		@Override
		protected void onSuccess(InterestItemList t) throws Exception {
			super.onSuccess(t);
			for(int i=0; i<t.data.size(); i++) {
				officialList.add(t.data.get(i));
			}
			// With no items, the search box and both lists are hidden and the empty view shows;
			// with items, visibility is left as it was.
			if (officialList.size() == 0) {
				mSearchBox.setVisibility(View.GONE);
				mInterestOfficialList.setVisibility(View.GONE);
				mInterestSearchList.setVisibility(View.GONE);
				emptyMsg.setText(R.string.not_yet);
				mEmptyView.setVisibility(View.VISIBLE);
			}

			mOfficialAdapter.notifyDataSetChanged();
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
			// The query is sent as typed, without trimming.
			InterestItemList result = new ListApi(context).searchInterest(searchEdit.getText().toString());
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(InterestItemList t) throws Exception {
			super.onSuccess(t);
			// Search results replace the previous ones and show in place of the official list.
			searchList.clear();
			searchList.addAll(t.data);
			mInterestOfficialList.setVisibility(View.GONE);
			// With no results both lists stay hidden and the empty view shows, keeping whatever
			// text emptyMsg last held.
			mInterestSearchList.setVisibility(searchList.isEmpty() ? View.GONE : View.VISIBLE);
			mEmptyView.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	class InterestOfficialListUpdateListener extends ChangeListAdapterListener {
		public void updateList(int position) {
		}
		public void itemChange(int position, final int item) {
			// The row is looked up in the currently visible list and kept final so the dialog
			// callback can use it.
			final InterestItem iItem = getCurrentArrayList().get(position);
			// 0: add the interest, otherwise confirm its removal
			if(item==InterestOfficialListAdapter.ADD) {
				// Adding sends the subject text, while removal below sends the item's id.
				new AddInterestTask(getParent().getParent(), iItem.subject, new AddInterestListener()).showProgress(true).execute();
			}
			else {
				mDialog = DialogView.twoLineTwoButtonDialog(getParent().getParent(), getString(R.string.not_yet), iItem.subject, 
						getString(R.string.undo_block), getString(R.string.cancel), 
						new View.OnClickListener() {			
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
								// The dialog is closed before the removal task starts, and success
								// is handled by RemoveInterestListener.
								new RemoveInterestTask(getParent().getParent(), iItem.id, new RemoveInterestListener()).showProgress(true).execute();
							}
						}, 
						new View.OnClickListener() {			
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
							}
						});
				mDialog.show();
			}
		}		
	}
	
}
