// Stand-in for Scoreloop's client (the scores service is not rebuilt): the terms-of-service
// answer is kept in the app's preferences, the scores in memory.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.scoreloop.client.android.core.model.Continuation;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopManagerSingleton {
	private static final int STATUS_SUCCESS_SCORE = 1;

	private static ScoreloopManagerSingleton sInstance = null;

	private final SharedPreferences mPrefs;
	private final List<Double> mScores = new ArrayList<Double>();
	private OnScoreSubmitObserver mObserver;

	private ScoreloopManagerSingleton(Context context) {
		mPrefs = context.getSharedPreferences("scoreloop", Context.MODE_PRIVATE);
	}

	/**
	 * The game secret is ignored here, whereas Scoreloop uses it to identify the game to its
	 * servers.
	 */
	public static void init(Context context, String gameSecret) {
		sInstance = new ScoreloopManagerSingleton(context);
	}

	/**
	 * Throws after destroy, as before init.
	 */
	public static ScoreloopManagerSingleton get() {
		if (sInstance == null) {
			throw new IllegalStateException("ScoreloopManagerSingleton is not initialized");
		}
		return sInstance;
	}

	public static void destroy() {
		sInstance = null;
	}

	public boolean userRejectedTermsOfService(Continuation<Boolean> continuation) {
		return "rejected".equals(mPrefs.getString("terms", null));
	}

	/**
	 * Shows an Accept / Reject dialog unless the terms were accepted, and hands the answer on.
	 */
	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		if ("accepted".equals(mPrefs.getString("terms", null))) {
			continuation.withValue(true, null);
			return;
		}
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
				mPrefs.edit().putString("terms", accepted ? "accepted" : "rejected").commit();
				continuation.withValue(accepted, null);
			}
		};
		new AlertDialog.Builder(activity)
			.setTitle("Terms of service")
			.setMessage("Accept the terms of service to send scores.")
			.setPositiveButton("Accept", answer)
			.setNegativeButton("Reject", answer)
			.setCancelable(false)
			.show();
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mObserver = observer;
	}

	/**
	 * Keeps the score in memory and reports success at once, whereas Scoreloop sends it to its
	 * servers and reports the outcome later.
	 */
	public void onGamePlayEnded(Double score, Integer mode) {
		mScores.add(score);
		if (mObserver != null) {
			mObserver.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
		}
	}

	List<Double> getScores() {
		return mScores;
	}
}
