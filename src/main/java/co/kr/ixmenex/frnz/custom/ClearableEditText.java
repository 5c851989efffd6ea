/*
 * An EditText that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. The icon's top offset can be set with clearPaddingTop in the app's own
 * attribute namespace and defaults to 10.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import co.kr.ixmenex.frnz.R;

public class ClearableEditText extends EditText {

    Context mContext;

    final int DEFAULT_TOP_MARGIN = 10;
    final int ICON_SIZE = 43;

    public ClearableEditText(Context context) {
        super(context);
        mContext = context;
        initEditText(DEFAULT_TOP_MARGIN);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Reads an integer attribute from the namespace built from this app's package name,
        // falling back to 10 when it is absent.
        int topMargin = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "clearPaddingTop", DEFAULT_TOP_MARGIN);
        initEditText(topMargin);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        int topMargin = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "clearPaddingTop", DEFAULT_TOP_MARGIN);
        initEditText(topMargin);
    }

    private void initEditText(int topMargin) {
        final Drawable x = getResources().getDrawable(R.drawable.edit_delete_btn);
        // The icon is a 43x43 square moved down by topMargin; with the default 10 it spans 10 to
        // 53 vertically.
        x.setBounds(0, topMargin, ICON_SIZE, topMargin + ICON_SIZE);
        // EditText 의 inputType 을 읽어온다.
        if (this.getInputType() != InputType.TYPE_NULL) {
            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 is the right drawable; with no icon showing there is nothing to hit.
                    if (ClearableEditText.this.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    // The hit zone is the 43 px just inside the right padding: with width 600 and
                    // padding 20, a release at any x above 537 clears the text.
                    if (event.getX() > ClearableEditText.this.getWidth() - ClearableEditText.this.getPaddingRight() - ICON_SIZE) {
                        ClearableEditText.this.setText("");
                        ClearableEditText.this.setCompoundDrawables(null, null, null, null);
                    }
                    // Always returns false, so the normal touch handling (cursor, focus) still
                    // runs.
                    return false;
                }
            });

            this.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Shows the icon only while the text is non-empty; setText("") above triggers
                    // this, so clearing also hides it.
                    ClearableEditText.this.setCompoundDrawables(null, null, ClearableEditText.this
                            .getText().toString().equals("") ? null : x, null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * The icon comes back on the next text change while text is present.
     */
    public void removeClearButton() {
        setCompoundDrawables(null, null, null, null);
    }
}
