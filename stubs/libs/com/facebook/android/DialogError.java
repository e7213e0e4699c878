// Stand-in for the Facebook SDK's sign-in screen error (the sign-in service is not rebuilt).
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
