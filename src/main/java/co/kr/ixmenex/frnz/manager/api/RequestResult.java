package co.kr.ixmenex.frnz.manager.api;

/**
 * Result codes of the API ("result_code" in every reply). SOCKETTIME_ERROR and WRONG_FORMAT are
 * set by the client itself when the request times out or the reply can't be read.
 */
public class RequestResult {
	public static final String SUCCESS = "0000";
	public static final String NOT_ENOUGH_BEANS = "2001";
	public static final String ALREADY_ADDED_INTERESTUSER = "2002";
	public static final String SOCKETTIME_ERROR = "9001";
	public static final String WRONG_FORMAT = "9002";
}
