/*
 * Plain holder for a commercial interest response: a result code and message beside company,
 * description, url, subject, images, thumbnail and pacakgeName.
 */
package co.kr.ixmenex.frnz.data;

public class CommercialInterestData
{
	public String resultCode;
	
	public String id;
	
	public String message;
	
	public String isMy;
	
	public String company;
	
	public String description;
	
	public String url;
	
	public String subject;
	
	public String images;
	
	public String thumbnail;
	
	public String pacakgeName;
	
	public CommercialInterestData()
	{
		
	}
}
