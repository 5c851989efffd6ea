/*
 * Plain holder for location-based user query fields, all kept as strings: position, distance,
 * language, country, gender, age range, interest and paging.
 */
package co.kr.ixmenex.frnz.data;

public class GeoUserInfo
{
	public String userLocation;
	
	public String userId;
	
	public String latitude;
	
	public String longitude;
	
	public String distance;
	
	public String language;
	
	public String country;
	
	public String gender;
	
	public String age;
	
	public String fromAge;
	
	public String toAge;
	
	public String interest;
	
	public String page;
	
	public String limit;
	
	public GeoUserInfo()
	{
		
	}
}
