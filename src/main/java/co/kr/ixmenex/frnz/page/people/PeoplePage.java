/*
 * Declares what a people page must offer: moveToTop, onResume, and the View returned by get.
 */
package co.kr.ixmenex.frnz.page.people;

import android.view.View;

public interface PeoplePage {
	public abstract void moveToTop();

	public abstract void onResume();

	public abstract View get();
}
