/*
 * Shows the signed-in user's own written articles in a ListView backed by a shared list, loaded
 * through one WrittenArticleListTask that is created once and reused. onCreate builds the list and
 * scroll pager, then loads; scrolling far enough makes the scroller call LoadNextPager, which
 * advances the page and fetches more without a progress dialog. Returning from the write screen, a
 * successful report, or onResume with UpdateFlags.myArticleList set each calls loadPage, which
 * refetches from page 1 across every page scrolled so far.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.page.more.interest.BoardListAdapter;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollUpDownListener;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardWriteActivity;
import co.kr.ixmenex.frnz.tasks.BoardAccuseTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.WrittenArticleListTask;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class MyProfileBoardActivity extends BaseActivity {
	ListView boardLayout;
	ImageView writeBtn;
	/**
	 * Page size of 100 rows; loadPage multiplies it by the current page to refetch everything
	 * already shown in one request.
	 */
	private final int PAGE_LIMIT = 100;
	private AddingScrollListener scroller;
	private ArrayList<BoardListData> list = new ArrayList<BoardListData>();
	WrittenArticleListTask loadTask;
	private View mEmptyView;
	private FeedBoardListAdapter boardAdapter;
	/**
	 * Forwards to trackScreenEvent with 0 as the fourth argument.
	 */
	public void trackExternalEvent(int alt, int title, int event) {
		trackScreenEvent(alt, title, event, 0);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_board);
		
		writeBtn = (ImageView)findViewById(R.id.myboard_write_btn);
		writeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyProfileBoardActivity.this, BoardWriteActivity.class);
				startActivityForResult(i, 0);
			}
		});
		
		// Cleared before the first load so the onResume that follows onCreate does not trigger a
		// second reload for the same flag.
		UpdateFlags.myArticleList = false;
		
		mEmptyView = findViewById(R.id.myprofile_board_empty_view);
		((TextView) findViewById(R.id.simple_empty_text)).setText(R.string.none_written_article);
		// makeList must run before loadPage, because loadPage reads scroller and hands
		// boardAdapter to the task.
		makeList();
		loadPage();
	}
	
	private void makeList(){
		boardLayout = (ListView)findViewById(R.id.myprofile_board_list);
		scroller = new AddingScrollListener(MyProfileBoardActivity.this, new LoadNextPager()); 
		scroller.setPageLimit(PAGE_LIMIT);
		// Paging starts at 1; LoadNextPager increments it and loadPage multiplies by it.
		scroller.setCurrentPage(1);
		
		// adapter 생성해야함.
		boardAdapter = new FeedBoardListAdapter(this, list, this);
		
		boardLayout.setAdapter(boardAdapter);
		
		boardLayout.setOnScrollListener(scroller);
	}
	
	public void loadPage() {
		// The task receives the list, adapter, empty view and ListView;
		// WrittenArticleListListener's onSuccess is empty, so nothing more runs here after a load.
		if (loadTask == null)
			loadTask = new WrittenArticleListTask(this, new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId());
		// Example: after scrolling to page 3, a reload asks for page 1 with a limit of 3 × 100 =
		// 300, keeping all loaded rows instead of dropping back to the first 100.
		loadTask.setPageLimit(1, scroller.getCurrentPage() * PAGE_LIMIT);
		loadTask.showProgress(true).execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A report result comes back with PROFILE_BOARD_ACCUSE_CODE; any other result, including the write
		// screen started with code 0, reloads the list.
		if(requestCode == BoardListAdapter.PROFILE_BOARD_ACCUSE_CODE){
			if(resultCode == RESULT_OK){
				// The report screen's extras "contents", "id" and "type" (default 0) are passed to
				// BoardAccuseTask.
				String contents = data.getStringExtra("contents");
				String id = data.getStringExtra("id");
				int type = data.getIntExtra("type", 0);
				new BoardAccuseTask(this, id, contents, type, new BoardAccuseListener()).showProgress(true).execute();
			}
		}else{
			loadPage();
		}
	}
	class BoardAccuseListener extends PostTaskListener{
		@Override
		public void onSuccess(Object obj) {
			
			// After a successful report the event is tracked and the list reloaded.
			trackScreenEvent(R.string.user_written_acticle, R.string.user_written_acticle, R.string.user_written_acticle_accuse, 0);
			
			loadPage();
		}
		
	}
	class WrittenArticleListListener extends PostTaskListener{
		@Override
		public void onSuccess(Object obj) {
		}
		
	}
	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			// The counter is advanced first so setPageLimit below asks for the new page, e.g.
			// going from page 1 to 2 fetches page 2 with the scroller's page limit set from
			// PAGE_LIMIT in makeList.
			int nPage = scroller.getCurrentPage() + 1;
			scroller.setCurrentPage(nPage);

			if (loadTask == null)
				loadTask = new WrittenArticleListTask(MyProfileBoardActivity.this, new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId());
			loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
			loadTask.showProgress(false).execute();
		}
	}
	
	/**
	 * Shows the write button when scrolling up and removes it from layout when scrolling down.
	 */
	class ScrollChangeListener implements ScrollUpDownListener{
		@Override
		public void onUp() {
			writeBtn.setVisibility(View.VISIBLE);
		}
		@Override
		public void onDown() {
			writeBtn.setVisibility(View.GONE);
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_board, 0);
		// The flag is cleared before reloading, so each time it is set leads to exactly one
		// reload.
		if (UpdateFlags.myArticleList)
		{
			UpdateFlags.myArticleList = false;
			loadPage();
		}
	}
}
