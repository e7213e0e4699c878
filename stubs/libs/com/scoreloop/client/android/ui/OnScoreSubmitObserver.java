// Stand-in for Scoreloop's submission observer (the scores service is not rebuilt).
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
