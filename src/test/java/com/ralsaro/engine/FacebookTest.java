/*
 * Checks the Facebook handler through the activity: a saved token restores the session at start, a
 * sign-in result saves the token and tells the native host, cancel, error and logout report their
 * own host calls, and publishing sends a feed post. Sign-in is driven by taking the started
 * sign-in activity and feeding its result back.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralsaro.nativehost.NativeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** FacebookHandler as the activity creates it, on the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends EngineTest {

	/** Calls login() and answers the sign-in screen it opened. */
	private void login(int resultCode, Intent answer) {
		activity.getFacebookHandler().login();
		// Takes the sign-in screen that login() opened; receiveResult then sends the answer
		// through the activity's onActivityResult.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, resultCode, answer);
	}

	@Test
	public void savedSessionIsRestoredAtStart() {
		// Activity.getPreferences names its file after the activity class, so the second start()
		// reads what the first one wrote; the expiry is one minute ahead.
		start().getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "token")
				.putLong("access_expires", System.currentTimeMillis() + 60000).commit();
		assertTrue(start().getFacebookHandler().isLoggedIn());
		activity.getPreferences(Context.MODE_PRIVATE).edit().remove("access_expires").commit();
		assertFalse(start().getFacebookHandler().isLoggedIn());
	}

	@Test
	public void loginSavesTheTokenAndTellsTheHost() {
		start();
		login(Activity.RESULT_OK, new Intent().putExtra("access_token", "token").putExtra("expires_in", 3600L));
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals("token", prefs.getString("access_token", null));
		assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());
		assertTrue(activity.getFacebookHandler().isLoggedIn());
		assertEquals(Arrays.asList("FbDidLogin()"), NativeHost.calls);
		activity.getFacebookHandler().login();
		// Already logged in, a second login() opens no sign-in screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void cancelOrErrorIsNoLogin() {
		start();
		login(Activity.RESULT_CANCELED, null);
		// Both an answer with no data and one with an error extra count as a failed sign-in, one
		// FbDidNotLogin each.
		login(Activity.RESULT_CANCELED, new Intent().putExtra("error", "access denied"));
		assertEquals(Arrays.asList("FbDidNotLogin()", "FbDidNotLogin()"), NativeHost.calls);
		assertFalse(activity.getFacebookHandler().isLoggedIn());
	}

	@Test
	public void logoutTellsTheHostAndLastsAfterARestart() {
		start();
		login(Activity.RESULT_OK, new Intent().putExtra("access_token", "token").putExtra("expires_in", 3600L));
		activity.getFacebookHandler().logout();
		assertEquals(Arrays.asList("FbDidLogin()", "FbDidLogout()"), NativeHost.calls);
		assertFalse(activity.getFacebookHandler().isLoggedIn());
		assertFalse(start().getFacebookHandler().isLoggedIn());
	}

	@Test
	public void publishPostsToTheFeed() {
		start();
		login(Activity.RESULT_OK, new Intent().putExtra("access_token", "token"));
		activity.getFacebookHandler().publishStream("Name", "Caption", "Description", "http://example.com");
		String sent = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		// The request logs under the tag "Facebook" and answers before returning, so the post is
		// in the log once publishStream returns; Bundle keys have no fixed order, so each pair is
		// checked on its own.
		assertTrue(sent, sent.startsWith("POST me/feed "));
		for (String value : new String[] { "name=Name", "caption=Caption", "description=Description", "link=http://example.com" }) {
			assertTrue(sent, sent.contains(value));
		}
	}
}
