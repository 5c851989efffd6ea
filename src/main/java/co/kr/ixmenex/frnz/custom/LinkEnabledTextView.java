/*
 * Turns plain text into clickable spans for hashtags and web URLs, and passes taps on them to a
 * listener. Each gather call rebuilds the shared listOfLinks and linkableText fields. Hashtag
 * ranges come from CommonUtils.getHashTagTexts and URL ranges from Patterns.WEB_URL. Each range
 * gets an InternalURLSpan carrying its matched string and Type. On click the span calls the
 * listener set through setOnTextLinkClickListener, if one is set. Hashtag spans are drawn green
 * with no underline, and other types keep the default link look.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import co.kr.ixmenex.frnz.data.LinkObjectText;
import co.kr.ixmenex.frnz.util.CommonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledTextView extends TextView {

    /**
     * Holds the ranges from the last gather call and is cleared at the start of each, so links
     * from earlier text are never applied to new text.
     */
    private ArrayList<LinkObjectText> listOfLinks;
    private SpannableString linkableText;
    /**
     * Read only at click time by InternalURLSpan, so a listener set after the text is shown still
     * gets the clicks.
     */
    TextLinkClickListener mListener;

    public LinkEnabledTextView(Context context) {
        super(context);
        init();
    }

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        listOfLinks = new ArrayList<>();
    }

    public void gatherLinksForText(String text) {
        linkableText = new SpannableString(text);
        listOfLinks.clear();
        // Hashtags go into the list before URLs, and nothing removes overlaps, so a range matched
        // by both gets two spans.
        gatherHashtagLinks(listOfLinks, text, Type.HASTAG);
        gatherLinks(listOfLinks, linkableText, Patterns.WEB_URL, Type.URL);
        for (int i = 0; i < listOfLinks.size(); i++) {
            LinkObjectText linkSpec = listOfLinks.get(i);
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(linkableText);
    }

    /**
     * Repeats the gathering of gatherLinksForText but never calls setText. toString keeps no
     * spans, so the result is the characters of text alone. It still overwrites linkableText and
     * listOfLinks.
     */
    public String getGatherLinksForText(String text) {
        linkableText = new SpannableString(text);
        listOfLinks.clear();
        gatherHashtagLinks(listOfLinks, text, Type.HASTAG);
        gatherLinks(listOfLinks, linkableText, Patterns.WEB_URL, Type.URL);
        for (int i = 0; i < listOfLinks.size(); i++) {
            LinkObjectText linkSpec = listOfLinks.get(i);
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return linkableText.toString();
    }

    public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
        mListener = newListener;
    }

    /**
     * Copies each hashtag from CommonUtils.getHashTagTexts into a new spec with its own span. The
     * start and end are taken as given, so they must index into s.
     */
    private void gatherHashtagLinks(ArrayList<LinkObjectText> links, String s,
                                    Type type) {

        ArrayList<LinkObjectText> result = CommonUtils.getHashTagTexts(s);

        for (int i = 0; i < result.size(); i++) {
            LinkObjectText spec = new LinkObjectText();
            spec.textSpan = result.get(i).textSpan.toString();
            spec.span = new InternalURLSpan(spec.textSpan.toString(), type);
            spec.start = result.get(i).start;
            spec.end = result.get(i).end;

            links.add(spec);
        }
    }

    private final void gatherLinks(ArrayList<LinkObjectText> links, Spannable s,
                                   Pattern pattern, Type type) {

        Matcher m = pattern.matcher(s);
        // The span ends after the trimmed match text.
        while (m.find()) {
            int start = m.start();
            int end = m.end();

            LinkObjectText spec = new LinkObjectText();
            spec.textSpan = s.subSequence(start, end).toString().trim();
            spec.span = new InternalURLSpan(spec.textSpan.toString(), type);
            spec.start = start;
            // Example: a match at start 10 whose trimmed text is 9 characters gets end 19.
            spec.end = spec.textSpan.length() + start;

            links.add(spec);
        }
    }

    /**
     * Receives the tapped string and the Type of the span that was tapped.
     */
    public interface TextLinkClickListener {
        public void onTextLinkClick(View textView, String clickedString,
                                    Type type);
    }

    /**
     * This is an inner class, not a static one, so onClick reads whatever mListener the view holds
     * at the moment of the tap.
     */
    public class InternalURLSpan extends ClickableSpan {

        private String clickedSpan;
        private Type type;

        public InternalURLSpan(String clickedString, Type type) {
            clickedSpan = clickedString;
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            // type is never null for spans built here, because both gather methods pass an enum
            // constant.
            if (type.equals(Type.HASTAG)) {
                ds.setUnderlineText(false);
                int color = Color.parseColor("#71d398");
                ds.setColor(color);
            } else
                super.updateDrawState(ds);
        }

        @Override
        public void onClick(View textView) {
            if (mListener != null)
                mListener.onTextLinkClick(textView, clickedSpan, type);
        }
    }

    public enum Type {
        USER, HASTAG, URL;
    }
}
