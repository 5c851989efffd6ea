/*
 * Shows the board posts of the interest chosen in the host InterestPage as a paged pull-to-refresh
 * list. A single list is shared with the adapter and changed in place. A full reload (loadPage)
 * asks for page 1 with a limit that covers every page seen so far, then replaces the rows.
 * Scrolling near the end moves the page counter forward and appends the next page. Adapter events
 * come back through BoardListUpdateListener as item codes. Like, like-cancel, report and most
 * activity results all end in a full reload, so server state replaces local edits.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.PullToRefreshListView;
import co.kr.ixmenex.frnz.custom.ScrollUpDownListener;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.BoardAccuseTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeCancelTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class InterestBoardPage extends BaseActivity
{
    /**
     * Request code for the report dialog; onActivityResult reloads the whole list for every other
     * request code, including the write screen's 0.
     */
    private int ACCUSE_RESULT = 1010;
	private PullToRefreshListView mList; 
	private BoardListAdapter mAdapter;
    private AddingScrollListener scroller;

    /**
     * The adapter is built on this exact instance, so loads must clear and add to it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    private ArrayList<BoardListData> list = new ArrayList<BoardListData>();

    /**
     * Rows per page for next-page loads, and the multiplier that sizes a full reload.
     */
    private final int PAGE_LIMIT = 100;

    ImageView writeBtn;

    private View mEmptyView;
    // view for footer space
    View v;
    /**
     * Held in a field so the dialog's own button listener can close it.
     */
    Dialog mDialog;
    String interest;
    String id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_board_page);

        writeBtn = (ImageView)findViewById(R.id.board_write_btn);
        writeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(InterestBoardPage.this, BoardWriteActivity.class);
                // id is read when the button is tapped; by then onCreate has already copied it
                // from the host.
                i.putExtra("interest_id",id);
                startActivityForResult(i, 0);
            }
        });

        // Clearing the flag keeps the first onResume from starting a second load on top of the
        // loadPage call at the end of onCreate.
        UpdateFlags.boardList = false;
        // The activity must run as a child of InterestPage; started on its own, getParent is not
        // that type and this line fails.
        InterestPage root = (InterestPage)getParent();
        interest = root.getInterestName();
        id = root.getInterestId();

        mEmptyView = findViewById(R.id.board_empty_view);
        TextView simpleEmptyText = (TextView) findViewById(R.id.simple_empty_text);
        simpleEmptyText.setText(R.string.not_yet);
		makeList();
		loadPage();
    }

	private void makeList()
    {
        // The scroller calls LoadNextPager.add when more rows are needed; the page counter starts
        // at 1.
        scroller = new AddingScrollListener(this, new LoadNextPager());
        scroller.setPageLimit(PAGE_LIMIT);
        scroller.setCurrentPage(1);
        scroller.setHasHeader();
        scroller.setHasFooter();

        mList = (PullToRefreshListView)findViewById(R.id.board_list);
        // The footer is added before setAdapter, which ListView on older Android versions
        // requires.
        v = LayoutInflater.from(this).inflate(R.layout.board_list_dummy_footer, null);
        mList.addFooterView(v);

        mAdapter = new BoardListAdapter(this, list, new BoardListUpdateListener());
        mList.setAdapter(mAdapter);

        mList.setOnScrollListener(scroller);

        mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            public void onRefresh()
            {
                // Pull-to-refresh drops back to page 1, so loadPage then asks for only the first
                // PAGE_LIMIT rows and clears what was loaded before.
                scroller.setCurrentPage(1);
                loadPage();
            }
        });

        mList.setScrollUpDownListener(new ScrollChangeListener());

    }

    public void trackFullImageView()
    {
        trackScreenEvent(R.string.screen_interests_group, R.string.interests_board,
                R.string.interests_board_fullimg,0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
                R.string.interests_board,0);
        checkBelongInterest();
        // The flag is raised elsewhere when the board changes; it is cleared before reloading so
        // one change causes only one reload.
        if(UpdateFlags.boardList)
        {
            UpdateFlags.boardList = false;
            loadPage();
        }
    }

    private void checkBelongInterest()
    {
        writeBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mList.removeFooterView(v);
    }

    public void moveToTop()
    {
        mList.setSelection(0);
    }

    public void registerInterestAction(boolean reg)
    {
        if(reg)
        {
            trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
                    R.string.interests_add_intrerest, 0);
        }
        else
        {
            trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
                    R.string.interests_remove_intrerest, 0);
        }

        checkBelongInterest();
    }

    private void loadPage()
    {
        // Full reload (loadAll true) with a progress indicator; the rows are replaced when it
        // succeeds.
        new LoadBoardListTask(this, true).showProgress(true).execute();
    }

    class LoadNextPager implements AddingScrollAddListener
    {
        @Override
        public void add()
        {
            // The counter is advanced before the task starts because call() reads it; from page 2
            // this asks for page 3 with limit 100 and appends the result.
            int nextPage = scroller.getCurrentPage() + 1;
            scroller.setCurrentPage(nextPage);

            new LoadBoardListTask(InterestBoardPage.this, false).showProgress(false).execute();
        }

    }

    /**
     * Runs the list request through BaseAsyncTask. In full mode it replaces the shared list, and
     * in next-page mode it appends to it. Either way it ends the pull-to-refresh indicator.
     */
    private class LoadBoardListTask extends BaseAsyncTask<BoardListDataList>
    {

        boolean loadAll;

        public LoadBoardListTask(Context context, boolean all)
        {
            super(context);
            this.loadAll = all;
        }

        @Override
        public BoardListDataList call() throws Exception
        {
            ListApi api = new ListApi(context);
            int page;
            int limit;

            if(loadAll)
            {
                page = 1;
                // Re-fetches every page loaded so far in one request; after reaching page 3 this
                // asks for page 1 with limit 300.
                limit = scroller.getCurrentPage()*PAGE_LIMIT;
            }
            else
            {
                page = scroller.getCurrentPage();
                limit= scroller.getPageLimit();
            }

            BoardListDataList result = api.getBoardList(interest,id,page, limit);

            // A non-success result code becomes a BaseException, so onException shows the server's
            // message rather than the generic one.
            if (!result.resultCode.equals(RequestResult.SUCCESS))
            {
                throw new BaseException(result.message);
            }

            return result;
        }

        @Override
        protected void onSuccess(BoardListDataList t) throws Exception
        {
            super.onSuccess(t);

            // Only full reloads clear the list; next-page results are added after the rows already
            // shown.
            if(loadAll)
            {
                list.clear();
            }

            // Make list data
            for (int i = 0; i < t.data.size(); i++)
            {
                list.add(t.data.get(i));
            }

            // Fill List view
            mAdapter.notifyDataSetChanged();

            // The empty view and the list swap visibility, so exactly one of them shows after each
            // successful load.
            if(list.size() > 0)
            {
                mEmptyView.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
            }
            else
            {
                mEmptyView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }

            mList.onRefreshComplete();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException
        {

            super.onException(e);

            // The refresh indicator is ended on failure too, or a failed pull would leave it
            // spinning.
            mList.onRefreshComplete();

            String message;

            // Server errors wrapped as BaseException show their own message; any other exception
            // shows the generic connection error text.
            if(e instanceof BaseException)
            {
                message = e.getMessage();
            }
            else
            {
                message = context.getString(R.string.temp_connection_err);
            }

            mDialog = DialogView.oneButtonDialogShow(context, message,
                    context.getString(R.string.confirm), new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    DialogView.closeDialog(mDialog);
                }
            });

            mDialog.show();
        }
    }

    /**
     * Turns adapter item codes into actions: 0 starts BoardLikeTask, 1 raises the share count
     * locally, 2 opens the detail screen scrolled to comments, 3 opens the report dialog, and 4
     * starts BoardLikeCancelTask. Other codes do nothing.
     */
    class BoardListUpdateListener extends ChangeListAdapterListener
    {
        @Override
        public void updateList(int position)
        {
            mAdapter.notifyDataSetChanged();
        }
        public void itemChange(int position, int item) {
            if(item == 0)
            {
                BoardListData data = list.get(position);
                new BoardLikeTask(InterestBoardPage.this, data.id, data.fromUserId, new BoardLikeListener()).showProgress(true).execute();
            }
            else if(item == 1)
            {
                BoardListData data = list.get(position);
                // shareCnt is kept as a string, so it is parsed, incremented and stored back ("4"
                // becomes "5"); this changes only the local row and starts no reload.
                int prevNum = Integer.parseInt(data.shareCnt);
                data.shareCnt = String.valueOf(++prevNum);
                updateList(position);
            }
            else if(item == 2)
            {
                BoardListData data = list.get(position);
                Intent i = new Intent(InterestBoardPage.this, BoardDetailActivity.class);
                i.putExtra("scroll_comment",true);
                i.putExtra("interest_name", interest);
                i.putExtra("article_id", data.id);
                // my_article is true only when the signed-in user's id equals the post's userId.
                i.putExtra("my_article", (preference.getMyUserId().equals(data.userId)?true:false));
                startActivity(i);
            }
            else if(item == 3)
            {
                BoardListData data = list.get(position);
                Intent intent = new Intent(InterestBoardPage.this,BoardAccuseDialogActivity.class);
                intent.putExtra("id",data.id);
                // The dialog's reply comes back in onActivityResult under ACCUSE_RESULT.
                startActivityForResult(intent,ACCUSE_RESULT);
            }
            else if(item == 4)
            {
                BoardListData data = list.get(position);
                new BoardLikeCancelTask(InterestBoardPage.this, data.id, new BoardLikeCancelListener()).showProgress(true).execute();
            }
        }
    }

	/**
	 * After a successful like, the whole list is reloaded so counts come from the server.
	 */
	class BoardLikeListener extends PostTaskListener
	{
		@Override
		public void onSuccess(Object obj)
		{
            trackScreenEvent(R.string.screen_interests_group, R.string.interests_board,
                    R.string.interests_board_like,0);
			loadPage();
		}
	}

    class BoardLikeCancelListener extends PostTaskListener
    {
        @Override
        public void onSuccess(Object obj)
        {
            trackScreenEvent(R.string.screen_interests_group, R.string.interests_board,
                    R.string.interests_board_cancellike,0);
            loadPage();
        }
    }

    class BoardAccuseListener extends PostTaskListener
    {
        @Override
        public void onSuccess(Object obj)
        {
            trackScreenEvent(R.string.screen_interests_group, R.string.interests_board,
                    R.string.interests_board_accuse,0);
            loadPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A confirmed report dialog returns the post id, the text and a type (0 if absent), which
        // are passed on to BoardAccuseTask; the local id here is the post id and shadows the
        // interest id field.
        if(requestCode == ACCUSE_RESULT){
            if(resultCode == RESULT_OK){
                String contents = data.getStringExtra("contents");
                String id = data.getStringExtra("id");
                int type = data.getIntExtra("type",0);
                new BoardAccuseTask(this, id,contents,type,new BoardAccuseListener()).showProgress(true).execute();
            }
        }
        else {
            // Any other request, such as the write screen, reloads the list whatever its result
            // code.
            loadPage();
        }
    }

    /**
     * Fades the write button in on onUp and out on onDown over 250 ms. Visibility is set before
     * each animation starts, so the button keeps its final state once the fade ends.
     */
    class ScrollChangeListener implements ScrollUpDownListener
    {
        public void onUp()
        {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(250);
            writeBtn.setVisibility(View.VISIBLE);
            writeBtn.startAnimation(anim);
        }

        public void onDown()
        {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(250);
            writeBtn.setVisibility(View.GONE);
            writeBtn.startAnimation(anim);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Each touch-down's Y position is handed to the list before the event is dispatched, so
        // the list has the starting point of the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mList.setLastYPos((int) ev.getY());
        }

        return super.dispatchTouchEvent(ev);
    }
}
