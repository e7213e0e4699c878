// Stand-in for the Facebook SDK's session (the sign-in service is not rebuilt): no network.
// authorize opens a sign-in screen for a result; authorizeCallback reads the screen's answer.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	private static final int AUTHORIZE_REQUEST_CODE = 32665;
	private static final String LOGIN_ACTION = "com.facebook.android.LOGIN";

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private DialogListener mAuthorizeListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Sends an intent with a fixed action, unlike the SDK, which signs in through the Facebook app
	 * or a web dialog.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAuthorizeListener = listener;
		Intent intent = new Intent(LOGIN_ACTION);
		intent.putExtra("client_id", mAppId);
		intent.putExtra("scope", permissions);
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	/**
	 * RESULT_OK with an access_token (and expires_in seconds, 0 for none) completes the sign-in;
	 * a cancel with an error extra is an error, a plain cancel a cancel.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST_CODE || mAuthorizeListener == null) {
			return;
		}
		DialogListener listener = mAuthorizeListener;
		mAuthorizeListener = null;
		String token = data != null ? data.getStringExtra("access_token") : null;
		if (resultCode == Activity.RESULT_OK && token != null) {
			long expiresIn = data.getLongExtra("expires_in", 0);
			setAccessToken(token);
			setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
			listener.onComplete(data.getExtras());
		} else if (data != null && data.getStringExtra("error") != null) {
			listener.onError(new DialogError(data.getStringExtra("error")));
		} else {
			listener.onCancel();
		}
	}

	/**
	 * Does nothing in this stub, whereas the SDK may ask the Facebook app to refresh the token.
	 */
	public void extendAccessTokenIfNeeded(Context context, Object serviceListener) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
