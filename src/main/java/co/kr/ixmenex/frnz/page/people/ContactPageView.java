/*
 * Builds the contacts page on first request and loads the contact list in the background. When the
 * load succeeds, names are filled in from the local contacts and entries without a name are
 * dropped. The rest are sorted and shown through a filterable adapter, wrapped in a section
 * adapter whose upper section size is the count of leading "frnz" entries. Typing in the search
 * box runs MyFilter, which matches names and swaps in new adapters built over the results. An
 * invite tap opens a dialog; confirming sends an SMS and reports it, and on success the contact is
 * marked invited and two beans are added. The shared list field holds the loaded contacts for
 * every one of these steps.
 */
package co.kr.ixmenex.frnz.page.people;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.SectionListView;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.ContactUser;
import co.kr.ixmenex.frnz.data.ContactUserList;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.ContactManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.friend.FilterSortList;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.tasks.InviteContactTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

/**
 * 콘택트 리스트 뷰
 */
public class ContactPageView implements PeoplePage  {
	/**
	 * Stays null until the first get() call, and that is what limits inflation and wiring to a
	 * single pass.
	 */
	View view = null;

	View editorCover;
	EditText searchEdit;
	View clearBtn;
	
	View emptyView;
	Context mContext;
	Dialog mDialog;
	PreferencesManager preference;

	View editLayout;

	View mEmptyResultView;
	
	private ContactSectionListAdapter mAdapter;
	private FilterableContactArrayAdapter arrayAdapter;
	
	private SectionListView contactList;
	/**
	 * Every loaded contact that has a name; the invite code uses positions in this list, and
	 * loadPage clears it.
	 */
	ArrayList<ContactUser> list = new ArrayList<ContactUser>();

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ContactPageView(Context context, PreferencesManager pref) {
		mContext = context;
		preference = pref;
		
		view = null;
	}

