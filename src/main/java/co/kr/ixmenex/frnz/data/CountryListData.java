/*
 * Country entry holding a name, a code and a selected flag, which Android can carry through a
 * Parcel. writeToParcel and readFromParcel must keep the same field order: code, then name, then
 * selected as an int.
 */
package co.kr.ixmenex.frnz.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryListData implements Parcelable
{
	public Boolean selected;
	
	public String name;
	
	public String code;
	
	/**
	 * Zero means the parcelled data holds no file descriptors.
	 */
	public int describeContents() 
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(code);
		dest.writeString(name);
		// Unboxes selected, so it must be set before writing; true is written as 1 and false as 0.
		dest.writeInt((this.selected)?1:0);
	}
	
	private void readFromParcel(Parcel in) {
		
		code = in.readString();
		name = in.readString();
		// Any nonzero int reads back as true.
		selected = in.readInt()!=0;
	}
	
	public CountryListData()
	{
		
	}
	
	public
	CountryListData(Parcel in) 
	{
		readFromParcel(in);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getCode()
	{
		return code;
	}
	
	/**
	 * Raw Creator that the Parcelable machinery uses to rebuild single entries and arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		
		public CountryListData createFromParcel(Parcel in) 
		{
			return new CountryListData(in);
		}	        
        
    	public CountryListData[] newArray(int size) 
    	{
    		return new CountryListData[size];
    	}
    };
}
