/*
 * Robolectric tests of two interest screens, run against the API. The first pulls the board list
 * down by touch events and expects a reload that shows a post written after the first load. The
 * second opens a post's detail screen as a second user and expects it to list both comments and
 * their count. That user may then long-press and delete only their own comment. The helpers post
 * and write create interests and posts through GeneralApi as the user signed in at the time.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.custom.PullToRefreshListView;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;

/** The interest board's pull to refresh, and the post screen with the comments it loads. */
@RunWith(RobolectricTestRunner.class)
public class InterestBoardViewsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Joins a new interest and writes a post in it; returns {interest id, article id}. */
	private String[] post(String name, String content) {
		String interestId = new GeneralApi(app).addInterest(name).get("interest_id");
		return new String[] { interestId, write(interestId, content) };
	}

	private String write(String interestId, String content) {
		// Passes two empty JSON arrays and 0 and returns the new post's article_id.
		return new GeneralApi(app).writeBoard(interestId, content, new JSONArray(), new JSONArray(), 0).get("article_id");
	}

	private static void touch(PullToRefreshListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The event's down time and event time are both now; x stays at 100 and the meta state is
		// 0, so only y changes between events.
		MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
		list.dispatchTouchEvent(e);
		// Returns the event to the pool once the list has handled it.
		e.recycle();
	}

	@Test
	public void pullingTheBoardDownReloadsIt() throws Exception {
		TestSupport.signedIn("puller");
		String name = "pull" + UUID.randomUUID().toString().substring(0, 6);
		String[] ids = post(name, "first post");
		InterestPage page = Robolectric.buildActivity(InterestPage.class, new Intent(app, InterestPage.class)
				.putExtra(InterestPage.INTEREST_SUBJECT, name).putExtra(InterestPage.INTEREST_ID, ids[0])
				.putExtra(InterestPage.INTEREST_IS_COMMERCIAL, "n")).setup().get();
		// the board tab, with the interest page as its parent (Robolectric's TabHost starts no tab)
		ActivityController<InterestBoardPage> tab = Robolectric.buildActivity(InterestBoardPage.class);
		// The parent is set before setup so the board tab already has InterestPage as its parent
		// when it is created.
		shadowOf(tab.get()).setParent(page);
		Activity board = tab.setup().get();
		PullToRefreshListView list = (PullToRefreshListView) board.findViewById(R.id.board_list);
		// Three adapter items: the refresh header, the one post and the footer.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3); // header, the post, footer

		write(ids[0], "second post");
		// A 200 dp pull in pixels, e.g. 400 px at density 2.
		float pull = 200 * app.getResources().getDisplayMetrics().density;
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// The halfway move makes the drag arrive in two steps before the release.
		touch(list, MotionEvent.ACTION_MOVE, 10 + pull / 2);
		touch(list, MotionEvent.ACTION_MOVE, 10 + pull);
		touch(list, MotionEvent.ACTION_UP, 10 + pull);
		// Four items means the reload picked up the second post.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		// the refresh header closes again once the list is loaded
		assertEquals(0, list.getAdapter().getView(0, null, list).getLayoutParams().height);
	}

	@Test
	public void postScreenShowsItsCommentsAndLetsMeDeleteOnlyMine() throws Exception {
		TestSupport.signedIn("author");
		String[] ids = post("detail" + UUID.randomUUID().toString().substring(0, 6), "a post to talk about");
		new GeneralApi(app).writeComment(ids[1], "from the author", "0_0");
		// The second comment is written as reader, and the detail screen below also opens as
		// reader.
		TestSupport.signedIn("reader");
		new GeneralApi(app).writeComment(ids[1], "from me", "0_0");

		BoardDetailActivity detail = Robolectric.buildActivity(BoardDetailActivity.class,
				new Intent(app, BoardDetailActivity.class).putExtra("article_id", ids[1])).setup().get();
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.board_detail_replies);
		// Waits until both comments are laid out as rows.
		TestSupport.waitFor(() -> replies.getChildCount() == 2);
		assertEquals("from the author", ((TextView) replies.getChildAt(0).findViewById(R.id.board_reply)).getText().toString());
		assertEquals("2", ((TextView) detail.findViewById(R.id.board_detail_comment_num)).getText().toString());

		// Long-pressing the author's comment is not handled, so reader gets no way to delete it.
		// Reader's own comment handles the long press and opens the delete dialog.
		assertFalse(replies.getChildAt(0).performLongClick());
		assertTrue(replies.getChildAt(1).performLongClick());
		// The first dialog button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		// Only the author's comment should remain.
		TestSupport.waitFor(() -> replies.getChildCount() == 1);
		assertEquals("from the author", ((TextView) replies.getChildAt(0).findViewById(R.id.board_reply)).getText().toString());
	}
}
