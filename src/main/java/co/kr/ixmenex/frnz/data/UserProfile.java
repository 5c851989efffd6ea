/*
 * Stores one user's profile, mostly as strings behind getters and setters, and implements
 * Parcelable so Android can carry it between components. Only eight fields cross a Parcel: email,
 * userId, profileImageThumb, userName, status, age, distance and sex, written and read back in
 * that order. Every other field, including photos, interests, counters and both friend flags,
 * returns to its default after a round trip. getAgeInt, getSexLocale and getProcessedDistance
 * derive display values from the raw strings. A nested comparator orders profiles by user name.
 */
package co.kr.ixmenex.frnz.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class UserProfile implements Parcelable
{
	private String email;
	
	private String userId;
	
	/**
	 * Full-size image URL, reached through setProfileOrigImage and getProfileOrigImage; it is not
	 * parcelled.
	 */
	private String profileImage;
	
	/**
	 * Thumbnail URL shared by getProfileImageThumb, getUserPictureUrl and setUserPictureUrl; it is
	 * one of the parcelled fields.
	 */
	private String profileImageThumb;
	
	private String userName;

	private String status;
	
	/**
	 * Numeric text that getAgeInt parses and subtracts from the current calendar year.
	 */
	private String age;
	
	/**
	 * Separate from age: getAgeInt never reads it, and it is not parcelled.
	 */
	private String birthYear;
	
	/**
	 * interest, photos, loginCount, requestUserId and visitCount have only getters, and nothing in
	 * this class assigns them.
	 */
	private List<String> interest;
	
	private String language;
	
	private String country;
	
	private String distance;
	
	private String sex;
	
	private List<Photo> photos;
	
	private int loginCount;
	
	private String follow;
	
	private String newInterestUser;
	
	private String newVisitor;
	
	private String newFriendRequest;
	
	private String follower_cnt;
	
	private String userCode;

	private String introduction;

	private int requestUserId;

	/**
	 * Both friend flags start false and are not parcelled, so a profile rebuilt from a Parcel
	 * reports false for both.
	 */
	private boolean isFriend = false;
	
	private boolean isFriendRequest = false;
	
	private String profileMessage;
	
	private int ranking;
	
	private int visitCount;

	/**
	 * getThumbnailUrlList and getThumbnailUrls both return this same list reference.
	 */
	private List<String> thumbnailUrlList;

	public UserProfile()
	{
		
	}
	
	public UserProfile(String email)
	{
		this.email = email;	
	}
	
	/**
	 * Rebuilds a profile from a Parcel produced by writeToParcel.
	 */
	public UserProfile(Parcel in) {
		readFromParcel(in);
	}
	
	public String getCountry()
	{
		return this.country;
	}
	
	public void setCountry(String value)
	{
		this.country = value;
	}
	
	public String getLanguage()
	{
		return this.language;
	}
	
	public void setLanguagae(String value)
	{
		this.language = value;
	}
	
	public String getBirthYear()
	{
		return this.birthYear;
	}
	
	public void setBirthYear(String value)
	{
		this.birthYear = value;
	}
	
	public String getFollow()
	{
		return this.follow;
	}
	
	public void setFollow(String value)
	{
		this.follow = value;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void 
	setEmail(String mail)
	{
		this.email = mail;
	}
	
	/**
	 * Returns the stored list reference itself, so edits made by the caller change this profile.
	 */
	public List<String>
	getInterest()
	{
		return this.interest;
	}
	
	public String
	getNewFriendRequest()
	{
		return this.newFriendRequest;
	}
	
	public String
	getNewInterestUser()
	{
		return this.newInterestUser;
	}
	
	public void
	setNewInterestUser(String val)
	{
		this.newInterestUser = val;
	}
	
	public String
	getNewVisitor()
	{
		return this.newVisitor;
	}
	
	public void
	setNewVisitor(String val)
	{
		this.newVisitor = val;
	}
	
	public 
	int getLoginCount()
	{
		return this.loginCount;
	}
	
	public List<Photo>
	getPhotos()
	{
		return this.photos;
	}
	
	public void 
	setProfileOrigImage(String url)
	{
		this.profileImage = url;
	}
	
	public String
	getProfileOrigImage()
	{
		return this.profileImage;
	}
	
	public String
	getProfileImageThumb()
	{
		return this.profileImageThumb;
	}
	
	public void 
	setProfileMessage(String msg)
	{
		this.profileMessage = msg;
	}
	
	public String
	getProfileMessage()
	{
		return this.profileMessage;
	}
	
	public int getRequestUserId()
	{
		return this.requestUserId;
	}

	/**
	 * setRequestFriend and isRequestFriend write and read the isFriendRequest field.
	 */
	public void
	setRequestFriend(boolean isReq)
	{
		this.isFriendRequest = isReq;
	}
	
	public boolean
	isRequestFriend()
	{
		return this.isFriendRequest;
	}
	
	public void
	setRanking(int rank)
	{
		this.ranking = rank;
	}
	
	public int
	getRanking()
	{
		return this.ranking;
	}
	
	public int
	getVisitCount()
	{
		return this.visitCount;
	}
	
	public String getUserCode()
	{
		return userCode;
	}

	public List<String> getThumbnailUrlList() {
		return thumbnailUrlList;
	}

	public String
	getUserId()
	{
		return userId;
	}
	
	public void 
	setUserId(String id)
	{
		this.userId = id;
	}
	
	public String
	getUserName()
	{
		return userName; 
	}
	
	public void
	setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String
	getAge()
	{
		return age;
	}
	
	public void 
	setAge(String age)
	{
		this.age = age;
	}
	
	/**
	 * Parses age as an int and subtracts it from the current year of the default Calendar; with
	 * age "30" the result is that year minus 30. A null or non-numeric age makes Integer.parseInt
	 * throw NumberFormatException, which is not caught here.
	 */
	public int 
	getAgeInt()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		return year - Integer.parseInt(age);
	}
	
	public String getSex() 
	{
		return sex;
	}
	
	public void setSex(String sex) 
	{
		this.sex = sex;
	}
	
	/**
	 * Matches sex regardless of case: "m" or "M" gives the Korean male label, and "f" or "F" the
	 * female one. Any other value throws IllegalArgumentException with the value appended to the
	 * message. A null sex throws NullPointerException at the first test.
	 */
	public String
	getSexLocale()
	{
		String ret = "";
		if(sex.equalsIgnoreCase("m"))
		{
			ret = "남";
		}
		else if(sex.equalsIgnoreCase("f"))
		{
			ret = "여";
		}
		else
		{
			throw new IllegalArgumentException("성별의 입력값이 잘 못 되었습니다. ---> "+sex);
		}
		return ret;
	}

	public String
	getIntroduction()
	{
		return this.introduction;
	}
	
	public void
	setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}

	/**
	 * Reads profileImageThumb, the same field as getProfileImageThumb.
	 */
	public String getUserPictureUrl() {
		return profileImageThumb;
	}

	public void setUserPictureUrl(String userPictureUrl) {
		this.profileImageThumb = userPictureUrl;
	}

	public List<String> getThumbnailUrls() {
		return this.thumbnailUrlList;
	}

	public void setThumbnailUrlList(ArrayList<String> thumbnailUrlList) {
		this.thumbnailUrlList = thumbnailUrlList;
	}
	
	public String getDistance() {
		return distance;
	}
	
	/**
	 * Strips every non-digit from distance and parses what is left. Above 1000 it returns the
	 * number with thousands grouping and a " km" suffix; otherwise it returns distance unchanged.
	 * Example: "1500m" becomes 1500 and then "1,500 km", while "800m" is returned as "800m".
	 * Decimal points are stripped too, so "12.5" parses as 125.
	 */
	public String getProcessedDistance() {
		try {
			String val = distance.replaceAll("[^0-9]","");
			int _tVal = Integer.parseInt(val);
			
			if( _tVal > 1000 ) {
				// The grouping separator comes from the default locale.
				DecimalFormat formatter = new DecimalFormat("##,###");  
				// Dividing by 1.0 and rounding leaves the whole number unchanged, only widened to
				// long.
				long nKilo = Math.round( _tVal/1.0 );
				return formatter.format(nKilo) + " km";
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return distance;
	}
	
	public void setDistance(String distanc) {
		this.distance = distanc;
	}
	
	public String
	getStatus()
	{
		return status;
	}
	
	public void 
	setStatus(String status)
	{
		this.status = status;
	}

	public void
	setFriend(boolean isFriend)
	{
		this.isFriend = isFriend;
	}
	
	public boolean
	isFriend()
	{
		return this.isFriend;
	}
	
	
	/**
	 * Builds a new comparator on every call.
	 */
	public static Comparator<UserProfile> getDefaultComparator()
	{
		return new DefaultComparator();
	}
	
	private final static class DefaultComparator implements Comparator<UserProfile>
	{
		public
		DefaultComparator()
		{
			
		}

		@Override
		public int compare(UserProfile object1, UserProfile object2) 
		{
			// Orders by getUserName ignoring case, so names that differ only in case compare as 0;
			// a null name on either side throws NullPointerException.
			return object1.getUserName().compareToIgnoreCase(object2.getUserName());
		}
	}

	public static final Parcelable.Creator<UserProfile> CREATOR =
	        new Parcelable.Creator<UserProfile>() {

		@Override
		public UserProfile createFromParcel(Parcel in) {
	
			return new UserProfile(in);
	
		}

		@Override
		public UserProfile[] newArray(int size) {

			return new UserProfile[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Writes the eight parcelled strings; readFromParcel must read them in exactly this order, so
	 * any new field has to be added at the same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(email);
		dest.writeString(userId);
		dest.writeString(profileImageThumb);
		dest.writeString(userName);
		dest.writeString(status);
		dest.writeString(age);
		dest.writeString(distance);
		dest.writeString(sex);
	}
	/**
	 * Reads in the same order writeToParcel wrote; any mismatch would put values into the wrong
	 * fields.
	 */
	private void readFromParcel(Parcel in) {
		email = in.readString();
		userId = in.readString();
		profileImageThumb = in.readString();
		userName = in.readString();
		status = in.readString();
		age = in.readString();
		distance = in.readString();
		sex =in.readString();
	}
}
