/*
 * An EditText that lets a caller catch the back key before the keyboard handles it, and react to
 * the keyboard's search action.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    private OnBackPressListener _backkeyListener;
    private OnSearchKeyListener _searchkeyListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With a listener set, back is consumed on both press and release, so the key never
        // reaches the input method. The listener runs only on release, once per press; without a
        // listener the default handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && _backkeyListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                _backkeyListener.onBackPress();
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackPressListener {
        public void onBackPress();
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        _backkeyListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        switch (actionCode) {
            case EditorInfo.IME_ACTION_SEARCH:
                if (_searchkeyListener != null) {
                    _searchkeyListener.onSearchKeyPress();
                }
                break;
        }
    }

    public interface OnSearchKeyListener {
        public void onSearchKeyPress();
    }

    public void setOnSearchKeyListener(OnSearchKeyListener listener) {
        _searchkeyListener = listener;
    }
}
