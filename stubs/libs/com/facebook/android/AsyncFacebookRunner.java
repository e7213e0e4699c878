// Stand-in for the Facebook SDK's request runner (the sign-in service is not rebuilt): no network,
// and the listener is called before the method returns.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/**
	 * The context is ignored here, while the SDK's runner hands it to Facebook.logout.
	 */
	public void logout(Context context, RequestListener listener) {
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		listener.onComplete("true", null);
	}

	/**
	 * Logs what it was sent; a valid session completes, any other is refused.
	 */
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		StringBuilder sent = new StringBuilder(httpMethod + " " + graphPath);
		for (String key : parameters.keySet()) {
			sent.append(" ").append(key).append("=").append(parameters.getString(key));
		}
		Log.i("Facebook", sent.toString());
		if (mFacebook.isSessionValid()) {
			// The reply is always "{}" here, not the graph response the SDK would pass on.
			listener.onComplete("{}", state);
		} else {
			listener.onFacebookError(new FacebookError("no valid session"), state);
		}
	}
}
