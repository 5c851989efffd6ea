/*
 * Pairs a clickable span with its text and its start and end offsets.
 */
package co.kr.ixmenex.frnz.data;

import android.text.style.ClickableSpan;

public class LinkObjectText 
{
	public int start;
	
	public int end;
	
	public ClickableSpan span;
	
	public CharSequence textSpan;
}
