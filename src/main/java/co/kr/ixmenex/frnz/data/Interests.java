/*
 * Holds interest ids, subjects, commercial flags and commercial types as four separate string
 * lists, each starting empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class Interests
{
	public ArrayList<String> interestId = new ArrayList<String>();
	
	public ArrayList<String> subject = new ArrayList<String>();
	
	public ArrayList<String> isCommercial = new ArrayList<String>();
	
	public ArrayList<String> commType = new ArrayList<String>();
}
