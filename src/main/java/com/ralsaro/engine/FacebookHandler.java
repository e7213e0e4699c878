/*
 * Keeps a Facebook SDK session for the app and reports login and logout results to the native host
 * through the three static native callbacks. The constructor restores a saved access token and
 * expiry from the activity's private preferences. login runs the SDK authorize dialog asking for
 * publish_stream, and logout runs asynchronously; each clears or saves the stored session when it
 * completes. The activity must pass onActivityResult on so the authorize flow can finish, and
 * onResume asks the SDK to extend the token. publishStream posts a link attachment to the user's
 * feed.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHandler {
	// id
	private static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
	
	// private
	private Facebook mFacebook = new Facebook(FACEBOOK_ID);
	/**
	 * The runner wraps the same Facebook object, so its async requests use the session that login
	 * and the constructor set up.
	 */
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	private SharedPreferences mPrefs;
	/**
	 * Set true when the constructor finds both a saved token and a nonzero expiry, or when login
	 * completes; set false only when logout completes.
	 */
	private boolean mIsLoggedIn = false;

	// host callbacks
	static private native void FbDidLogin();
	/**
	 * Called on an SDK error, a dialog error and a cancel alike, so the host cannot tell these
	 * cases apart.
	 */
	static private native void FbDidNotLogin();
	static private native void FbDidLogout();
	
	public FacebookHandler() {
		// EngineActivity must already exist when this runs, since its preferences hold the saved
		// session.
		mPrefs = EngineActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
    	// A stored value of 0 counts as no expiry saved, and the SDK's own value is left as it is.
    	long expires = mPrefs.getLong("access_expires", 0);
    	if (expires != 0) {
    		mFacebook.setAccessExpires(expires);
    	}
    	// Example: a saved token with expires 0 is still handed to the SDK, but mIsLoggedIn stays
    	// false.
    	if (access_token != null && expires != 0) {
    	    mIsLoggedIn = true;
    	}		
	}
	
	//==========================================================================================
	// PUBLIC
	//==========================================================================================
	
	public void login() {
		Log.i("JAVA", "Facebook.login()");
    	// With a valid session nothing runs, so no host callback is made for this call.
    	if (!mFacebook.isSessionValid()) {
            mFacebook.authorize(EngineActivity.getInstance(), new String[] {"publish_stream"}, new Facebook.DialogListener() {
                public void onFacebookError(FacebookError e) {
                	Log.w("JAVA", e.toString());
        			FbDidNotLogin();
                }
                
                public void onError(DialogError e) {
                	Log.w("JAVA", e.toString());
        			FbDidNotLogin();
                }
                
                public void onComplete(Bundle values) {
                    // The token and expiry are saved here so the next constructor can restore the
                    // session.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("access_token", mFacebook.getAccessToken());
                    editor.putLong("access_expires", mFacebook.getAccessExpires());
                    // commit writes synchronously, so the session is stored before FbDidLogin
                    // reaches the host.
                    editor.commit();   
                    mIsLoggedIn = true;
        			FbDidLogin();
                }
                
                public void onCancel() {
        			FbDidNotLogin();
                }
            });
    	}		
	}
	
	public void logout() {
		Log.i("JAVA", "Facebook.logout()");
    	// The error handlers below only log, so on failure the stored session and mIsLoggedIn stay
    	// as they were and FbDidLogout is not called.
    	mAsyncRunner.logout(EngineActivity.getInstance(), new AsyncFacebookRunner.RequestListener() {
			public void onMalformedURLException(MalformedURLException e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onIOException(IOException e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onFacebookError(FacebookError e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onComplete(String response, Object state) {
                // The saved session goes too, so the next start is logged out.
                mPrefs.edit().remove("access_token").remove("access_expires").commit();
                mIsLoggedIn = false;
				FbDidLogout();
			}
		});
	}
	
	public void onResume() {
		// The null listener means the outcome of any extension is not reported.
		mFacebook.extendAccessTokenIfNeeded(EngineActivity.getInstance(), null);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets the SDK finish an authorize started in login, which then calls the DialogListener
		// set up there.
		mFacebook.authorizeCallback(requestCode, resultCode, data);		
	}
	
	public void publishStream(String attachName, String attachCapiton, String attachDescription, String attachLink) {
		Log.i("JAVA", "Facebook.publish()");
		Bundle params = new Bundle();
		params.putString("name", attachName);
		params.putString("caption", attachCapiton);
		params.putString("description", attachDescription);
		params.putString("link", attachLink);
		// The post runs as the session user, and its outcome is only logged or ignored; nothing
		// reaches the host.
		mAsyncRunner.request("me/feed", params, "POST", new AsyncFacebookRunner.RequestListener() {
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}
			
			public void onIOException(IOException e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onFacebookError(FacebookError e, Object state) {
				Log.w("JAVA", e.toString());
			}
			
			public void onComplete(String response, Object state) {
			}
		}, null);
	}
	
	public boolean isLoggedIn() {
		// Returns the cached flag, not the SDK's current session validity.
		Log.i("JAVA", "Facebook.isLoggedIn():" + mIsLoggedIn);
		return mIsLoggedIn;
	}
}
