/*
 * Holds photo columns as five separate string lists, each starting empty: id, url, thumbnail url,
 * cover status and registration date.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class Photo
{
	public ArrayList<String> id = new ArrayList<String>();
	public ArrayList<String> url = new ArrayList<String>();
	public ArrayList<String> thumbUrl = new ArrayList<String>();
	public ArrayList<String> coverImageStatus = new ArrayList<String>();
	public ArrayList<String> registerDate = new ArrayList<String>();
	
	public Photo()
	{
		
	}
}
