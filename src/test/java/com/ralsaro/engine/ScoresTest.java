/*
 * Checks the scores handler through the activity: a terms dialog comes up at start, a rejection is
 * remembered across a new activity and blocks scores, accepted scores are sent on the job handler
 * with one toast each, the leaderboard opens the entry screen, and onDestroy ends the scores
 * singleton.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** GameCenterHandler as the activity creates it, on the scores stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest extends EngineTest {

	/** Answers the terms-of-service dialog that is showing. */
	private void answerTerms(int button) {
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(terms.isShowing());
		assertEquals("Terms of service", shadowOf(terms).getTitle());
		terms.getButton(button).performClick();
		// Then runs main-thread work, so what the answer started has happened before the test goes
		// on.
		idle();
	}

	private Intent leaderboard() {
		activity.getGameCenterHandler().showLeaderboard("board");
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void termsAreAskedAtStartUnlessRejected() {
		start();
		answerTerms(AlertDialog.BUTTON_NEGATIVE);
		start();
		// The second activity shows no new terms dialog, so the latest one is still the first,
		// already dismissed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void rejectedTermsDropTheScore() {
		start();
		answerTerms(AlertDialog.BUTTON_NEGATIVE);
		activity.getGameCenterHandler().reportScore(1200, "board");
		idle();
		// No toast means the score was dropped instead of sent.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void scoresAreSentOnTheJobHandlerAndListedBestFirst() {
		start();
		answerTerms(AlertDialog.BUTTON_POSITIVE);
		activity.getGameCenterHandler().reportScore(1200, "board");
		activity.getGameCenterHandler().reportScore(3400, "board");
		// reportScore only posts the work to the job handler; nothing is sent until idle().
		assertEquals(0, ShadowToast.shownToastCount());
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Score sent!", ShadowToast.getTextOfLatestToast());

		Intent opened = leaderboard();
		assertEquals(EntryScreenActivity.class.getName(), opened.getComponent().getClassName());
		EntryScreenActivity screen = Robolectric.buildActivity(EntryScreenActivity.class, opened).setup().get();
		TextView list = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the entry screen's content lists the reported scores best first, 3400
		// above 1200.
		assertEquals("1. 3400\n2. 1200\n", list.getText().toString());
	}

	@Test
	public void leaderboardAfterRejectionAsksAgain() {
		start();
		answerTerms(AlertDialog.BUTTON_NEGATIVE);
		// After a rejection the leaderboard starts nothing and shows the terms again; a second
		// rejection still opens nothing, and only accepting opens the entry screen.
		assertNull(leaderboard());
		answerTerms(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(leaderboard());
		answerTerms(AlertDialog.BUTTON_POSITIVE);
		assertEquals(EntryScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test(expected = IllegalStateException.class)
	public void endOfTheActivityDestroysTheScoresSingleton() {
		start();
		controller.pause().stop().destroy();
		// After onDestroy no scores singleton is left, so get() throws IllegalStateException.
		ScoreloopManagerSingleton.get();
	}
}
