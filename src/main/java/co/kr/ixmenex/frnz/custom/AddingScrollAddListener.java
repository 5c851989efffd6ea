package co.kr.ixmenex.frnz.custom;

// 리스트의 끝에서 추가적인 내용을 받아오고자 할때 사용하는 리스너
public interface AddingScrollAddListener {
	/**
	 * Called at most once per new last visible index when scrolling stops at the list end.
	 */
	public void add(); 
}
