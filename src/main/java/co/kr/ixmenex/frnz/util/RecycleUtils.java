package co.kr.ixmenex.frnz.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops the drawables of a view tree so that its bitmaps can be collected.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		// Each view's background is dropped before its children are visited.
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are cleared before removal, so every view in the tree is visited while
			// still attached.
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			// An AdapterView doesn't support removeAllViews.
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
		// This drops references only. It does not call recycle on the bitmaps.
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
	}
}
