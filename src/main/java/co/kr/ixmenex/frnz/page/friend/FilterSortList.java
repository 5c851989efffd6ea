package co.kr.ixmenex.frnz.page.friend;

import co.kr.ixmenex.frnz.data.ContactUser;
import co.kr.ixmenex.frnz.data.FriendProfile;

import java.util.ArrayList;
import java.util.Comparator;

public class FilterSortList {

	/** 첫 가-힣자 **/
	private final char HANGUL_BEGIN_UNICODE;
	/** 끝 가-힣자 */
	private final char HANGUL_LAST_UNICODE;
	/** 가-힣자 갯수 21 * 28 */
	private final char HANGUL_BASE_UNIT;
	/** 초성 **/
	private final char[] INITIAL_SOUND;
	
	public FilterSortList() { 
		// The first and last precomposed Hangul syllables; 588 syllables share each initial
		// consonant.
		HANGUL_BEGIN_UNICODE = 44032;
		HANGUL_LAST_UNICODE = 55203;
		HANGUL_BASE_UNIT = 588; 
		// Order must follow the Unicode initial-consonant order, because getInitialSound indexes
		// this array by the syllable offset divided by 588.
		INITIAL_SOUND = new char[] { 'ㄱ' , 'ㄲ' , 'ㄴ', 'ㄷ' , 'ㄸ' , 'ㄹ' , 'ㅁ' , 'ㅂ', 'ㅃ' 
				, 'ㅅ', 'ㅆ', 'ㅇ' , 'ㅈ' , 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ' , 'ㅎ' }; 
	} 

	/** 
	 * 현재 글자가 초성만 있는 글자인지 판독한다.. 
	 * @param searchar 알파벳 한글자 
	 * @return 초성만 있으면 true
	 * */ 
	private boolean isInitialSound( char searchar ) { 
		for ( char c : INITIAL_SOUND ){
			if ( c == searchar )
				return true; 
		}
		return false;
	}
	
	/** 
	 * 한글 단어의 초성을 얻는다.
	 * @param c 한글글자
	 * @return 한글 초성
	 * */ 
	public char getInitialSound( char c ) {
		// Only valid for characters that pass isHangul; other characters give a negative or
		// out-of-range index. Example: 44032 + 588*2 gives index 2.
		int hanBegin = ( c - HANGUL_BEGIN_UNICODE);
		int index = hanBegin / HANGUL_BASE_UNIT; 
		return INITIAL_SOUND[ index ]; 
	}
	
	/** 
	 * 현재 글자가 한글인지 판독한다.. 
	 * @param c 알파벳 한글자 
	 * @return 한글 일경우 true 
	 * */ 
	public boolean isHangul( char c ) { 
		return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE; 
	} 

	/**
	 * search가 value 안에 포함되면 true. 초성만 입력된 글자는 한글의 초성과 비교한다.
	 * */
	public boolean matchString(String value, String search) {

		int t = 0; 
		// A search longer than the value makes seof negative, so it returns false. An empty search
		// matches whenever seof >= 0.
		int seof = value.length() - search.length(); 
		int slen = search.length(); 
		if (seof >= 0) { 
			for (int i = 0; i <= seof; i++) { 
				t = 0; 
				while (t < slen) {
					// A bare initial consonant in the search matches any syllable starting with
					// it. All other characters must match exactly.
					if (isInitialSound(search.charAt(t)) && isHangul(value.charAt(i+t))) {
						if (getInitialSound(value.charAt(i+t)) == search.charAt(t))
							t++;
						else
							break;
					}
					else {
						if (value.charAt(i+t) == search.charAt(t)) 
							t++;
						else 
							break;
					}
				}
				if (t == slen) 
					return true;
			}
		} 
		return false;
	}	


	
	/**
	 * 친구 탭 리스트 정렬용. 한글 닉네임이 먼저, 빈 닉네임은 뒤로 간다.<br>
	 **/
	private final class DefaultComparator implements Comparator<FriendProfile> {
		@Override
		public int compare(FriendProfile object1, FriendProfile object2) {
			// An empty first nickname returns 1, or 0 against another empty one; a null
			// nickname throws NullPointerException.
			int ret = 1;
			if( object1.nickName.length() == 0 ) ret = object2.nickName.length() == 0 ? 0 : 1;
			else if( object2.nickName.length() == 0 ) ret = -1;
			else if( isHangul(object1.nickName.charAt(0)) && !isHangul(object2.nickName.charAt(0))) 
				ret = -1;
			else if( !isHangul(object1.nickName.charAt(0)) && isHangul(object2.nickName.charAt(0))) 
				ret = 1;
			else{
				ret = object1.nickName.compareToIgnoreCase(object2.nickName);
			}

			return ret;
		}		
	}	
	
	public Comparator<FriendProfile> getDefaultComparator(){
		return new DefaultComparator();
	}
	
	private final class ContactComparator implements Comparator<ContactUser> {

		@Override
		public int compare(ContactUser object1, ContactUser object2) {
			int ret = 0;
			// An empty name sorts before all other names.
			if( object1.name.length() == 0 || object2.name.length() == 0 )
				ret = object1.name.compareToIgnoreCase(object2.name);
			else if( isHangul(object1.name.charAt(0)) && !isHangul(object2.name.charAt(0)) ) 
				ret = -1;
			else if( !isHangul(object1.name.charAt(0)) && isHangul(object2.name.charAt(0)) ) 
				ret = 1;
			else{
				ret = object1.name.compareToIgnoreCase(object2.name);
			}
			
			return ret;
		}
		
	}
	
	public Comparator<ContactUser> getContactComparator(){
		return new ContactComparator();
	}
	
	/**
	 * 즐겨찾기 친구를 리스트 앞쪽에 한 번 더 추가한다.
	 * @param list
	 * @return addNums 앞에 추가된 개수
	 */
	public int makeFriendListAddFavorite(ArrayList<FriendProfile> list) {
		
		int end = 0;
		int addNums = 0;
		
		// 앞에 추가된 항목은 다시 검사하지 않도록 end까지만 돈다
		for( int i = list.size()-1; i >= end; i-- ) {

			FriendProfile item = list.get(i);

			// A null favorite throws NullPointerException; only the exact value "y" counts.
			if( item.favorite.equals("y") ) {

				list.add(0, item);

				i++;

				end++;

				addNums++;
			}
		}
		
		return addNums;
	}

}
