/*
 * Shows the user's own registered interests in a list, lets them add one through a filtered text
 * field and remove one after a confirmation dialog. Every change ends in loadPage, which fetches
 * the full list on a background task and refills myList in place, so the adapter holding that same
 * list only needs notifying. Add and remove tasks report back through listeners that store the
 * returned "interest" value in preference and reload. The shared UpdateFlags.interestMyList flag
 * makes onResume reload once when it is set, and this screen clears it after its own loads so a
 * later resume does not fetch again.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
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
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;
import java.util.Map;

public class InterestMyActivity extends BaseActivity {

	/**
	 * Backing list handed to the adapter in makeList; it is only cleared and refilled, never
	 * reassigned, so the adapter keeps seeing the current contents.
	 */
	ArrayList<InterestItem> myList = new ArrayList<InterestItem>();
	private InterestListAdapter mMyAdapter;
	private ListView mInterestMyList;
	private View mEmptyView;
	private EditText editor;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_my_layout);

		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.interest_mypage_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.not_yet));
		titleBar.setCenterAction(new View.OnClickListener() {			
			public void onClick(View arg0) {
				// Tapping the title centre scrolls the list back to the top.
				mInterestMyList.setSelection(0);
			}
		});
		// Close button
		titleBar.setRightAction(R.drawable.close_btn, new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});

		// onCreate loads the list itself below, so a pending reload request is dropped here rather
		// than repeated in onResume.
		UpdateFlags.interestMyList = false;

		mEmptyView = (View)findViewById(R.id.interest_my_empty_view);
		((TextView)findViewById(R.id.simple_empty_text)).setText(R.string.register_interests);
		editor = (EditText)findViewById(R.id.interest_my_add_edit);

		// Add button
		((TextView)findViewById(R.id.interest_my_add_btn)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// At most 30 interests can be registered
				if(myList.size()>=30) {
					// The dialog is kept in mDialog so its own confirm button can close it.
					mDialog = DialogView.oneButtonDialogShow(InterestMyActivity.this, getString(R.string.add_interest_max), getString(R.string.confirm), new View.OnClickListener() {
						public void onClick(View arg0) {
							DialogView.closeDialog(mDialog);
						}
					});
					mDialog.show();
				} else {
					// Blank or whitespace-only input is ignored without feedback, and the trimmed
					// text is what gets sent.
					if(!editor.getText().toString().trim().equals("")) {
						trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_my_add, 0);
						new AddInterestTask(InterestMyActivity.this, editor.getText().toString().trim(), new AddInterestListener()).showProgress(true).execute();
					}
				}
			}
		});
		editor.setFilters(new InputFilter[] { filter });

		mInterestMyList = (ListView)findViewById(R.id.interest_my_list);

		// makeList must run first: loadPage uses mInterestMyList and the load task's onSuccess
		// notifies mMyAdapter.
		makeList();
		loadPage();
	}

	protected void onResume() {
		super.onResume();

		trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_my, 0);

		// The flag is cleared before reloading, so each time it is set it causes exactly one
		// reload.
		if(UpdateFlags.interestMyList) {
			UpdateFlags.interestMyList = false;
			loadPage();
		}
	}

	private void makeList() {
		// The adapter gets myList itself, and its update listener opens the removal dialog for a
		// row.
		mMyAdapter = new InterestListAdapter(this, myList, preference, new InterestMyListUpdateListener());
		mInterestMyList.setAdapter(mMyAdapter);

		mInterestMyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				trackScreenEvent(R.string.screen_interests , R.string.screen_interests, R.string.track_interests_my_move, 0);
				// Open the interest page
				InterestItem item = ((InterestItem)((Adapter)parentView.getAdapter()).getItem(position));
				Intent i = new Intent(InterestMyActivity.this, InterestPage.class);
				i.putExtra("interest_subj", item.subject);
				i.putExtra("interest_id", item.id);
				i.putExtra("interest_commercial", item.isCommercial);
				i.putExtra("interest_type", item.commType);
				startActivity(i);	
			}
		});
	}

	private void loadPage() {
		// Scroll is reset before the reload so the refreshed list starts at the top.
		mInterestMyList.setSelection(0);
		new LoadInterestMyListTask(this).showProgress(true).execute();		
	}

	class AddInterestListener extends PostTaskListener {
		public void onSuccess(Object obj) {
			// The task result is a string map; its "interest" entry is saved as the user's
			// interests.
			Map<String, String> result = (Map<String, String>)obj;
			preference.setMyInterests(result.get("interest"));
			editor.setText("");
			loadPage();
			// Cleared after loadPage because this screen has already reloaded itself, so onResume
			// must not fetch again.
			UpdateFlags.interestMyList = false;

			Toast.makeText(InterestMyActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
		}   	
	}

	class RemoveInterestListener extends PostTaskListener {
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>)obj;
			preference.setMyInterests(result.get("interest"));
			loadPage();
			UpdateFlags.interestMyList = false;

			Toast.makeText(InterestMyActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
		}   	
	}

	// Filter: letters, digits and spaces only, up to 20 characters
	InputFilter filter = new InputFilter() 
	{
		// Because && binds tighter than ||, an insertion is rejected when any character is neither
		// a letter, a digit nor a space, or when the field already holds 20 characters. Returning
		// "" discards the whole inserted chunk and null accepts it unchanged, so typing "a!" in
		// one insertion drops both characters.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{
			for (int i = start; i < end; i++) { 
				if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != (char)' ' || dest.length()>=20) { 
					return ""; 
				} 
			}
			return null;
		}
	};

	private class LoadInterestMyListTask extends BaseAsyncTask<InterestItemList> {
		public LoadInterestMyListTask(Context context) {
			super(context);
		}

		@Override
		public InterestItemList call() throws Exception {
			ListApi api = new ListApi(context);
			InterestItemList result = api.getInterestMyList(0, 0);
			// A non-success result becomes a BaseException carrying the server message, which
			// reaches onException instead of onSuccess.
			if(result.resultCode.equals(RequestResult.SUCCESS)) {
				return result;				
			} else {
				throw new BaseException(result.message);
			}
		}

		@Override
		protected void onSuccess(InterestItemList t) throws Exception {
			super.onSuccess(t);
			// The list is cleared and refilled rather than replaced so the adapter's reference
			// stays valid.
			myList.clear();
			for(int i=0; i<t.data.size(); i++) {
				myList.add(t.data.get(i));
			}
			// With no items the empty view replaces the list and the adapter is not notified;
			// otherwise the list is shown and redrawn.
			if (myList.size() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				mInterestMyList.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mInterestMyList.setVisibility(View.VISIBLE);
				mMyAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

	class InterestMyListUpdateListener extends ChangeListAdapterListener {
		/**
		 * Nothing happens here for this screen.
		 */
		public void updateList(int position) {}
		/**
		 * Asks for confirmation showing the subject at position; confirming closes the dialog and
		 * removes that row's id, and the item argument is not used.
		 */
		public void itemChange(int position, int item) {
			mDialog = DialogView.twoLineTwoButtonDialog(InterestMyActivity.this, getString(R.string.not_yet), myList.get(position).subject, 
					getString(R.string.undo_block), getString(R.string.cancel), 
					new View.OnClickListener() {			
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							new RemoveInterestTask(InterestMyActivity.this, myList.get(position).id, new RemoveInterestListener()).showProgress(true).execute();
						}
					}, 
					new View.OnClickListener() {			
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();
		}		
	};
}
