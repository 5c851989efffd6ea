/*
 * A ScrollView for chat content that tells a registered listener when scrolling lands exactly on
 * the top, and reports whether the visible area is close to the end of its content.
 */
package co.kr.ixmenex.frnz.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

public class ChatScrollView extends ScrollView {

    Context mContext;

    public ChatScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ChatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatScrollView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Fires only when the new offset is 0, the offset actually changed, and the jump was under
        // 2000 px. Scrolling from 1500 to 0 notifies; a jump from 2500 to 0 does not.
        if ((t == 0) && (Math.abs(t - oldt) < 2000) && (t != oldt)) {
            if (onTopReachedListener != null) {
                onTopReachedListener.onTopReached();
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public interface OnTopReachedListener {
        public void onTopReached();
    }

    OnTopReachedListener onTopReachedListener;

    public OnTopReachedListener getOnTopReachedListener() {
        return onTopReachedListener;
    }

    public void setOnTopReachedListener(OnTopReachedListener onTopReachedListener) {
        this.onTopReachedListener = onTopReachedListener;
    }

    /**
     * True when the bottom of the visible area is within 60% of the screen height from the
     * content's end. For content 5000 px tall on a 2000 px screen the threshold is 3800, so a
     * visible bottom of 4000 counts. Needs an Activity context and at least one child.
     */
    public boolean isBottom() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;


        int scrollViewHeight = getChildAt(0).getHeight();
        Rect scrollBounds = new Rect();
        getLocalVisibleRect(scrollBounds);

        int diff = scrollBounds.bottom;
        if (diff >= (scrollViewHeight - height * 0.6f))
            return true;
        else
            return false;
    }

}
