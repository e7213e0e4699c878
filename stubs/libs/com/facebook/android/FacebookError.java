// Stand-in for the Facebook SDK's service error (the sign-in service is not rebuilt).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
