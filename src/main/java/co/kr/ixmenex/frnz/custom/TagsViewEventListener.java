/*
 * Single callback that hands over the view where a tag event took place.
 */
package co.kr.ixmenex.frnz.custom;

import android.view.View;

public interface TagsViewEventListener {

	public abstract void onTagsViewEvent(View v);
}