	@Override
	public View get() {
		// Only the first call inflates and wires the page; later calls return the same view, so
		// listeners and the load task are not added again.
		if( view == null ) {
			view = LayoutInflater.from(mContext).inflate(R.layout.contact, null);
			editorCover = view.findViewById(R.id.contact_search_cover);
			// Tapping the cover hides it, focuses the search field and opens the keyboard.
			editorCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editorCover.setVisibility(View.GONE);

					searchEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
				}
			});
			
			searchEdit = (EditText) view.findViewById(R.id.contact_search_editor);
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The cover returns only when focus is lost and the trimmed text is empty, so
					// text made only of spaces also brings it back.
					if (!hasFocus && searchEdit.getText().toString().trim().equals("")) {
		            	editorCover.setVisibility(View.VISIBLE);
		            }
				}
			});
			searchEdit.addTextChangedListener(filterTextWatcher);

			clearBtn = view.findViewById(R.id.contact_edit_clear);
			clearBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting empty text fires filterTextWatcher, which reaches the filter's
					// empty-text branch and shows the full list again.
					searchEdit.setText("");
				}
			});

			emptyView = (View)view.findViewById(R.id.empty_contact_list);

			editLayout = view.findViewById(R.id.contact_edit_layout);
			mEmptyResultView = (View)view.findViewById(R.id.contact_search_empty_view);
			
			// makeList must run first, because loadPage calls setSelection on contactList, which
			// makeList assigns.
			makeList();
			loadPage();
		}
		return view;
	}

	private void makeList() {
		contactList = (SectionListView) view.findViewById(R.id.contact_list);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView,
					int position, long id) {
				// Rows whose item is not a ContactUser are ignored.
				if(parentView.getAdapter().getItem(position) instanceof ContactUser) {
					ContactUser entry = (ContactUser) parentView.getAdapter().getItem(position);
					// Only frnz members have a profile to open
					if (entry.type.equals("frnz")) {
						Intent i = new Intent(mContext, ProfileActivity.class);
						i.putExtra("userid_profile", entry.userId);
						mContext.startActivity(i);
					}
				}
			}
		});
	}
	
	private void loadPage() {
    	// onSuccess appends to list, so it is cleared first; without this a second load would show
    	// every contact twice.
    	list.clear();
    	contactList.setSelection(0);
		new LoadContactListTask(mContext)
		.showProgress(false).execute();
	}

	@Override
	public void moveToTop() {
		contactList.setSelection(0);
	}
	
	@Override
	public void onResume() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses searchEdit's window token, so get() must have run before onResume is called.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	/**
	 * Loads the contact list and fills the list view.
	 */
	private class LoadContactListTask extends BaseAsyncTask<ContactUserList> {
		
		ContactManager cm;
		
		// for Adapter
		LayoutInflater inflater;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public LoadContactListTask(Context context) {
			super(context);
			
			inflater = LayoutInflater.from(context);
			
			cm = new ContactManager(context);
		}

		@Override
		public ContactUserList call() throws Exception {
			ListApi api = new ListApi(context);
			ContactUserList result = api.getContactList();
			
			if( !result.resultCode.equals(RequestResult.SUCCESS) ) {
				throw new BaseException(result.message);
			}
			return result;
		}
		
		@Override
		protected void onSuccess(ContactUserList t) throws Exception {
			super.onSuccess(t);
			
			// With no data the empty view replaces the list, but an adapter with zero rows is
			// still set further down.
			if( t.data.size() == 0 ) {
				emptyView.setVisibility(View.VISIBLE);
				contactList.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				contactList.setVisibility(View.VISIBLE);
				
				// 연락처 전화번호, 이름 정리
				cm.fillNameByNumber(t.data);
				
				// Only entries that still have a null name after fillNameByNumber are skipped;
				// from 5 entries with 2 null names, list gets 3.
				for (int i = 0; i < t.data.size(); i++) {
					if (t.data.get(i).name != null)
						list.add(t.data.get(i));
				}
			}
			// Count the leading frnz members
			int friendNum = 0;
			// Counts the leading run of "frnz" entries and stops at the first other type; the
			// types frnz, frnz, other, frnz give 2. The count is taken before
			// sortContactListByName reorders list.
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).type.equals("frnz"))
					friendNum++;
				else
					break;
			}
			((PeopleActivity)mContext).setContactNum(list.size() + "");
			
			cm.sortContactListByName(list);
			// The filterable adapter gets its own MyFilter and update listener, and mAdapter
			// places the first friendNum rows in the upper section.
			arrayAdapter = new FilterableContactArrayAdapter(context, 0, list, new MyFilter(context), new ContactListUpdateListener());
			mAdapter = new ContactSectionListAdapter(context, inflater, arrayAdapter, friendNum);
			contactList.setAdapter(mAdapter);
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        	// A new adapter over list is built only to get a MyFilter; filter() runs
        	// performFiltering off the UI thread, and publishResults then replaces the displayed
        	// adapters.
        	FilterableContactArrayAdapter afilter = new FilterableContactArrayAdapter(mContext, 0, list, new MyFilter(mContext), new ContactListUpdateListener());
        	afilter.getFilter().filter(s.toString());
        }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
    };

	private class MyFilter extends Filter {

		Context mContext;
		LayoutInflater inflater;

		// for filter
		FilterSortList sort;
		
		public MyFilter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);

			sort = new FilterSortList();
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Reads the text straight from searchEdit rather than the constraint; when called from
			// the watcher both hold the same text.
			CharSequence sequence = searchEdit.getText().toString();
			FilterResults filterResults = new FilterResults();
			
			if (sequence != null && sequence.toString().length() > 0) {
                ArrayList<ContactUser> filt = new ArrayList<ContactUser>();
                ArrayList<ContactUser> Items = new ArrayList<ContactUser>();
                synchronized (this) {
                    // Items refers to list itself, not a copy; the lock on this guards only that
                    // assignment.
                    Items = list;
                }
                for (int i = 0, l = Items.size(); i < l; i++) {
                    ContactUser item = Items.get(i);
                    // Case is ignored by lower-casing both the name and the query before
                    // sort.matchString; the name must be non-null, which the load step ensures for
                    // entries in list.
                    if (sort.matchString(item.name.toLowerCase(), sequence.toString().toLowerCase()))
                        filt.add(item);
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            } else {
                synchronized (this) {
                    // With empty text the result is list itself, so the whole list comes back.
                    filterResults.count = list.size();
                    filterResults.values = list;
                }
            }
			
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<ContactUser> filtered = (ArrayList<ContactUser>) results.values;
			// The upper section size is counted again over the results, with the same leading-run
			// rule used when loading.
			int friendNum = 0;
			for (int j = 0; j < filtered.size(); j++) {
				if (filtered.get(j).type.equals("frnz"))
					friendNum++;
				else
					break;
			}
			
			// Both adapters are rebuilt and arrayAdapter is reassigned, so later
			// notifyDataSetChanged calls reach the adapter that is on screen.
			arrayAdapter = new FilterableContactArrayAdapter(mContext, 0, filtered, new MyFilter(mContext), new ContactListUpdateListener());
			mAdapter = new ContactSectionListAdapter(mContext, inflater, arrayAdapter, friendNum);
			contactList.setAdapter(mAdapter);	
			
			// No matches shows mEmptyResultView and hides the list.
			if( filtered.size() > 0 ) {
				mEmptyResultView.setVisibility(View.GONE);
				contactList.setVisibility(View.VISIBLE);
			} else {
				mEmptyResultView.setVisibility(View.VISIBLE);
				contactList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the invite SMS and reports the invitation.
	 */
	private void sendInviteSMS(int position) {
		// position indexes list; the SMS goes to that contact's phone, and the same position is
		// passed to InviteContactTask and comes back to InviteContactListener.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(list.get(position).phone, null, mContext.getString(R.string.not_yet), null, null);

		new InviteContactTask(mContext, list.get(position).phone, position, new InviteContactListener())
			.showProgress(true).execute();
	}
	
	/**
	 * Marks the contact as invited and adds the reward beans.
	 */
	class InviteContactListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			int position = (Integer) obj;
			
			// Setting "y" makes getView show the invited state for this row once the adapter is
			// notified.
			list.get(position).isInvited = "y";
			arrayAdapter.notifyDataSetChanged();

			// Beans are stored as a string, so the value is parsed, raised by 2 and stored again:
			// "10" becomes "12". A value that is not numeric makes parseInt throw
			// NumberFormatException.
			int prevNum = Integer.parseInt(preference.getBeans());
			prevNum = prevNum+2;
			preference.setBeans(String.valueOf(prevNum));
			
			Toast.makeText(mContext, mContext.getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the SMS invite dialog for the selected phone number.
	 */
	class ContactListUpdateListener extends ChangeListAdapterListener {
		@Override
		public void updateList(int position) {			
		}

		@Override
		public void objectSelect(Object obj) {
			// Receives the phone number from a row's invite button and looks it up in list; the
			// first entry with that number is used.
			String phone = (String)obj;
			int i, position = 0;
			for(i = 0; i < list.size(); i++) {
				if( phone.equals(list.get(i).phone) ) {
					position = i;
					break;
				}
			}
			
			// i only reaches list.size() when no entry matched, and then no dialog is shown.
			if( i == list.size() )
				return;
			
			// Copied into a final local so the anonymous click listener can use it.
			final int invitePosition = position;
			mDialog = DialogView.contactSMSInviteDialog(mContext, list.get(position).name + mContext.getString(R.string.not_yet),
					mContext.getString(R.string.not_yet), mContext.getString(R.string.not_yet), mContext.getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Confirm sends the invite and then closes the dialog; the cancel
							// listener below only closes it.
							sendInviteSMS(invitePosition);
							DialogView.closeDialog(mDialog);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							DialogView.closeDialog(mDialog);
						}
					});
			
			mDialog.show();
		}
	}
}
