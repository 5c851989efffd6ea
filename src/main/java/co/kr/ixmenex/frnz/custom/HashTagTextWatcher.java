/*
 * A TextWatcher that recolours an EditText on every change: first the whole text in a base colour,
 * then each hashtag range found by CommonUtils.getHashTagTexts in a highlight colour.
 */
package co.kr.ixmenex.frnz.custom;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import co.kr.ixmenex.frnz.data.LinkObjectText;
import co.kr.ixmenex.frnz.util.CommonUtils;

import java.util.ArrayList;

public class HashTagTextWatcher implements TextWatcher {

    EditText edit;

    public HashTagTextWatcher(EditText edit) {
        this.edit = edit;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ranges are found in s but spans are set on the EditText's own text, so the offsets
        // assume both hold the same characters.
        ArrayList<LinkObjectText> mLinks = CommonUtils.getHashTagTexts(s.toString());

        String tmp = edit.getText().toString();
        edit.getText().setSpan(new ForegroundColorSpan(Color.parseColor("#454545")), 0, tmp.length(), 0);

        for (int i = 0; i < mLinks.size(); i++) {
            // Added after the base span, so the tag colour shows over the base colour.
            edit.getText().setSpan(new ForegroundColorSpan(Color.parseColor("#71d398")), mLinks.get(i).start, mLinks.get(i).end, 0);
        }
    }
}
