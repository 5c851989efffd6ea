/*
 * Asks for more list items when a list stops scrolling with its last row on screen, and can also
 * report the finger's drag direction and forward raw scroll events. onScroll only records the
 * latest counts. onScrollStateChanged then uses them to decide whether to call add(), and
 * beforeLastIndex limits this to one load per new end position.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

// 리스트의 끝에서 추가적인 내용을 받아오고자 할때 사용하는 리스너
public class AddingScrollListener implements AbsListView.OnScrollListener {
	AddingScrollAddListener listener;
	/**
	 * Snapshot from the latest onScroll. beforeLastIndex is the last row index that already fired
	 * add(), and it blocks repeats until resetBeforeLastIndex is called.
	 */
	int total, firstVisible, visible, beforeLastIndex;

	ScrollUpDownListener updownListener = null;
	ScrollRepeatListener repeatListener = null;
	Context mContext;
	/**
	 * Stored and returned for callers; the scroll logic here never reads these.
	 */
	private int pageLimit = 0;
	private int curPage = 0;
	private boolean hasHeader = false;
	private boolean hasFooter = false;
	private boolean hasPullToRefresh = false;

	public AddingScrollListener(Context ctx, AddingScrollAddListener listener) {
		this.listener = listener;
		mContext = ctx;
	}

	public void setUpDownListener(ScrollUpDownListener listener) {
		updownListener = listener;
	}

	public void setScrollRepeatListener(ScrollRepeatListener repeat) {
		repeatListener = repeat;
	}

	// 페이지 제한 설정
	public void setPageLimit(int limit) {
		pageLimit = limit;
	}

	public int getPageLimit() {
		return pageLimit;
	}

	// 현재 페이지 설정
	public void setCurrentPage(int page) {
		curPage = page;
	}

	public int getCurrentPage() {
		return curPage;
	}

	public void setHasHeader() {
		this.hasHeader = true;
	}

	public void setHasFooter() {
		this.hasFooter = true;
	}

	public void setPullToRefreshListView() {
		this.hasPullToRefresh = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		total = totalItemCount;	// 전체 리스트 아이템 개수
		firstVisible = firstVisibleItem;	// 현재 첫번째 인덱스
		visible = visibleItemCount;		// 화면에 보이는 리스트 아이템 개수

		if (repeatListener != null)
			repeatListener.onScroll();

		Log.e("devlog2", "onScroll firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount + " totalItemCount:" + totalItemCount);
	}

	/**
	 * Static, so the drag start point is shared by every instance of this listener.
	 */
	static float mInitialY;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		isScrollCompleted(scrollState);

		if (repeatListener != null) {
			repeatListener.onScrollStateChanged(view, scrollState);
		}
		if (updownListener != null) {
			// A new touch listener replaces the view's current one on every scroll state change,
			// so drag reporting only begins after the first state change; returning false leaves
			// the touches to the list.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mInitialY = event.getY();
						// ACTION_DOWN is passed on to the list; the following MOVE and UP events
						// still come to this listener first.
						break;
					case MotionEvent.ACTION_UP:
						mInitialY = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						if (mInitialY == -1) {
							mInitialY = event.getY();
						}
						final float y = event.getY();
						final float yDiff = y - mInitialY;
						// A finger moving down the screen (y growing) is reported as onUp, and
						// moving up as onDown, relative to where the drag began.
						if (yDiff > 0.0) {
							updownListener.onUp();
						} else if (yDiff < 0.0) {
							updownListener.onDown();
						}
						break;
					}
					return false;
				}
			});
		}
	}

	public void resetBeforeLastIndex() {
		beforeLastIndex = 0;
	}

	private void isScrollCompleted(int currentScrollState) {

		int calTotal, calFirstVisible; // 당겨서 새로고침 리스트 경우
		// For a pull-to-refresh list the counts are shifted by one row: total drops by one and the
		// first index rises by one.
		if (hasPullToRefresh) {
			calTotal = total - 1;
			calFirstVisible = firstVisible + 1;
		} else {
			calTotal = total;
			calFirstVisible = firstVisible;
		}

		// Checked only once scrolling has stopped and the first visible row is not row 0, so a
		// list still at its top never asks for more.
		if (currentScrollState == SCROLL_STATE_IDLE && firstVisible != 0) {
			int lastIndex = calFirstVisible + visible - 1;

			int loadBorder = 0; // 헤더 || 푸터 시 reload border
			if (hasHeader)
				loadBorder++;
			if (hasFooter)
				loadBorder++;
			// Example: total 20, first 12 and visible 8 give lastIndex 19 >= 19, so add() runs and
			// beforeLastIndex becomes 19; stopping there again gives 19 < 19, which is false, so
			// no duplicate load.
			if (lastIndex >= calTotal - 1 && beforeLastIndex < lastIndex) {
				listener.add();
				beforeLastIndex = lastIndex;
			}
		}
	}
}
