/*
 * Callback for LocationFactory: the coordinates of a fix, or a failure.
 */
package co.kr.ixmenex.frnz.util;

public interface LocationResult {
	public void onSuccess(double latitude, double longitude) ;
	public void onFail() ;
}
