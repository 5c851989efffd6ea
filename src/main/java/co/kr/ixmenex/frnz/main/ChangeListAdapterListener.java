package co.kr.ixmenex.frnz.main;

public abstract class ChangeListAdapterListener {

	/***
	 * 
	 * 리스트 아이템중 선택한 객체에 대해 처리한다.
	 * @param obj
	 */
	public void objectSelect(Object obj) {}
	/**
	 * Only required callback; the other two default to no-ops.
	 */
	public abstract void updateList(int scrollState);
	public void itemChange(int first, int visibleItemCount) {}

}
