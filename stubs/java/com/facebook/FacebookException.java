// Stand-in for the Facebook SDK's FacebookException.
package com.facebook;

@SuppressWarnings("serial")
public class FacebookException extends RuntimeException {
}
