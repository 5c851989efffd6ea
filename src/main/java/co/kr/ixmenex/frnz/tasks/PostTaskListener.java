/*
 * Callback base for the tasks: subclasses must handle success, while onException does nothing by
 * default.
 */
package co.kr.ixmenex.frnz.tasks;

public abstract class PostTaskListener {
	public abstract void onSuccess(Object result);
	public void onException(Object result){};
}
