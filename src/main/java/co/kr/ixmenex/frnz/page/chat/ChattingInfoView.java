/*
 * Base for a panel that overlays the chat room; subclasses build it in get(), fill it in
 * loadList() and must assign view before the visibility methods are called.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.view.View;

public abstract class ChattingInfoView implements View.OnClickListener {
	protected View view = null;

	public abstract View get();

	public void setVisibility(int type) {
		view.setClickable(true);
		view.setVisibility(type);
	}

	public boolean isVisible() {
		return view.getVisibility() == View.VISIBLE ? true : false;
	}

	public abstract void loadList();
}
