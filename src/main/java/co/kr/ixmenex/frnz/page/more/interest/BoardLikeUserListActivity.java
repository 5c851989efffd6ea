/*
 * Lists the users who liked one article and opens a profile when a row is tapped. onCreate reads
 * the article id from the "id" extra, and makeList binds an adapter to the shared likeUsersList.
 * loadPage then starts LoadLikeUserListTask, which fetches the list through ListApi and appends
 * the profiles to that same list before notifying the adapter. makeList must run before loadPage
 * because onSuccess uses likeUsersAdapter. Tapping your own row opens the Me tab at its about
 * indicator, and any other row opens ProfileViewActivity.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class BoardLikeUserListActivity extends BaseActivity {
	ListView likeUsersListView;
    /**
     * Owned by the activity and shared by reference with the adapter. The task adds to it in
     * place, so notifyDataSetChanged shows the new rows.
     */
    ArrayList<UserProfile> likeUsersList = new ArrayList<UserProfile>();
    private InterestUserListAdapter likeUsersAdapter;

    String articleId;
    
    @Override
	public void onStart() {
		super.onStart();

        // Runs on every start, so coming back from a profile screen reports this screen again.
        trackScreen( R.string.board_like_user_list );
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.board_likeuser_list_layout);
		
		ActionTitle actionTitle = new ActionTitle(this, findViewById(R.id.board_detail_likeuser_title), ActionTitle.TITLE_THEME_GREEN);
		actionTitle.setTitleText( getString( R.string.like_this ) );
		actionTitle.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		articleId = getIntent().getStringExtra("id");
		
		likeUsersListView = (ListView) findViewById(R.id.like_users_list);
		
		makeList();
		loadPage();
	}
	
    private void makeList(){
    	likeUsersAdapter = new InterestUserListAdapter(this, likeUsersList);
    	likeUsersListView.setAdapter(likeUsersAdapter);
    	likeUsersListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The profile is read through the adapter at the tapped position, not from
				// likeUsersList by index.
				UserProfile profile = (UserProfile) parent.getAdapter().getItem(position);
				
				// Comparing with the stored own user id picks the branch. Your own entry goes to
				// the main tab screen with tab and indicator extras instead of the profile viewer.
				if( profile.getUserId().equals(preference.getMyUserId()) ) {
					Intent intent = new Intent( BoardLikeUserListActivity.this, MainTabActivity.class );
					intent.putExtra("tab_key", MainTabActivity.TAB_ME);
					intent.putExtra("indicator_key", MeViewActivity.INDICATOR_ABOUT);
					startActivity(intent);
				} else {
					Intent intent = new Intent( BoardLikeUserListActivity.this, ProfileViewActivity.class );
					intent.putExtra("userid_profile", profile.getUserId());
					intent.putExtra("from_ranking", "ranking");
					
					startActivity(intent);
				}
			}
		} );
    }
    
    private void loadPage(){
    	// Only called from onCreate, and onSuccess appends without clearing, so the list holds the
    	// rows of a single load. showProgress(false) is chained before execute so it is set before
    	// the request starts.
    	new LoadLikeUserListTask( this ).showProgress( false ).execute();
    }
    
    /* 좋아요한 사용자 받아오는 함수 */
    private class LoadLikeUserListTask extends BaseAsyncTask<UserProfileList> {
		public LoadLikeUserListTask(Context context) {
			super(context);
		}
		
		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi( context );
			
			UserProfileList result = api.getLikeUserList( articleId );
			// Any result code other than RequestResult.SUCCESS is turned into a BaseException
			// carrying the server message, so a failed request leaves call as an exception instead
			// of a returned result.
			if ( !result.resultCode.equals( RequestResult.SUCCESS ) ) {
				throw new BaseException( result.message );
			}
			
			return result;
		}

		@Override
		protected void onSuccess(final UserProfileList result) throws Exception {
			super.onSuccess(result);
			
			// Appends each profile in server order and then redraws once. An empty profiles list
			// leaves the screen with no rows.
			for(int index = 0;index < result.profiles.size();index++) {
				likeUsersList.add(result.profiles.get(index));
			}
			likeUsersAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Hands off to the base handling only, with no local recovery, so the list keeps
			// whatever it held before.
			super.onException(e);
		}
	}
}
